/*
 * A LinearLayout subclass with only the standard constructors, usable by name in layout files.
 */
package com.brinofen.rentarix.ui.base.im;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 聊天界面底部输入栏
 */
public class CCPChattingFooter2 extends LinearLayout {

	public CCPChattingFooter2(Context context) {
		super(context);
	}

	public CCPChattingFooter2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
