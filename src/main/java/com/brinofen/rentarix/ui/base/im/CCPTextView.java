/*
 * A TextView subclass with only the three standard constructors, usable by name in layout files.
 */
package com.brinofen.rentarix.ui.base.im;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 聊天消息中的文字
 */
public class CCPTextView extends TextView {

	public CCPTextView(Context context) {
		super(context);
	}

	public CCPTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CCPTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
