/*
 * A single-line TextView whose marquee repeats forever (-1). TextView runs its marquee for a
 * focused view, so isFocused always answers true and the text scrolls without holding focus.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一直滚动显示的文字（跑马灯，不需要获得焦点）
 */
public class ScrollAlwaysTextView extends TextView {

	public ScrollAlwaysTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
