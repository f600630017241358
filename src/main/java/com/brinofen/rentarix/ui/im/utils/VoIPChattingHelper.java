/*
 * Records a finished or missed voice/video call as a local chat message and reads the call details
 * back out of it. buildVoIPmessage packs call type, peer number, duration, user id and status into
 * a user-data string on the shared UserData. insertVoIPChattingMessage stores that string as both
 * body and user data, and the remaining methods read fields from it.
 */
package com.brinofen.rentarix.ui.im.utils;

import android.text.TextUtils;

import com.brinofen.phone.core.voice.Device;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.model.im.IMessageDetail;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.UserData;

/**
 * VoIP聊天辅助类
 */
public class VoIPChattingHelper {

	public static final String VOIP_TYPE = "com.brinofen.rentarix.VOIP_CALL_TYPE";
	public static final String VOIP_NUMBER = "com.brinofen.cas_VOIP_CALL_NUMBER";
	public static final String VOIP_STATUS = "com.brinofen.cas_VOIP_CALL_STATUS";
	// 0未接通，1正常接通结束，2中断
	public static final String VOIP_STATUS_MISS = "0";
	public static final String VOIP_STATUS_SUCCESS = "1";
	public static final String VOIP_STATUS_INTERRUPT = "2";

	// 0为语音，1为视频
	public static final String VOIP_TYPE_VOICE = "0";
	public static final String VOIP_TYPE_VIDEO = "1";

	/**
	 * Stored as the value under VOIP_TYPE; isVoIPVoice and isVoIPVideo search for these same
	 * texts.
	 */
	public static String VOICE_MESSAGE = "voip_content_voice";
	public static String VIDEO_MESSAGE = "voip_content_video";

	public static String VOIP_CALL_TIME = "voip_time";
	
	public static String buildVoIPmessage(String name,String sip,Device.CallType callType,boolean success,boolean isServer,String time){				
		UserData userData = UserData.getInstance();
		// The shared instance is cleared before appending and again after create(), so keys from
		// other callers do not mix into the call record.
		userData.release();
		if(callType==Device.CallType.VIDEO){
			userData.appendUserData(VOIP_TYPE, VIDEO_MESSAGE);
		}else{
			userData.appendUserData(VOIP_TYPE, VOICE_MESSAGE);
		}
		userData.appendUserData(VOIP_NUMBER, sip).
		appendUserData(VOIP_CALL_TIME, time).
		appendUserData("user_mobile", Global.clientInfo().getUserid());
		
		if(success){
			userData.appendUserData(VOIP_STATUS, VoIPChattingHelper.VOIP_STATUS_SUCCESS);
		}else{
			userData.appendUserData(VOIP_STATUS, VoIPChattingHelper.VOIP_STATUS_MISS); 			
		}
		String voipMsg = userData.create();
		userData.release();
		return voipMsg;
	}

	/**
	 * Message type is 9 for video and 8 for voice, stored as read, sent, direction 4, with
	 * creation and receive times equal. The id hashes the name followed by the millisecond time,
	 * so name "8001" at time 1234 hashes "80011234". The same name within the same millisecond
	 * yields the same id.
	 */
	public static String insertVoIPChattingMessage(String name,String sip,Device.CallType callType,boolean success,boolean isServer,String time){		
		IMessageDetail imSend = new IMessageDetail();
		String body = buildVoIPmessage(name, sip, callType, success, isServer,time);
		imSend.setMessageBody(buildVoIPmessage(name, sip, callType, success, isServer,time));
		// 新消息，默认是成功状态
		imSend.setSendStatus(1);
		if(callType==Device.CallType.VIDEO){
			imSend.setMessageType(9);
		}else{
			imSend.setMessageType(8);
		}		
		long createTime = System.currentTimeMillis();
		imSend.setCreateDate(createTime);
		imSend.setReceiveDate(createTime);
		imSend.setContactId(sip);
		imSend.setMobileNum(name);
		imSend.setDirection(4); 
		String msgId = null;
		String idTime = name + createTime;
		byte[] mdByte = idTime.getBytes();
		msgId = FileAccessor.getFileNameMD5(mdByte);
		imSend.setMessageId(msgId);
		imSend.setReadStatus(1);
		imSend.setUserData(body);			
		SQLiteManager.getInstance().insertIMessage(imSend, 4);
		return msgId;
	}
	public static String getVoIPStatus(String userData){
		return UserData.getInstance().getResultByKey(userData, VoIPChattingHelper.VOIP_STATUS);
	}
	/**
	 * A plain substring test over the whole user data, not a lookup of the VOIP_TYPE key; null or
	 * empty input gives false.
	 */
	public static boolean isVoIPVoice(String userData){
		if(TextUtils.isEmpty(userData)){
			return false;
		}
		return userData.indexOf(VOICE_MESSAGE)!=-1;
	}
	public static boolean isVoIPVideo(String userData){
		if(TextUtils.isEmpty(userData)){
			return false;
		}
		return userData.indexOf(VIDEO_MESSAGE)!=-1;
	}
	
	public static String getTime(String userData){
		return UserData.getInstance().getResultByKey(userData, VOIP_CALL_TIME);
	}
	
}
