/*
 * A HorizontalScrollView that smoothly scrolls to its right end whenever its first child's width
 * changes after a layout.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 导航条的横向滚动容器，内容变宽时平滑滚到最右侧（当前层级）
 */
public class CCPSmoothHorizontalScrollView extends HorizontalScrollView {

	private int mLastContentWidth;

	public CCPSmoothHorizontalScrollView(Context context) {
		super(context);
	}

	public CCPSmoothHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (getChildCount() == 0) {
			return;
		}
		View child = getChildAt(0);
		int contentWidth = child.getWidth();
		// Acting only on a width change leaves the user's own scroll alone on ordinary relayouts.
		// The target is clamped at 0: content 900px wide in a 600px view scrolls to 300, and
		// narrower content scrolls to 0.
		if (contentWidth != mLastContentWidth) {
			mLastContentWidth = contentWidth;
			smoothScrollTo(Math.max(0, contentWidth - getWidth()), 0);
		}
	}
}
