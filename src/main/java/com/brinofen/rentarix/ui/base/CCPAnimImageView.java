/*
 * An ImageView for a voice message that picks its image by message direction. setVoiceFrom uses
 * the received-side drawable for true and the sent-side drawable for false.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brinofen.rentarix.R;

/**
 * 语音消息播放动画，收到的和发出的使用不同方向的帧动画
 */
public class CCPAnimImageView extends ImageView {

	public CCPAnimImageView(Context context) {
		super(context);
	}

	public CCPAnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CCPAnimImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param isFrom 是否为收到的语音
	 */
	public void setVoiceFrom(boolean isFrom) {
		// Each call replaces the image resource, so calling it again with the other flag switches
		// the drawable.
		setImageResource(isFrom ? R.drawable.chatfrom_voice_playing
				: R.drawable.chatto_voice_playing);
	}
}
