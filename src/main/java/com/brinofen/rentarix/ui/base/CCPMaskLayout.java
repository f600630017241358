/*
 * A FrameLayout whose first child is treated as its content. getContentView returns that child, or
 * null when the layout has no children; any other children are ignored.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 头像外层布局，第一个子View为头像
 */
public class CCPMaskLayout extends FrameLayout {

	public CCPMaskLayout(Context context) {
		super(context);
	}

	public CCPMaskLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CCPMaskLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @return 头像View
	 */
	public View getContentView() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}
}
