/*
 * Shows a sent VoIP or video call record. View reuse and holder setup match the received row, but
 * with the outgoing layout and a holder flag of false. Binding first decides from the message body
 * whether the call was a video call.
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
import com.brinofen.rentarix.ui.im.holder.VoIPAndVideoCallViewHolder;
import com.brinofen.rentarix.ui.im.utils.VoIPChattingHelper;

public class VoIPVideoCallTxRow extends BaseChattingRow {

	public VoIPVideoCallTxRow(int rowType) {
		super(rowType);
	}

	@Override
	public int getChatViewType() {
		return ChattingRowType.VOIP_VIDEO_CALL_ROW_TRANSMIT.ordinal();
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View view, IMessageDetail info) {
		return false;
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View view) {
		// A recycled view is replaced when its holder type is not mRowType, so a holder built for
		// another row type is never rebound here.
		if(view == null || ((BaseHolder)view.getTag()).getType() != mRowType){
			view = new ChattingItemContainer(inflater, R.layout.chatting_item_to_voip);
			view.setTag(new VoIPAndVideoCallViewHolder(mRowType).initBaseHolder(view, false));
		}
		return view;
	}
	
	@Override
	protected void buildChattingData(Context context, BaseHolder baseHolder, IMessageDetail iMessage, int position) {
		
		if(iMessage != null){
			final VoIPAndVideoCallViewHolder holder = (VoIPAndVideoCallViewHolder) baseHolder;
			// The message body alone decides between video and voice, through VoIPChattingHelper.
			boolean isVideoCall = VoIPChattingHelper.isVoIPVideo(iMessage.getMessageBody());
			// The context must be a ChattingUI; unlike the received row, this row does not set
			// avatar clickability.
			VoIPAndVideoCallViewHolder.initVoIPandVideoCallView(holder, iMessage, isVideoCall, position, (ChattingUI)context);
		}
	}

}
