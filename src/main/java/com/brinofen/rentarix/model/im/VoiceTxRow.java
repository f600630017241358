/*
 * Binds sent voice-message rows. The view is created from chatting_item_to_voice with a
 * VoiceRowViewHolder flagged false. When binding, the sending indicator is set from the send
 * status, the row is filled by the shared initVoiceRow, and the message-state icon is set by
 * getMsgStateResId using the ChattingUI adapter's click listener.
 */
package com.brinofen.rentarix.model.im;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.BaseHolder;
import com.brinofen.rentarix.ui.im.ChattingItemContainer;
import com.brinofen.rentarix.ui.im.ChattingUI;
import com.brinofen.rentarix.ui.im.holder.VoiceRowViewHolder;

/**
 * 发送语音消息
 */
public class VoiceTxRow extends BaseChattingRow {
	public VoiceTxRow(int type) {
		super(type);
	}

	@Override
	public View buildChatView(LayoutInflater inflate, View convertView) {
		if(convertView == null){
			convertView = new ChattingItemContainer(inflate, R.layout.chatting_item_to_voice);
			convertView.setTag(new VoiceRowViewHolder(mRowType).initBaseHolder(convertView, false));
		}
		return convertView;
	}

	@Override
	public void buildChattingData(Context context, BaseHolder viewHolder,
			IMessageDetail item, int position) {
		VoiceRowViewHolder holder = (VoiceRowViewHolder) viewHolder;
		// This runs before the null check, so a recycled holder is reset to the sent direction
		// even when item is null.
		holder.voiceAnim.setVoiceFrom(false);
		if(item != null){
			// A send status of 2 shows the sending indicator and leaves statusTick as it was. Any
			// other value hides both the tick and the indicator.
			if(item.getSendStatus() == 2){
				holder.voiceSending.setVisibility(View.VISIBLE);
			}else{
				holder.statusTick.setVisibility(View.GONE);
				holder.voiceSending.setVisibility(View.GONE);
			}
			VoiceRowViewHolder.initVoiceRow(holder, item, position, (ChattingUI) context, false);
		}
		// The listener comes from the ChattingUI adapter and is passed on even when item is null.
		View.OnClickListener listener = ((ChattingUI) context).getAdapterForce(false).getOnClickListener();
		getMsgStateResId(position, holder, item, listener);
	}

	@Override
	public int getChatViewType() {
		// This ordinal is distinct from VOICE_ROW_RECEIVED.
		return ChattingRowType.VOICE_ROW_TRANSMIT.ordinal();
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View view,
			IMessageDetail entity) {
		return false;
	}

	@Override
	protected boolean displayChattingName(ChattingUI ui) {
		return false;
	}

}
