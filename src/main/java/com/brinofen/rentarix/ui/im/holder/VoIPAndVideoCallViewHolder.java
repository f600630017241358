/*
 * Caches the views of a voice, video or meeting call row and binds one message to them.
 * initBaseHolder must run first so that the static initVoIPandVideoCallView finds its views. The
 * bind step then sets the state icon, click tag, icon and caption from the message's read status,
 * direction, type and body. Clicks and long clicks are routed to the chatting adapter's shared
 * listeners.
 */
package com.brinofen.rentarix.ui.im.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.BaseHolder;
import com.brinofen.rentarix.model.im.IMessageDetail;
import com.brinofen.rentarix.ui.im.ChattingListAdapter;
import com.brinofen.rentarix.ui.im.ChattingUI;
import com.brinofen.rentarix.ui.im.ViewHolderTag;
import com.brinofen.rentarix.ui.im.utils.VoIPChattingHelper;

public class VoIPAndVideoCallViewHolder extends BaseHolder {
	View  mVoIPImageView;
	TextView 	mVoIPTextView;
	public VoIPAndVideoCallViewHolder(int ROWTYPE) {
		super(ROWTYPE);
	}
	
	/**
	 * The state icon is looked up here only when incomeCall is true, so rows bound with false may
	 * have no uploadState, and the bind step checks for null.
	 */
	public BaseHolder initBaseHolder(View convertView,boolean incomeCall){
		super.initBaseHolder(convertView);
		chattingUser   = (TextView)convertView.findViewById(R.id.chatting_user_tv);
		chattingTime   = (TextView)convertView.findViewById(R.id.chatting_time_tv);
		mVoIPTextView  = (TextView)convertView.findViewById(R.id.chatting_voip_tv);
		clickAreaView = convertView.findViewById(R.id.chatting_click_area);
		mVoIPImageView  = convertView.findViewById(R.id.chatting_voip_iv);
		checkBox = (CheckBox)convertView.findViewById(R.id.chatting_checkbox);
		chattingMaskView=  convertView.findViewById(R.id.chatting_maskview);
		if(incomeCall){
			uploadState = (ImageView)convertView.findViewById(R.id.chatting_state_iv);
		}
		return this;
	}
	
	public static void initVoIPandVideoCallView(VoIPAndVideoCallViewHolder holder,IMessageDetail message, boolean isVideoCall,int position, ChattingUI activity ){
	    // Read status 1 hides the state icon; any other value shows it.
	    if(holder.getUploadState() != null){
    		if(message.getReadStatus() == 1){
    			holder.getUploadState().setVisibility(View.GONE);
    		}else{
    			holder.getUploadState().setVisibility(View.VISIBLE);
    		}
    	}
		ChattingListAdapter chattingAdapter = activity.getAdapterForce(false);
		// The tag carries the message, position and call kind to the shared click handlers;
		// meeting messages get a different tag code and no video flag.
		ViewHolderTag holderTag =  ViewHolderTag.createTag(message,6,position,isVideoCall);
		// message type 10 is a meeting message
		if(message.getMessageType() == 10){
			holderTag =	ViewHolderTag.createTag(message,5,position);
		}
		holder.clickAreaView.setTag(holderTag);
		holder.clickAreaView.setOnClickListener(chattingAdapter.getOnClickListener());
		holder. clickAreaView.setOnLongClickListener(chattingAdapter.getOnLongClickListener());
		// Direction 4 selects the drawables ending in _to, and any other direction selects the
		// plain ones; within each branch, a meeting type takes precedence over the video flag.
		if(message.getDirection() == 4){
			if(message.getMessageType() == 10){
				holder.mVoIPImageView.setBackgroundResource(R.drawable.meeting_to);
			}else if(isVideoCall){
				holder.mVoIPImageView.setBackgroundResource(R.drawable.voip_videocall_to);
			}else{
				holder.mVoIPImageView.setBackgroundResource(R.drawable.voip_voicecall_to);
			}
		}else{
			   if(message.getMessageType() ==10){
			    	holder.mVoIPImageView.setBackgroundResource(R.drawable.meeting);
			    }else if(isVideoCall){
				   holder.mVoIPImageView.setBackgroundResource(R.drawable.voip_videocall);
				}else{
					holder.mVoIPImageView.setBackgroundResource(R.drawable.voip_voicecall);
				} 
			}
		if(message.getMessageType() ==10){
			holder.mVoIPTextView.setText(R.string.menu_item_chatroom);
		}else{
			String messageBody = message.getMessageBody();
			// The status is parsed from the message body, and for status 1 the same body also
			// supplies the call time shown in the text. Any other status, including null, sets no
			// text on this row.
			String statis =VoIPChattingHelper.getVoIPStatus(messageBody);
			if("0".equals(statis)){
				holder.mVoIPTextView.setText(R.string.voip_call_msg);
			}else if("1".equals(statis)){
				holder.mVoIPTextView.setText(activity.getString(R.string.voip_call_msg_chat_time, VoIPChattingHelper.getTime(messageBody)));
			}else if("2".equals(statis)){
				holder.mVoIPTextView.setText(R.string.voip_call_msg_chat_time_interrupt_by_err);
			}
		}
	}
}
