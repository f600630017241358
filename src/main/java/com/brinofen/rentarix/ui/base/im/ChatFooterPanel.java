/*
 * A LinearLayout subclass with only the standard constructors, usable by name in layout files.
 */
package com.brinofen.rentarix.ui.base.im;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 聊天底部的扩展面板
 */
public class ChatFooterPanel extends LinearLayout {

	public ChatFooterPanel(Context context) {
		super(context);
	}

	public ChatFooterPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
