/*
 * Static builders that fill IMessageDetail's long positional constructor with fixed codes for each
 * kind of chat record: outgoing voice, file, text, evaluation and care messages, received
 * messages, drafts, rows rebuilt from storage and time separators. Shorter overloads chain down to
 * the longest form and pass null for the fields they lack. Outgoing builders use box type 4, read
 * flag 1 and send status 2, and stamp both dates with the current clock. Received builders use box
 * type 1 and read flag 0. Further helpers build Interphone sessions and IMTextMsg objects from the
 * current client's account.
 */
package com.brinofen.rentarix.model.im;

import android.text.TextUtils;

import com.brinofen.phone.core.voice.model.im.IMTextMsg;
import com.brinofen.phone.core.voice.model.interphone.InterphoneInviteMsg;
import com.brinofen.phone.core.voice.util.VoiceUtil;
import com.brinofen.rentarix.model.conference.Interphone;
import com.brinofen.rentarix.utils.CheckUtil;
import com.brinofen.rentarix.utils.DateUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.UserData;

public class IMessageDetailFactory {
	
	public final static int CONFERENCE_TYPE_TALKROOM = 0;
	public final static int CONFERENCE_TYPE_CHATROOM = 1;
	
	
	/**
	 * Passes null user data, and the next overload then passes a null mobile number.
	 */
	public static IMessageDetail newOutBoxVoiceIMessage(String messageId, String contactId, String contactUser, String fileLocalPath) {
		return newOutBoxVoiceIMessage(messageId, contactId, contactUser, fileLocalPath ,null);
	}
	
	public static IMessageDetail newOutBoxVoiceIMessage(String messageId, String contactId, String contactUser, String fileLocalPath , String userData) {
		return newOutBoxVoiceIMessage(messageId,null, contactId, contactUser, fileLocalPath ,userData);
	}
	
	/**
	 * Message type 3 with no body; the remote URL is null and the extension is fixed to amr.
	 */
	public static IMessageDetail newOutBoxVoiceIMessage(String messageId, String mobileNum, String contactId, String contactUser, String fileLocalPath , String userData) {
		long createDate = System.currentTimeMillis();
		//语音文件,默认0秒
		return new IMessageDetail(0, messageId, 0, 3, 4, 1, 2,
								  mobileNum, contactId, contactUser, null, createDate, createDate, userData, null, fileLocalPath, 
								  "amr", 0);
	}
	
	/**
	 * The message type starts at 2 and becomes 4 only for extensions the check below accepts;
	 * body, local path and extension are all kept.
	 */
	public static IMessageDetail newOutBoxFileIMessage(String messageId, String mobileNum, String contactId, String contactUser, String messageBody, String fileLocalPath , String userData,String fileExtModel) {
		int MessageType = 2;
		// String.contains tests whether fileExtModel is a substring of ".jpg", so ".jpg" and "jpg"
		// give type 4 while ".png" or ".jpeg" stay type 2; a null extension throws
		// NullPointerException.
		if(".jpg".contains(fileExtModel)){
			MessageType=4;
		}
		long createDate = System.currentTimeMillis();
		return new IMessageDetail(0, messageId, 0, MessageType, 4, 1, 2,
								  mobileNum, contactId, contactUser, messageBody, createDate, createDate, userData, null, fileLocalPath, 
								  fileExtModel, 0);
	}
	public static IMessageDetail newOutBoxTextIMessage(String messageId, String contactId, String contactUser, String messageBody) {
		return newOutBoxTextIMessage(messageId, null, contactId, contactUser, messageBody);
	}
	
	public static IMessageDetail newOutBoxTextIMessage(String messageId, String mobileNum, String contactId, String contactUser, String messageBody) {
		return newOutBoxTextIMessage(messageId,mobileNum, contactId, contactUser, messageBody ,null);
	}
	
	/**
	 * Plain text is message type 1, with every file field null and duration 0.
	 */
	public static IMessageDetail newOutBoxTextIMessage(String messageId, String mobileNum, String contactId, String contactUser, String messageBody , String userData) {
		long createDate = System.currentTimeMillis();
    	return new IMessageDetail(0, messageId, 0, 1, 4, 1, 2,
    	mobileNum, contactId, contactUser, messageBody, createDate, createDate, userData, null,null,null,0);
	}
	/**
	 * 评价信息
	 */
	public static IMessageDetail newOutBoxTextEnvalateIMessage(String messageId, String mobileNum, String contactId, String contactUser, String messageBody , String userData) { 
		// Same layout as the plain text builder, except for message type 11.
		long createDate = System.currentTimeMillis();
		return new IMessageDetail(0, messageId, 0, 11, 4, 1, 2,
								  mobileNum, contactId, contactUser, messageBody, createDate, createDate, userData, null,null,null,0); 
	}
	/**
	 * 发送钻石维护关怀消息
	 */
	public static IMessageDetail newOutBoxTextVipIMessage(String messageId, String mobileNum, String contactId, String contactUser, String messageBody , String userData) {
		// Same layout as plain text, except for message type 12.
		long createDate = System.currentTimeMillis();
		return new IMessageDetail(0, messageId, 0, 12, 4, 1, 2,
								  mobileNum, contactId, contactUser, messageBody, createDate, createDate, userData,null,null,null,0);
	}
	
	
	public static IMessageDetail newReceiveIMInstance(String msgId, int msgType, String fromMdn, String contactId, String contactUser, String messageBody, long serviceDate, String userdata, String fileUrl, String fileLocalPath, String fileExt, int fileDuration ){
		// The number comes from the "user_mobile" entry of userdata and fromMdn is not read; the
		// local clock fills the create date and the server time fills the second date.
		String mobileNum = UserData.getInstance().getResultByKey(userdata, "user_mobile");
	    return new IMessageDetail(0, msgId, 0, msgType, 1, 0, -1,
								  mobileNum, contactId, contactUser, messageBody, System.currentTimeMillis(), serviceDate, userdata,fileUrl,fileLocalPath,fileExt,fileDuration);
	}
	
	public static IMessageDetail newReceiveIMTextInstance(String msgId, String fromMdn, String contactId, String contactUser, String messageBody, long serviceDate, String userdata){
		// Falls back to fromMdn when userdata is empty or contains the text "null" anywhere, so a
		// payload with a null field is never parsed for the number.
		String mobileNum =  (!TextUtils.isEmpty(userdata)  && !userdata.contains("null") )? UserData.getInstance().getResultByKey(userdata, "user_mobile"): fromMdn;
	    // Unlike newReceiveIMInstance, the send status is 1, the server time fills the create-date
	    // slot and the local clock fills the second date.
	    return new IMessageDetail(0, msgId, 0, 1, 1, 0, 1,
								  mobileNum, contactId, contactUser, messageBody, serviceDate, System.currentTimeMillis(), userdata, null, null,null,0);
	}
	
	/**
	 * Returns null for an empty number or whenever CheckUtil.checkMDN returns true; otherwise it
	 * returns the input unchanged.
	 */
	private static String checkMobile (String mobileNum){
		if(TextUtils.isEmpty(mobileNum) || CheckUtil.checkMDN(mobileNum)){
			return null;
		}else{
			return mobileNum;
		}
	}
		
	/**
	 * Rebuilds a stored row as given; contact id and contact user are not in this signature and
	 * are set to null.
	 */
	public static IMessageDetail newInstance(long db_id, String messageId, long threadId, int messageType, int boxType, int readFlag, int sendStatus, String mobileNum, 
									 String messageBody, long createDate, long serviceDate, String userData,  String fileUrl, String fileLocalPath, String fileExt, int duration) {
		return new IMessageDetail(db_id, messageId, threadId, messageType, boxType, readFlag, sendStatus, mobileNum, null, null, messageBody, createDate, serviceDate, userData, fileUrl,fileLocalPath,fileExt,duration);
	}
	
	public static IMConversation newIMConversationInstance(long db_id, long threadId, String mobileNum, String contactId, String userName, int unreadCount, String snippent, long date, int boxType, int sendType, int messageType, int messageCount, String userData) {
		return new IMConversation(db_id, threadId, mobileNum, contactId, userName, unreadCount, snippent, date, boxType, sendType, messageType, messageCount, userData);
	}
	
	/**
	 * Drafts have no message id and use box type 3, read flag 1 and send status 0; both dates come
	 * from the clock at call time, not from the date argument.
	 */
	public static IMessageDetail newInstanceIMDraft(long dbId, long threadId, int messageType, String mobileNum, String messageBody, long date,String userdata) {	
		long createDate = System.currentTimeMillis();
		return new IMessageDetail(dbId, null, threadId, messageType, 3, 1, 0, mobileNum, null, null, messageBody, createDate, createDate, userdata, null ,null,null,0);
	}
	
	public static Interphone newInviteInterphone(InterphoneInviteMsg invitemsg) {
		// Session id and sender come straight from the invite, DateUtil turns its creation text
		// into milliseconds, and the type is 0.
		return new Interphone(invitemsg.interphoneId, DateUtil.getTimeMills(invitemsg.dateCreated), invitemsg.from, 0);
	}

	public static Interphone newInterphone(String sessionId, int msgType, String mobileNum) {
		// Records the local user as creator at the current time, then stores the other party's
		// number as the contact id.
		Interphone invitemsg = new Interphone(sessionId, System.currentTimeMillis(), Global.clientInfo().getUserid(), msgType);
		invitemsg.setContactId(mobileNum);
		return invitemsg;
	}
	/**
	 * 创建IMTextMsg
	 * @param dateCreated 时间
	 * @param sender 发送人
	 * @param message 消息内容
	 */
	public static IMTextMsg newIMTextMsg(String dateCreated,String sender, String message) {

		// The first argument is VoiceUtil.md5 of the local VoIP account, so it depends only on the
		// account and not on the message or date; the same account also fills the fourth argument.
		IMTextMsg msg = new IMTextMsg(VoiceUtil.md5(Global.clientInfo().getVoipAccount()), dateCreated, sender,
									  Global.clientInfo().getVoipAccount(), message, "0"); 
		// User data carries the local user id under "contact_user", built through the shared
		// UserData builder.
		msg.setUserData(UserData.getInstance().appendUserData("contact_user", Global.clientInfo().getUserid()).create());
		return msg;
	}
	
	public static IMessageDetail getTimeIMessage(IMessageDetail iMessage){
		// Builds a separator row that keeps the source's ids, thread, send status, contact fields,
		// both dates and user data. It switches to message type 5, box type 0 and read flag 1, and
		// drops the body and file fields.
		return new IMessageDetail(iMessage.getId(), iMessage.getMessageId(), iMessage.getThreadId(), 5, 0, 1, iMessage.getSendStatus(), iMessage.getMobileNum(), iMessage.getContactId(), iMessage.getContactUser(), null, iMessage.getCreateDate(), iMessage.getReceiveDate(), iMessage.getUserData(), null, null,null,0);
	}
}
