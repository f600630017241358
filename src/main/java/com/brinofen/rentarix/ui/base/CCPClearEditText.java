/*
 * An EditText that shows a clear icon as its right compound drawable while it holds text, and
 * empties itself when that icon is tapped. init sizes the icon once and then a TextWatcher keeps
 * the icon in step with the text. onTouchEvent clears the text, and the same watcher then removes
 * the icon.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.brinofen.rentarix.R;

/**
 * 有内容时右侧显示清除按钮的输入框
 */
public class CCPClearEditText extends EditText {

	private Drawable mClearDrawable;

	public CCPClearEditText(Context context) {
		super(context);
		init();
	}

	public CCPClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CCPClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mClearDrawable = getResources().getDrawable(R.drawable.txt_search_clear);
		int size = (int) getTextSize();
		// setCompoundDrawables draws with the bounds already on the drawable, so they are set here
		// first. When the drawable reports no intrinsic size (0 or -1), the text size is used
		// instead: a 42px text size gives a 42x42 icon.
		mClearDrawable.setBounds(0, 0,
				mClearDrawable.getIntrinsicWidth() > 0 ? mClearDrawable.getIntrinsicWidth() : size,
				mClearDrawable.getIntrinsicHeight() > 0 ? mClearDrawable.getIntrinsicHeight() : size);
		updateClearIcon();
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateClearIcon();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void updateClearIcon() {
		// Keeps the left, top and bottom drawables set elsewhere and replaces only the right one.
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = getText().length() > 0 ? mClearDrawable : null;
		setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clears only on finger up, only while the icon is showing, and only inside a strip of the
		// icon's width just inside the right padding. With width 400, right padding 10 and a 40px
		// icon, x must exceed 350.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - mClearDrawable.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
