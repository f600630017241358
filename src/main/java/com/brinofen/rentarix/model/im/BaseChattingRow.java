/*
 * Base class for chat list rows. buildChattingBaseData hides the per-row time, decides whether to
 * show the sender name, and hands the content to the subclass's buildChattingData. After the
 * content is built, it sets up or clears the avatar click. Subclasses call getMsgStateResId to
 * show a resend icon for failed messages; the icon is tagged with the message and the row
 * position.
 */
package com.brinofen.rentarix.model.im;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.BaseHolder;
import com.brinofen.rentarix.sqlite.UserSettingInfoStorage;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.im.ChattingUI;
import com.brinofen.rentarix.ui.im.ViewHolderTag;
import com.brinofen.rentarix.utils.TextUtil;

/**
 * 聊天行的基类：填充各行共有的部分（时间、群组发送人、头像、发送状态），再由子类填充内容
 */
public abstract class BaseChattingRow implements IChattingRow {

	/**
	 * The row type is given at construction and kept for subclasses to read.
	 */
	protected int mRowType;
	/**
	 * 头像是否可点击（查看对方资料），由接收消息的行设置
	 */
	protected boolean mChattingAvatarClickable = false;

	public BaseChattingRow(int rowType) {
		mRowType = rowType;
	}

	/**
	 * 填充一行的消息内容
	 */
	protected abstract void buildChattingData(Context context, BaseHolder baseHolder,
			IMessageDetail detail, int position);

	public abstract boolean onCreateRowContextMenu(ContextMenu menu, View targetView,
			IMessageDetail detail);

	/**
	 * @return 是否显示发送人的名字（发送的消息不显示）
	 */
	protected boolean displayChattingName(ChattingUI ui) {
		return true;
	}

	@Override
	public void buildChattingBaseData(Context context, BaseHolder baseHolder,
			IMessageDetail detail, int position) {
		// 时间由单独的时间行显示
		if (baseHolder.chattingTime != null) {
			baseHolder.chattingTime.setVisibility(View.GONE);
		}

		if (baseHolder.chattingUser != null) {
			String name = detail.getSender_name();
			// The name shows only when all four conditions hold: the subclass allows it, the name
			// is not empty, the contact is a group, and the user's setting for that group turns
			// on-screen names on. The cast assumes the context is a ChattingUI and throws if it is
			// not.
			if (displayChattingName((ChattingUI) context) && !TextUtils.isEmpty(name)
					&& TextUtil.isGroupContact(detail.getContactId())
					&& UserSettingInfoStorage.getInstance().getUserSetting(detail.getContactId()).onScreenName) {
				baseHolder.chattingUser.setText(name);
				baseHolder.chattingUser.setVisibility(View.VISIBLE);
			} else {
				baseHolder.chattingUser.setVisibility(View.GONE);
			}
		}

		// Content is built before the avatar is handled, so a subclass that changes
		// mChattingAvatarClickable inside buildChattingData affects this same row.
		buildChattingData(context, baseHolder, detail, position);

		View avatar = baseHolder.getBaseView() == null ? null
				: baseHolder.getBaseView().findViewById(R.id.chatting_avatar_mask);
		if (avatar != null) {
			final String contactId = detail.getContactId();
			if (mChattingAvatarClickable && !TextUtil.isGroupContact(contactId)) {
				avatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CCPAppManager.doViewDoctorPatientDetail(v.getContext(), contactId);
					}
				});
			} else {
				// Rows are recycled, so the listener from an earlier binding is removed and
				// clicking is turned off whenever this avatar should not open a profile.
				avatar.setOnClickListener(null);
				avatar.setClickable(false);
			}
		}
	}

	/**
	 * 发送状态图标：发送失败时显示，点击重发
	 * @return 显示的图标，0 表示不显示
	 */
	protected int getMsgStateResId(int position, BaseHolder holder, IMessageDetail detail,
			View.OnClickListener onClickListener) {
		int resId = 0;
		// Only sendStatus 0 (failed) produces an icon; messages that are sending or sent give 0.
		if (detail != null && detail.getSendStatus() == 0) {
			resId = R.drawable.chatting_msg_state_failed;
		}
		ImageView state = holder.getUploadState();
		// With no state view, the computed id is still returned so the caller can use it.
		if (state == null) {
			return resId;
		}
		if (resId == 0) {
			state.setVisibility(View.GONE);
			state.setOnClickListener(null);
		} else {
			state.setImageResource(resId);
			state.setVisibility(View.VISIBLE);
			// The tag carries the message, the constant 4 and the position, so the shared click
			// listener can tell which row was clicked.
			state.setTag(ViewHolderTag.createTag(detail, 4, position));
			state.setOnClickListener(onClickListener);
		}
		return resId;
	}

}
