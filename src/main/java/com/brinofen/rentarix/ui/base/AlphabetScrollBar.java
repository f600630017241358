/*
 * Fixes the index entries for the contact list bar, 28 in all: an up arrow first, then A to Z,
 * then "#". It also supplies the layout used for the floating box.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.util.AttributeSet;

import com.brinofen.rentarix.R;

/**
 * 联系人列表右侧的字母索引条：↑（回到顶部）、A-Z、#
 */
public class AlphabetScrollBar extends VerticalScrollBar {

	public AlphabetScrollBar(Context context) {
		super(context);
	}

	public AlphabetScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void init() {
		letters = new String[] { "\u2191", "A", "B", "C", "D", "E", "F", "G",
				"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
				"T", "U", "V", "W", "X", "Y", "Z", "#" };
		mFloatBoxWidth = 79;
		mMultiple = 1.0F;
	}

	@Override
	protected int getFloatLayoutId() {
		return R.layout.show_head_toast_stroke;
	}
}
