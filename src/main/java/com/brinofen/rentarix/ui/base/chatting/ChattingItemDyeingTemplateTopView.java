/*
 * A plain View subclass with only the standard constructors, usable by name in layout files.
 */
package com.brinofen.rentarix.ui.base.chatting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 模板消息顶部的色条
 */
public class ChattingItemDyeingTemplateTopView extends View {

	public ChattingItemDyeingTemplateTopView(Context context) {
		super(context);
	}

	public ChattingItemDyeingTemplateTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
