/*
 * A FrameLayout that reports each size change to one optional listener after the superclass has
 * handled it. A screen can use this to react when its content area shrinks or grows, for instance
 * when the soft keyboard opens.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 内容区布局，尺寸变化（如软键盘弹出）时回调
 */
public class CCPLayoutListenerView extends FrameLayout {

	private OnCCPViewSizeChangedListener mOnSizeChangedListener;

	public CCPLayoutListenerView(Context context) {
		super(context);
	}

	public CCPLayoutListenerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CCPLayoutListenerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSizeChangedListener(OnCCPViewSizeChangedListener l) {
		mOnSizeChangedListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, the change is handled by the superclass alone.
		if (mOnSizeChangedListener != null) {
			mOnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public interface OnCCPViewSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}
}
