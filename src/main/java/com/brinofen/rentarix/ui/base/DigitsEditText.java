/*
 * An EditText for dialed digits that keeps the soft keyboard from showing. Showing on focus is
 * turned off in each constructor, and the keyboard is also hidden on every focus change and after
 * every touch. The superclass still handles the touch itself, so cursor placement works.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 拨号盘号码输入框，不弹出系统软键盘
 */
public class DigitsEditText extends EditText {

	public DigitsEditText(Context context) {
		super(context);
		setShowSoftInputOnFocus(false);
	}

	public DigitsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setShowSoftInputOnFocus(false);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		hideInput();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = super.onTouchEvent(event);
		hideInput();
		return ret;
	}

	private void hideInput() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method is serving this view, so another field's
		// keyboard is left alone.
		if (imm != null && imm.isActive(this)) {
			imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
		}
	}
}
