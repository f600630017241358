/*
 * Vertical LinearLayout that inflates the given layout into itself, using the inflater's context.
 */
package com.brinofen.rentarix.ui.im;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * 聊天行的外层容器，装入行的布局
 */
public class ChattingItemContainer extends LinearLayout {

	public ChattingItemContainer(LayoutInflater inflater, int layoutResId) {
		super(inflater.getContext());
		setOrientation(VERTICAL);
		inflater.inflate(layoutResId, this, true);
	}
}
