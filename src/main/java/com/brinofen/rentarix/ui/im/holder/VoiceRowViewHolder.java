/*
 * Holds the views of a voice message row and fills them. initBaseHolder looks the views up once
 * per row view, and initVoiceRow rebinds them for each message shown at a position. Taps on the
 * play area carry a tag of type 2 to the adapter's shared listeners. The adapter's mVoicePosition
 * decides which row runs its playing animation.
 */
package com.brinofen.rentarix.ui.im.holder;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.BaseHolder;
import com.brinofen.rentarix.model.im.IMessageDetail;
import com.brinofen.rentarix.ui.base.CCPAnimImageView;
import com.brinofen.rentarix.ui.im.ChattingListAdapter;
import com.brinofen.rentarix.ui.im.ChattingUI;
import com.brinofen.rentarix.ui.im.ViewHolderTag;

/**
 * 语音消息行（收、发）
 */
public class VoiceRowViewHolder extends BaseHolder {

	public View appmsgComment;
	/** 发送中 */
	public View voiceSending;
	public View statusTick;
	public CCPAnimImageView voiceAnim;
	/** 点击播放的区域 */
	public View voicePlayContent;
	/** 语音时长 */
	public TextView voiceDuration;

	public VoiceRowViewHolder(int rowType) {
		super(rowType);
	}

	public BaseHolder initBaseHolder(View baseView, boolean isReceive) {
		super.initBaseHolder(baseView);
		chattingTime = (TextView) baseView.findViewById(R.id.chatting_time_tv);
		chattingUser = (TextView) baseView.findViewById(R.id.chatting_user_tv);
		checkBox = (CheckBox) baseView.findViewById(R.id.chatting_checkbox);
		chattingMaskView = baseView.findViewById(R.id.chatting_maskview);
		appmsgComment = baseView.findViewById(R.id.chatting_appmsg_comment_tv);
		voiceSending = baseView.findViewById(R.id.uploading_pb);
		statusTick = baseView.findViewById(R.id.chatting_status_tick);
		voiceAnim = (CCPAnimImageView) baseView.findViewById(R.id.chatting_voice_anim);
		voicePlayContent = baseView.findViewById(R.id.chatting_voice_play_content);
		voiceDuration = (TextView) baseView.findViewById(R.id.chatting_voice_play_anim_tv);
		clickAreaView = voicePlayContent;
		// 接收：未读标记；发送：失败图标
		uploadState = (ImageView) baseView.findViewById(R.id.chatting_state_iv);
		return this;
	}

	/**
	 * 填充语音行：时长、点击播放、正在播放的动画
	 */
	public static void initVoiceRow(VoiceRowViewHolder holder, IMessageDetail detail,
			int position, ChattingUI activity, boolean isFrom) {
		// The adapter supplies the shared click and long-click listeners and the index of the row
		// now playing.
		ChattingListAdapter adapter = activity.getAdapterForce(false);
		holder.voiceAnim.setVoiceFrom(isFrom);
		int duration = detail.getDuration();
		// A positive duration d is shown as d followed by two apostrophes; for example, 5 gives
		// 5''. Zero or a negative value shows an empty text.
		holder.voiceDuration.setText(duration > 0 ? duration + "''" : "");
		// Type 2 marks a voice tap for the shared listener, and the stored position tells it which
		// row was tapped.
		holder.voicePlayContent.setTag(ViewHolderTag.createTag(detail, 2, position));
		holder.voicePlayContent.setOnClickListener(adapter.getOnClickListener());
		holder.voicePlayContent.setOnLongClickListener(adapter.getOnLongClickListener());

		// Rows are recycled, so the animation state is set on every bind. The row whose position
		// equals mVoicePosition starts the animation. Every other row stops it and resets to frame
		// 0, so a reused view does not show a leftover mid-animation frame.
		Drawable drawable = holder.voiceAnim.getDrawable();
		// If the image view holds anything other than an AnimationDrawable, no playing state is
		// shown.
		if (drawable instanceof AnimationDrawable) {
			AnimationDrawable anim = (AnimationDrawable) drawable;
			if (adapter.mVoicePosition == position) {
				anim.start();
			} else {
				anim.stop();
				anim.selectDrawable(0);
			}
		}
	}
}
