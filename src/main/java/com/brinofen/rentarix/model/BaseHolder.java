/*
 * A base view holder for chat rows: public slots for the views every row shares, plus the row's
 * root view and type. When built from a type, the root view is attached later by initBaseHolder,
 * which returns the holder for chaining; when built from a view, type stays 0.
 */
package com.brinofen.rentarix.model;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 聊天行的 ViewHolder 基类，type 为行的类型（ChattingRowType 的 ordinal）
 */
public class BaseHolder {

	public CheckBox checkBox;// 多选
	public View chattingMaskView;
	public TextView chattingTime;
	public TextView chattingUser;// 群组中发送人的名字
	public View clickAreaView;
	public ImageView uploadState;// 发送状态/未读标记

	protected View baseView;
	protected int type;

	public BaseHolder(int type) {
		this.type = type;
	}

	public BaseHolder(View baseView) {
		this.baseView = baseView;
	}

	public BaseHolder initBaseHolder(View baseView) {
		this.baseView = baseView;
		return this;
	}

	public View getBaseView() {
		return baseView;
	}

	public int getType() {
		return type;
	}

	public ImageView getUploadState() {
		return uploadState;
	}

}
