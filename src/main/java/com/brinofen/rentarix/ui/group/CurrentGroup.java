/*
 * A singleton holding the group chat that is currently open, so other code can post tip messages
 * into it. set marks it active and stores the id, name, a fresh user-data string and a send
 * listener. release clears only the active flag. doSendGroupTips sends one formatted tip while
 * active. doSendGroupTipsInviteDel sends one tip per account with per-message callbacks
 * suppressed, then calls the listener once.
 */
package com.brinofen.rentarix.ui.group;

import android.content.Context;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.tools.IMessageHelper;
import com.brinofen.rentarix.ui.im.utils.RetransmissionUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.UserData;

/**
 * 当前的群详细信息
 * 
 */

public class CurrentGroup {
	/**
	 * 当前正在聊天的群
	 */
	private boolean mCurrentIsGroup = false;
	private String mGroupName;
	/**
	 * Created on the first getInstance call.
	 */
	private static CurrentGroup instance;
	private String mGroupId;
	private RetransmissionUtil.OnSendListener mOnSendFinishedListener;
	/**
	 * False only during the batch loop, so single sends skip the listener.
	 */
	private boolean mEnableListener = true;
	private String mUserData;
	
	private CurrentGroup(){};
	
	public void set(String groupId , String groupName , RetransmissionUtil.OnSendListener listener){
		this.mCurrentIsGroup = true;
		this.mGroupId = groupId;
		this.mGroupName = groupName;
		// Each set creates a new user-data string, and tips append their marker to it.
		mUserData = UserData.getInstance().create();
		this.mOnSendFinishedListener = listener;
	}
	
	/**
	 * The id, name and listener are kept; only the flag blocks further sends.
	 */
	public void release(){
		mCurrentIsGroup = false;
	}
	
	public void doSendGroupTips(Context context , int string , String param){
		if(mCurrentIsGroup){
			String msg = TextUtil.getString(context , string , param);
			RetransmissionUtil.OnSendListener tmpLis = null;
			if (mEnableListener) {
				tmpLis = mOnSendFinishedListener;
			}
			// Appends the "group_message_tips" key with an empty value to mark the message as a
			// tip.
			IMessageHelper.doSendText(msg, mGroupId, null, mGroupName, UserData.appendNewKv(mUserData, "group_message_tips", ""), tmpLis);
		}
	}
	
	public void doSendGroupTipsInviteDel(Context context , String[] sips , boolean del){
		if(mCurrentIsGroup){
			
			// Chooses the invite or removal template. Example: three accounts give three messages,
			// then one callback.
			int tmpStr = R.string.group_tips_invite_in;
			if (del) {
				tmpStr = R.string.group_tips_del_mem_out;
			}
			mEnableListener = false;
			for(String sip : sips){
				String param = Global.getContactDisplayName(sip);
				
				doSendGroupTips(context , tmpStr , param);
				
			}
			mEnableListener = true;
			// Calls the listener with null once per batch, so set must have received a non-null
			// listener.
			mOnSendFinishedListener.OnSendFinishedListener(null);
		}
	}
	
	public static CurrentGroup getInstance(){
		if(instance == null){
			instance = new CurrentGroup();
		}
		return instance;
	}
}
