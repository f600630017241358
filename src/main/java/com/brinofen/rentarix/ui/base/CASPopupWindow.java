/*
 * Wraps CCPPopupWindow and passes the content view and size straight to its constructor, adding
 * nothing else.
 */
package com.brinofen.rentarix.ui.base;

import android.view.View;

/**
 * 字母条触摸时居中显示的浮动提示框
 */
public class CASPopupWindow extends CCPPopupWindow {

	public CASPopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
	}
}
