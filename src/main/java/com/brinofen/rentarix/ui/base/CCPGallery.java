/*
 * A Gallery that moves by one item per fling. onFling turns the swipe direction into a left or
 * right D-pad key press and never calls the superclass fling, so no momentum scroll happens.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 引导页画廊，一次滑动只翻一页
 */
@SuppressWarnings("deprecation")
public class CCPGallery extends Gallery {

	public CCPGallery(Context context) {
		super(context);
	}

	public CCPGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CCPGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A swipe to the right (end x greater than start x) maps to DPAD_LEFT, the previous item.
		// Any other fling, including one with a null event, maps to DPAD_RIGHT.
		int keyCode = (e1 != null && e2 != null && e2.getX() > e1.getX())
				? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, null);
		return true;
	}
}
