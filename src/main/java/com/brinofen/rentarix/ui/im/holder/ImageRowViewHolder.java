/*
 * Binds an image message row's views, with the picture view itself serving as the click area.
 */
package com.brinofen.rentarix.ui.im.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.BaseHolder;

/**
 * 图片消息行（收、发）
 */
public class ImageRowViewHolder extends BaseHolder {

	public ImageView chattingContentIv;

	public ImageRowViewHolder(int rowType) {
		super(rowType);
	}

	public BaseHolder initBaseHolder(View baseView, boolean isReceive) {
		super.initBaseHolder(baseView);
		chattingTime = (TextView) baseView.findViewById(R.id.chatting_time_tv);
		chattingUser = (TextView) baseView.findViewById(R.id.chatting_user_tv);
		checkBox = (CheckBox) baseView.findViewById(R.id.chatting_checkbox);
		chattingMaskView = baseView.findViewById(R.id.chatting_maskview);
		chattingContentIv = (ImageView) baseView.findViewById(R.id.chatting_content_iv);
		clickAreaView = chattingContentIv;
		// The state icon is looked up only for sent rows; received rows leave uploadState
		// unassigned here.
		if (!isReceive) {
			uploadState = (ImageView) baseView.findViewById(R.id.chatting_state_iv);
		}
		return this;
	}
}
