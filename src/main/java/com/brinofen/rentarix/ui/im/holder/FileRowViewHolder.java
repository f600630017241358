/*
 * Looks up the views of a file message row, sent or received, and stores them in this holder's
 * fields and the inherited base fields.
 */
package com.brinofen.rentarix.ui.im.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.BaseHolder;

/**
 * 文件消息行（收、发）
 */
public class FileRowViewHolder extends BaseHolder {

	/** 文件名 */
	public TextView contentTv;
	public TextView mFileSize;
	/** 下载/发送状态 */
	public TextView mAttachState;
	/** 点击区域 */
	public View mContent;

	public FileRowViewHolder(int rowType) {
		super(rowType);
	}

	public BaseHolder initBaseHolder(View baseView, boolean isReceive) {
		super.initBaseHolder(baseView);
		chattingTime = (TextView) baseView.findViewById(R.id.chatting_time_tv);
		chattingUser = (TextView) baseView.findViewById(R.id.chatting_user_tv);
		checkBox = (CheckBox) baseView.findViewById(R.id.chatting_checkbox);
		chattingMaskView = baseView.findViewById(R.id.chatting_maskview);
		clickAreaView = baseView.findViewById(R.id.chatting_click_area);
		contentTv = (TextView) baseView.findViewById(R.id.chatting_file_name_tv);
		mFileSize = (TextView) baseView.findViewById(R.id.chatting_file_size_tv);
		mAttachState = (TextView) baseView.findViewById(R.id.chatting_file_state_tv);
		// mContent and clickAreaView refer to the same view, so listeners attached through either
		// one act on the same area.
		mContent = clickAreaView;
		// Only sent rows look up the state icon; for received rows uploadState is not assigned
		// here, so callers must not rely on it.
		if (!isReceive) {
			uploadState = (ImageView) baseView.findViewById(R.id.chatting_state_iv);
		}
		return this;
	}
}
