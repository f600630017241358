/*
 * Binds received voice-message rows in the chat list. buildChatView inflates
 * chatting_item_from_voice into a ChattingItemContainer only when no recycled view is given, and
 * tags it with a VoiceRowViewHolder. buildChattingData then casts that tag back, fills the row
 * through VoiceRowViewHolder.initVoiceRow and sets the upload-state indicator from the message's
 * read and send status. The Context passed in must be a ChattingUI because it is cast. The nested
 * holder looks up each child view the first time its getter is called and keeps the reference.
 */
package com.brinofen.rentarix.model.im;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.BaseHolder;
import com.brinofen.rentarix.ui.base.CCPAnimImageView;
import com.brinofen.rentarix.ui.base.CCPMaskLayout;
import com.brinofen.rentarix.ui.im.ChattingItemContainer;
import com.brinofen.rentarix.ui.im.ChattingUI;
import com.brinofen.rentarix.ui.im.holder.VoiceRowViewHolder;

/**
 * 
 * 接收语音行
 */
public class VoiceRxRow extends BaseChattingRow {
	/**
	 * Each getter looks up its view under getBaseView() on first use and caches it, so the base
	 * view given to the constructor must already contain the voice layout.
	 */
	public static class VoiceRxRowViewHolder extends BaseHolder{

		private CCPAnimImageView mVoiceAnimation;
		private ImageView mVoiceStatus;
		private FrameLayout mVoicePlayContent;
		private TextView 	mVoicePlay;
		private TextView chatImage;
		private CCPAnimImageView mCCPAnimImageView;
		private CCPMaskLayout maskLayout;
		
		public VoiceRxRowViewHolder(View baseView) {
			super(baseView);
		}
		
		public CCPAnimImageView getCCPAnimImageView()
		{
			// The lookup runs once per holder, and later calls return the cached reference even if
			// the base view's children change.
			if(mCCPAnimImageView == null){
				mCCPAnimImageView = (CCPAnimImageView)getBaseView().findViewById(R.id.chatting_voice_loading);
			}
			
			return mCCPAnimImageView;
		}
		
		public FrameLayout getVoicePlayContent()
		{
			if(mVoicePlayContent == null){
				mVoicePlayContent = (FrameLayout)getBaseView().findViewById(R.id.chatting_voice_play_content);
			}
			return mVoicePlayContent;
		}
		
		public CCPAnimImageView getVoicePlayingAnimation()
		{
			if(mVoiceAnimation == null){
				mVoiceAnimation = (CCPAnimImageView)getBaseView().findViewById(R.id.chatting_voice_anim);
			}
			
			return mVoiceAnimation;
		}
		
		public ImageView getVoiceStatus()
		{
			if(mVoiceStatus == null){
				mVoiceStatus = (ImageView)getBaseView().findViewById(R.id.chatting_state_iv);
			}
			
			return mVoiceStatus;
		}
		
		public TextView getVoicePlay()
		{
			if(mVoicePlay == null){
				mVoicePlay = (TextView)getBaseView().findViewById(R.id.chatting_voice_play_anim_tv);
			}
			return mVoicePlay;
		}

		public TextView getChattingContent(){
			if(chatImage == null){
				chatImage = (TextView) getBaseView().findViewById(R.id.chatting_content_itv);
			}
			return chatImage;
		}

		public CCPMaskLayout getMaskLayout(){
			if(maskLayout == null) {
				maskLayout = (CCPMaskLayout) getBaseView().findViewById(R.id.chatting_avatar_mask);
			}
			return maskLayout;
		}
	}
	
	public VoiceRxRow(int type) {
		super(type);
	}

	@Override
	public View buildChatView(LayoutInflater inflate, View convertView) {
		// A recycled convertView keeps the tag set here, so the same holder is reused across
		// bindings. The true flag marks this as the received row; VoiceTxRow passes false.
		if(convertView == null){
			convertView = new ChattingItemContainer(inflate, R.layout.chatting_item_from_voice);
			convertView.setTag(new VoiceRowViewHolder(mRowType).initBaseHolder(convertView, true));
		}
		return convertView;
	}

	@Override
	public void buildChattingData(Context context, BaseHolder viewHolder,
			IMessageDetail item, int position) {
		// This cast depends on buildChatView having tagged the view with a VoiceRowViewHolder.
		VoiceRowViewHolder holder = (VoiceRowViewHolder) viewHolder;
		// 接收到语音内容
		if(item != null){
			// Casting context to ChattingUI means this row can only be bound from that screen; any
			// other Context throws ClassCastException.
			VoiceRowViewHolder.initVoiceRow(holder, item, position, (ChattingUI) context, true);
			holder.appmsgComment.setVisibility(View.GONE);
			// The indicator shows only when read status is not 1 and send status is 1. For
			// example, read 0 and send 1 shows it, while read 1 hides it whatever the send status.
			// Both branches set visibility so a recycled row never keeps a stale state.
			if(item.getReadStatus() != 1 && item.getSendStatus() == 1){
				holder.getUploadState().setVisibility(View.VISIBLE);
			}else{
				holder.getUploadState().setVisibility(View.GONE);
			}
		}
		// This is set even when item is null.
		this.mChattingAvatarClickable = true;
	}

	@Override
	public int getChatViewType() {
		// This ordinal differs from VoiceTxRow's VOICE_ROW_TRANSMIT, so received and sent voice
		// rows report different view types.
		return ChattingRowType.VOICE_ROW_RECEIVED.ordinal();
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View view,
			IMessageDetail entity) {
		// Returning false adds no context-menu entries for received voice rows.
		return false;
	}

}
