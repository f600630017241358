/*
 * Binds the views of a VIP invitation chat row to the inherited holder fields and makes the VIP
 * block the click area.
 */
package com.brinofen.rentarix.ui.im.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.BaseHolder;

/**
 * VIP 邀请消息行
 */
public class DescriptionVipViewHolder extends BaseHolder {

	public View ll_vip;

	public DescriptionVipViewHolder(int rowType) {
		super(rowType);
	}

	/**
	 * isReceive is not read here, so sent and received rows bind the same views and uploadState is
	 * not assigned.
	 */
	public BaseHolder initBaseHolder(View baseView, boolean isReceive) {
		super.initBaseHolder(baseView);
		chattingTime = (TextView) baseView.findViewById(R.id.chatting_time_tv);
		chattingUser = (TextView) baseView.findViewById(R.id.chatting_user_tv);
		checkBox = (CheckBox) baseView.findViewById(R.id.chatting_checkbox);
		chattingMaskView = baseView.findViewById(R.id.chatting_maskview);
		ll_vip = baseView.findViewById(R.id.ll_vip);
		clickAreaView = ll_vip;
		return this;
	}
}
