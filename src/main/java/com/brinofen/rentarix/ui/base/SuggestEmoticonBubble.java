package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.view.View;

/**
 * 表情气泡－＞现在不需要实现气泡
 * 
 */
public class SuggestEmoticonBubble {
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param emojiconsContainer
	 * @param emojiconsPager
	 * @param emoticonsBubble
	 */
	public SuggestEmoticonBubble(Context context, View emojiconsContainer,
			View emojiconsPager, View emoticonsBubble) {
	}

	/**
	 * Does nothing; the constructor also keeps none of its arguments.
	 */
	public final void update() {

	}
}
