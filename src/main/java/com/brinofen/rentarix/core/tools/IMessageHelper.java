/*
 * Takes instant messages delivered by the voice SDK, stores them in the local message database,
 * broadcasts that they arrived and decides whether to notify the user; it also sends outgoing text
 * and file messages. Each receive handler follows the same order. It drops messages whose sender
 * is the user's own VoIP account, resolves which conversation the message belongs to and
 * classifies the payload into a numeric message type. It then builds an IMessageDetail through
 * IMessageDetailFactory and inserts it with SQLiteManager. After that it either queues an
 * attachment download or broadcasts INTENT_IM_RECIVE and raises a notification or vibration. Text
 * messages from accounts ending in eight zeros are routed by flags in their userData to handlers
 * that update assistant, VIP, executive, phone-number or contact tables instead of the chat store.
 * Shared state lives in preferences and the SQLite managers, not in this class.
 */
package com.brinofen.rentarix.core.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;

import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.model.DownloadInfo;
import com.brinofen.phone.core.voice.model.im.IMAttachedMsg;
import com.brinofen.phone.core.voice.model.im.IMCooperMsg;
import com.brinofen.phone.core.voice.model.im.IMTextMsg;
import com.brinofen.phone.core.voice.util.VoiceUtil;
import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.SysMessageDetailActivity;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.bean.HelpersNotice;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.bean.VipNotices;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.plugin.record_clamp.MediaType;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.consult.util.SysMsgUtil;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.conference.Interphone;
import com.brinofen.rentarix.model.im.IMessageDetail;
import com.brinofen.rentarix.model.im.IMessageDetailFactory;
import com.brinofen.rentarix.model.im.UserSetting;
import com.brinofen.rentarix.sqlite.ConsultSQLManager;
import com.brinofen.rentarix.sqlite.DeptEmploSQlManager;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.sqlite.UserSettingInfoStorage;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.im.utils.IMAttachMentManager;
import com.brinofen.rentarix.ui.im.utils.RetransmissionUtil;
import com.brinofen.rentarix.ui.plugin.chat.EnterpriseHelper;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.CCPNotificationManager;
import com.brinofen.rentarix.utils.CCPVibrateUtil;
import com.brinofen.rentarix.utils.DateUtil;
import com.brinofen.rentarix.utils.GenerateUtils;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.ToastUtil;
import com.brinofen.rentarix.utils.UserData;
import com.rentarix.enterprise.EnterpriseUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 短信处理帮助类
 * 
 */
public class IMessageHelper {

	
	/**
	 * Created lazily by getInstance; the message handlers below are static and are called without
	 * this instance.
	 */
	public static IMessageHelper mInstance = null;
	public static IMessageHelper getInstance(){
		if(mInstance==null)mInstance = new IMessageHelper();
		return mInstance;
	}
	
	private static String TAG = "IMessageHelper";

	private long mLastTime = 0;
	
	
	/**
	 * Stores a cooperative message, which may carry plain text or a file URL. When ext is empty it
	 * is taken from the URL. Then "amr" gives type 3 (voice), an image extension gives 4, any
	 * other URL gives 2 (file), and no URL keeps 7. Example: URL ending "a.jpg" with no ext gives
	 * ext "jpg", type 4, and a path under IMESSAGE_IMAGE.
	 */
	public static void handleIMCooperMsg(RLVoiceHelper rLVoiceHelper,IMCooperMsg msg){
		
		if(checkContactId(msg.getSender())){//发送者是自己，消息不做处理
			return;
		}

		String receiver = msg.getReceiver();
		String sender = msg.getSender();
		
		if(TextUtils.isEmpty(receiver)){
			return;
		}
		
		// The first cooperative sender becomes the stored enterprise admin only while none is
		// recorded; later senders never overwrite it.
		if(TextUtils.isEmpty(GenerateUtils.getEnterpriseAdmin())){
			GenerateUtils.savePreference(CCPPreferenceSettings.SETTINGS_ENTERPRISE_ADMIN, sender);
		}
		
		// A missing id is replaced by a random UUID and written back into msg, so the factory call
		// and the broadcast below both read the same id.
		String msgId = msg.getMsgId();
		if(TextUtils.isEmpty(msgId)){
			msgId = UUID.randomUUID().toString();
			msg.setMsgId(msgId);
		}
		
		// contactId is the conversation key: the sender for messages addressed to this user or
		// coming from an enterprise account, otherwise the receiver, such as a group.
		String contactId = acquireContactId(receiver,sender);	
		
		//富媒体信息处理
		String msgContent = msg.getMessage();
		String ext = msg.getExt();
		
		// The extension is derived only when none was supplied and a URL exists; an explicit ext
		// is kept even if the URL ends differently.
		if(TextUtils.isEmpty(ext)&&!TextUtils.isEmpty(msg.getFileUrl())){//附件
			ext = VoiceUtil.getExtensionName(msg.getFileUrl());
			msg.setExt(ext);
		}
		
		String fPath = null;
		// 7 is the type for a cooperative message with no attachment; the branches below replace
		// it.
		int messageType = 7;
		if("amr".equals(msg.getExt())){//是音频文件
			messageType = 3;
			fPath = getFilePath(FileAccessor.IMESSAGE_VOICE,msg.getFileUrl(),ext);
		}else if(!TextUtils.isEmpty(msg.getExt())&&MediaType.isImg(msg.getExt())){//是否是图片
			messageType = 4;
			fPath = getFilePath(FileAccessor.IMESSAGE_IMAGE,msg.getFileUrl(),ext);
		}else if(!TextUtils.isEmpty(msg.getFileUrl())){
			messageType = 2;
			fPath = getFilePath(FileAccessor.IMESSAGE_FILE,msg.getFileUrl(),ext);
		}
		
		String contact_user =UserData.getInstance().getResultByKey(msg.getUserData(), "contact_user");
		// The display name is always the enterprise connection label rather than the sender, so
		// every cooperative message appears under that one name.
		IMessageDetail msgDetail = IMessageDetailFactory.newReceiveIMInstance(msg.getMsgId(), messageType,null,
				contactId, CCPAppManager.getContext().getString(R.string.conn_name_enterprise),
				msgContent, DateUtil.getTimeMills(msg.getDateCreated()),
				msg.getUserData(), msg.getFileUrl(),fPath,msg.getExt(), 0);
		
		// The second argument is 1 here, as for ordinary received text. A null or empty result
		// means nothing was stored, and the method then ends without a broadcast or download.
		List<Long> rowIds = SQLiteManager.getInstance().insertIMessage(msgDetail, 1);

		//下载附件
		if(rowIds!=null&&!rowIds.isEmpty()){
			if(!TextUtils.isEmpty(msg.getFileUrl())){
				// The message is registered under its local path before the download starts, so
				// the finished download can be matched back to this message.
				CASApplication.getInstance().putMediaData(fPath, msgDetail);
				ArrayList<DownloadInfo> data = new ArrayList<DownloadInfo>();
				DownloadInfo info = new DownloadInfo(msg.getFileUrl(), fPath,msg.isChunked());
				data.add(info);
				rLVoiceHelper.getDevice().downloadAttached(data);
			}else{
				// The thread id is looked up by contact only when the detail has none; otherwise
				// this local value stays 0, and 0 is what the broadcast carries.
				long threadId=0;
				if(msgDetail.getThreadId() <= 0){
					threadId = SQLiteManager.getInstance().querySessionIdForByContactId( msgDetail.getContactId());
					msgDetail.setThreadId(threadId);
				}
				Intent msgIntent = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_RECIVE");
				msgIntent.putExtra("thread_id", threadId);
				msgIntent.putExtra("recipients", contactId);
				msgIntent.putExtra("msg_id", msg.getMsgId());
				CCPAppManager.getContext().sendBroadcast(msgIntent);
				// When the contact is the open chat or has notifications turned off, only a
				// vibration signals the new message.
				if(checkNeedNotification(contactId)){
					if (Global.getNewMessageNotifyFlags()) {
						// Any earlier notification is cleared before the new one is posted, so one
						// entry shows the latest message.
						CCPNotificationManager.getInstance().forceCancelNotification();
						CCPNotificationManager.getInstance().forceCancelNotification();
						CCPNotificationManager.getInstance().
						showCustomNewMessageNotification(CCPAppManager.getContext(), msgContent, CCPAppManager.getContext().getString(R.string.conn_name_system_enterprise),1);
					}
				}else{
					CCPVibrateUtil.getInstace().doVibrate();
				}
			}
		}
	}

	/**
	 * 判断接收消息后是否通知
	 * @return
	 */
	public static boolean checkNeedNotification(String contactId){
		// The contact id of the chat currently on screen is kept in preferences. A message for
		// that chat needs no notification; for any other chat the per-contact newMsgNotification
		// setting decides.
		String chattingContactId = CCPPreferences.getSharedPreferences().getString(CCPPreferenceSettings.SETTING_CHATTING_CONTACTID.getId(), (String)CCPPreferenceSettings.SETTING_CHATTING_CONTACTID.getDefaultValue());
		if(contactId.equals(chattingContactId)){
			return false;
		}
		UserSetting userSetting = UserSettingInfoStorage
				.getInstance().getUserSetting(contactId);
		
		return userSetting.newMsgNotification;
	}
    
    /**
     * 处理接收的附件消息
     * @param imAttachedMsg
     */
	public static void handleIMAttachedMsg(RLVoiceHelper rLVoiceHelper,IMAttachedMsg imAttachedMsg){

		// Own messages are ignored, and so is a message with no receiver, because the conversation
		// cannot be resolved without one.
		if(checkContactId(imAttachedMsg.getSender())){//发送者是自己，消息不做处理
			return;
		}
		
		String receiver = imAttachedMsg.getReceiver();
		String sender = imAttachedMsg.getSender();
		
		if(TextUtils.isEmpty(receiver)){
			return;
		}
		
		String contactId = acquireContactId(receiver,sender);
		
		// The real file name travels in userData. Its extension overrides the SDK ext unless the
		// SDK ext is a substring of it. Example: name "report.pdf" with ext null gives ext "pdf".
		String fileName = UserData.getInstance().getResultByKey(imAttachedMsg.getUserData(), "com.brinofen.rentarix.file_name");
		String ext = VoiceUtil.getExtensionName(fileName);
		filterExtensionName(imAttachedMsg,ext);
		
		// The first argument is null, so the stored message text is always the file name, which
		// may be null if userData lacks it.
		String msgContent = filterAttachMessageContent(null ,fileName);
		String fPath;
		int messageType;
		// Unlike the cooperative handler there is no text-only type: anything that is not voice or
		// image is treated as a file, type 2.
		if("amr".equals(imAttachedMsg.getExt())){//是音频文件
			messageType = 3;
			fPath = getFilePath(FileAccessor.IMESSAGE_VOICE,imAttachedMsg.getFileUrl(),ext);
		}else if(!TextUtils.isEmpty(imAttachedMsg.getExt())&&MediaType.isImg(imAttachedMsg.getExt())){//是否是图片
			messageType = 4;
			fPath = getFilePath(FileAccessor.IMESSAGE_IMAGE,imAttachedMsg.getFileUrl(),ext);
		}else{
			messageType = 2;
			fPath = getFilePath(FileAccessor.IMESSAGE_FILE,imAttachedMsg.getFileUrl(),ext);
		}
		
		// contat_user from userData is used as the display name for the conversation.
		String contat_user = UserData.getInstance().getResultByKey(imAttachedMsg.getUserData(), "contact_user");
		
		IMessageDetail msgDetail = IMessageDetailFactory.newReceiveIMInstance(imAttachedMsg.getMsgId(),
				messageType,null,contactId,
				contat_user ,
				msgContent, 
				DateUtil.getTimeMills(imAttachedMsg.getDateCreated()), 
				imAttachedMsg.getUserData(),
				imAttachedMsg.getFileUrl(),
				fPath,
				imAttachedMsg.getExt(), 0);
		
		// The size is stored as text, so a numeric size of 1024 is saved as "1024".
		msgDetail.setFileSize(String.valueOf(imAttachedMsg.getFileSize()));
		List<Long> rowIds = SQLiteManager.getInstance().insertIMessage(msgDetail, 1);
		//附件文件消息处理
		if(messageType==2){
			IMAttachMentManager.getInstance().notifyReceiveFile(msgDetail);
		}else if(rowIds!=null&&!rowIds.isEmpty()&&!TextUtils.isEmpty(imAttachedMsg.getFileUrl())){
			CASApplication.getInstance().putMediaData(fPath, msgDetail);
			ArrayList<DownloadInfo> data = new ArrayList<DownloadInfo>();
			DownloadInfo info = new DownloadInfo(imAttachedMsg.getFileUrl(), fPath,imAttachedMsg.isChunked());
			data.add(info);
			rLVoiceHelper.getDevice().downloadAttached(data);
		}
	}
	
	/**
	 * 处理接收的文本消息
	 * @param iTextMsg
	 */
	public static void handleIMTextMsg(RLVoiceHelper rLVoiceHelper,IMTextMsg iTextMsg){
		
		// Handles received text. The order of checks matters: leave-enterprise cleanup, validity
		// checks, contact resolution, admin bookkeeping, type classification, then storage and
		// notification.
		Context context = CCPAppManager.getContext();

		String sender = iTextMsg.getSender();
		String message = iTextMsg.getMessage();
		String receiver = iTextMsg.getReceiver();
		// userData is normalised to "" so the contains checks below cannot throw; the key lookups
		// still receive the raw value from iTextMsg.
		String userData = iTextMsg.getUserData() == null ? "" : iTextMsg.getUserData();
		String messageBody = iTextMsg.getMessage();
		
		if(!TextUtils.isEmpty(userData)){
			// The enterprise address book is deleted as soon as the flag is seen, before the
			// own-sender and missing-field checks, so even a message dropped below still triggers
			// the deletion.
			if (userData.contains("leave_enterprise")) { // 接收企业管理员的离开企业消息
				// 处理离开的逻辑
				DeptEmploSQlManager.getInstance().deleteEnterpriseBook();
			}
		}
		
		if(TextUtils.isEmpty(sender) ||TextUtils.isEmpty(receiver)){
			return;
		}
		
		// Messages sent from this account, for example echoed from another device, are not stored
		// again.
		if(Global.clientInfo().getVoipAccount().equals(sender)){
			return;
		}
		
		// For a message addressed to this user the conversation is the sender. For a group message
		// the receiver, that is the group, stays the key, and the contact sync is skipped.
		String contactId = receiver;
		if(Global.clientInfo().getVoipAccount().equals(receiver)){
			contactId = sender;
			checkSyncDataByVoip(contactId,UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "user_mobile"));
		}
		
		LogUtil.i(TAG, contactId);
		
		//处理管理员账号
		if(GenerateUtils.getEnterpriseAdmin().equals(contactId)||GenerateUtils.isEnterpriseSystem(iTextMsg.getUserData())){
			// Messages from the recorded admin, or marked as enterprise system messages, refresh
			// the stored admin id and the enterprise user agent held in their userData.
			GenerateUtils.savePreference(CCPPreferenceSettings.SETTINGS_ENTERPRISE_ADMIN, contactId);
			//保存企业UA
			EnterpriseHelper instance = EnterpriseHelper.getInstance();
			instance.updateEnterpriseUserAgent(context,iTextMsg.getUserData());
		}
		//会议邀请消息
		int messageType = checkConferenceType(iTextMsg,context,contactId);
		// Type overrides run in a fixed order, and the later ones win. Conference detection comes
		// first, then evaluation (11), then VIP invite (12), then group tips (6). Example:
		// userData holding both "Vip" and "group_message_tips" with "@vip邀请" ends as type 6, and
		// the insert mode becomes 4 instead of 1.
		if(userData.contains("医患")&&messageBody.contains("@评价")){
			messageType = 11;
		}
		if(userData.contains("Vip")&&messageBody.contains("@vip邀请")){
			messageType = 12;
		}
		int messageType1 = 1;
		//群组通知。
		if(userData.contains("group_message_tips")){
			messageType = 6;
			messageType1 = 4;
		}
		// The sender name is looked up from the sip_account in userData. When no display name is
		// found, contat_user is used instead.
		String contat_user = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "contact_user");
		String sip_account = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "sip_account");
		@SuppressWarnings("deprecation")
		String sender_name = Global.getDisplayNameBySip(sip_account);
		IMessageDetail msgDetail = IMessageDetailFactory.newReceiveIMTextInstance(
				iTextMsg.getMsgId(), null,
				contactId,
				contat_user,
				message, 
				DateUtil.getTimeMills(iTextMsg.getDateCreated()), 
				iTextMsg.getUserData());
		msgDetail.setSender_name(TextUtils.isEmpty(sender_name)?contat_user:sender_name);
		// Admin messages are mostly control messages. Assistant and VIP notices go to their own
		// tables and stop here. Executive changes broadcast an update and continue only when they
		// concern this user. Unified phone numbers and phone-book or hidden-department changes
		// stop after their update. Any other admin text is stored under the system enterprise
		// name.
		if(isAdmin(contactId)){
			if(GenerateUtils.isMessageAssitant(userData)){
				//处理小助手消息
				handleMessageAssitant(iTextMsg);
				return;
			}else if(GenerateUtils.isMessageVip(userData)){
				handleMessageVip(iTextMsg);
				return;
			}else{
				
				if(GenerateUtils.isMessageManager(userData)){
					// handleMessageManage returns true only when the changed executive is this
					// user, and only then is the notice kept as a chat message.
					boolean isSelfManage = handleMessageManage(iTextMsg);
					Intent intent = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_UPDATE_MANAGE_NOTICE");
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.sendBroadcast(intent);
					if(!isSelfManage){//不是自己选的高管管理员，接收到消息后不显示
						return;
					}
				}else if(GenerateUtils.isMessageUnifiedPhone(userData)){
					handleMessageUnifiedPhone(iTextMsg);
					return;
				}else if(GenerateUtils.isMessageChangePhoneBook(userData)||GenerateUtils.isMessageHideDep(userData)){
					//通知联系人数据更新
					Intent updateContactState = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_UPDATE_CONTACT_NOTICE");
					updateContactState.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.sendBroadcast(updateContactState);
					return;
				}
				else{
					msgDetail.setContactUser(CCPAppManager.getContext().getString(R.string.conn_name_system_enterprise));
				}
			}
		}
		msgDetail.setMessageType(messageType);
		// messageType1 is 1 for ordinary text and 4 for group tips. An empty result stops the
		// method before any broadcast or notification.
		List<Long> rowIds = SQLiteManager.getInstance().insertIMessage(msgDetail, messageType1);
		if(rowIds==null||rowIds.isEmpty()){
			return;
		}
		
		long threadId = 0;
		
		// As in the cooperative handler, thread_id is non-zero in the broadcast only when the
		// detail had no thread id and the lookup ran.
		if(msgDetail.getThreadId() <= 0){
			threadId = SQLiteManager.getInstance().querySessionIdForByContactId( msgDetail.getContactId());
			msgDetail.setThreadId(threadId);
		}
		
		Intent msgIntent = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_RECIVE");
		msgIntent.putExtra("thread_id", threadId);
		msgIntent.putExtra("recipients", contactId);
		msgIntent.putExtra("msg_id", iTextMsg.getMsgId());
		context.sendBroadcast(msgIntent);

		// The notification title depends on the source. Admin accounts use the system enterprise
		// label and enterprise messages use the enterprise notice label. Group chats use the
		// sender's name, falling back to the group id. One-to-one chats use the contact's display
		// name, then contat_user, then the raw id.
		if(checkNeedNotification(contactId)){
			String showNotifyReceiverName=null;
			if(isAdmin(contactId)){
				showNotifyReceiverName=CCPAppManager.getContext().getString(R.string.conn_name_system_enterprise);
				CCPNotificationManager.getInstance().showCustomNewMessageNotification(context, message,
						showNotifyReceiverName,1);
			}else{
				if(GenerateUtils.getEnterpriseAdmin().equals(contactId)||GenerateUtils.isEnterpriseSystem(iTextMsg.getUserData())){
					showNotifyReceiverName=CCPAppManager.getContext().getString(R.string.enteprise_notice_detail);
					CCPNotificationManager.getInstance().showCustomNewMessageNotification(context, message,
							showNotifyReceiverName,1);
				}else{
					if(TextUtil.isGroupContact(contactId)){
						showNotifyReceiverName=sender_name;
						if(TextUtils.isEmpty(showNotifyReceiverName)){
							showNotifyReceiverName=contactId;
						}
					}else{
						showNotifyReceiverName=Global.getDisplayNameBySip(contactId);
						if(TextUtils.isEmpty(showNotifyReceiverName)){
							if(!TextUtils.isEmpty(contat_user)){
								showNotifyReceiverName =contat_user;
							}else{
								showNotifyReceiverName=contactId;	
							}
						}	
					}
				}
			}
			
			//判断是否在前台弹窗
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
			// The app's own process entry decides how to alert. In the background a notification
			// is posted if the global new-message flag is on; in the foreground the phone only
			// vibrates for 100 ms.
			List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
			for(ActivityManager.RunningAppProcessInfo appInfo : list){
				if(appInfo.processName.equals(context.getPackageName())){
					if(appInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
						//弹窗
						if (Global.getNewMessageNotifyFlags()) {
							CCPNotificationManager.getInstance().showCustomNewMessageNotification(context, message,
									showNotifyReceiverName,1);
						}
					}else{
						Vibrator mVibrator =(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
						mVibrator.vibrate(100) ;
					}
				}
			}
		}else{
			CCPVibrateUtil.getInstace().doVibrate();
		}
	}
	
	/**
	 * 处理高管
	 * @param iTextMsg
	 */
	private static boolean  handleMessageManage(IMTextMsg iTextMsg){
		// Reads "voip" and "highManagerType" from userData. "yes" records the executive and "no"
		// removes it, both case-insensitively. Any other value returns false without a database
		// change. Example: voip equal to this user's own VoIP account with "YES" gives an update
		// and returns true.
		boolean containSave = false;
		if(iTextMsg!=null){
			String manageVoip= UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "voip");
			String hanlder=UserData.getInstance().getResultByKey(iTextMsg.getUserData(),"highManagerType");
			if(!TextUtils.isEmpty(manageVoip)){
				if("yes".equalsIgnoreCase(hanlder)){
					ConsultSQLManager.getInstance().updateManageVoip(manageVoip);
				}else if("no".equalsIgnoreCase(hanlder)){
					ConsultSQLManager.getInstance().deleteManageVoip(manageVoip);
				}else{
					return containSave;
				}
				if(manageVoip.equals(Global.getVoip())){
					containSave = true;
				}
			}
		}
		return containSave;
	}
	
	/***
	 * 处理隐藏的数据
	 * @param iTextMsg
	 */
	private static void handleMessageHiddenDepart(IMTextMsg iTextMsg){
		// "hidden" records the department id and "display" removes it, both case-insensitively.
		// Other status values and an empty id leave the table unchanged.
		if(iTextMsg!=null){
			String hiddenId = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "departId");
			String hanlder=UserData.getInstance().getResultByKey(iTextMsg.getUserData(),"departStatus");
			if(!TextUtils.isEmpty(hiddenId)){
				if("hidden".equalsIgnoreCase(hanlder)){
					ConsultSQLManager.getInstance().updateHiddenId(hiddenId);
				}else if("display".equalsIgnoreCase(hanlder)){
					ConsultSQLManager.getInstance().deleteHiddenId(hiddenId);
				}
			}
		}
	}
	
	
	/**
	 * 处理统一号码
	 * @param iTextMsg
	 */
	private static void handleMessageUnifiedPhone(IMTextMsg iTextMsg){
		// Company and department numbers are updated independently; an empty value leaves that
		// entry unchanged.
		if(iTextMsg!=null){
			String phone = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "companyPhone");
			String deptPhone = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "departPhone");
			if(!TextUtils.isEmpty(phone)){
				ConsultSQLManager.getInstance().updateNumDisplay("companyPhone", phone);
			}
			if(!TextUtils.isEmpty(deptPhone)){
				ConsultSQLManager.getInstance().updateNumDisplay("departPhone",deptPhone);
			}
		}
	}
	
	/**
	 * 首次接收系统消息
	 */
	public static void handleFirstIhuMsg(){
		// Runs once per install. The sent flag is saved before the context and client checks, so
		// an early return below still counts as done and the welcome message is not retried.
		boolean isExist = CCPPreferences.getSharedPreferences().getBoolean(
				CCPPreferenceSettings.SETTINGS_MSG_SEND.getId(),
				(Boolean) CCPPreferenceSettings.SETTINGS_MSG_SEND.getDefaultValue());
		if(isExist){
			return;
		}
		try {
			CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_MSG_SEND, true, true);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Context context = CCPAppManager.getContext();
		
		if(null==context||Global.clientInfo()==null){
			return;
		}
		// Sender and receiver are both this account, so the following check passes whenever the
		// account id is non-empty.
		String sender = Global.clientInfo().getVoipAccount();
		String message =context.getString(R.string.app_team_i_content);
		String receiver = sender;
		if(TextUtils.isEmpty(sender)||TextUtils.isEmpty(message)||TextUtils.isEmpty(receiver)||
				!Global.clientInfo().getVoipAccount().equals(sender)){
			return;
		}
		String userData = "";
		String msgId="";
		// The welcome message is stored as received from the team SIP account named in resources,
		// with an empty message id, the current time and no userData.
		String contactId = context.getString(R.string.app_team_i_sip);
		int messageType1 = 1;
		int messageType = 1;
		
		
		String contat_user = context.getString(R.string.app_team_i_title);
		String sender_name = contat_user;
		IMessageDetail msgDetail = IMessageDetailFactory.newReceiveIMTextInstance(
				msgId, null,
				contactId,
				contat_user,
				message, 
				System.currentTimeMillis(), 
				userData);
		msgDetail.setSender_name(sender_name);
		msgDetail.setContactUser(contat_user);
		msgDetail.setMessageType(messageType);
		List<Long> rowIds = SQLiteManager.getInstance().insertIMessage(msgDetail, messageType1);
		if(rowIds==null||rowIds.isEmpty()){
			return;
		}
		
		long threadId = 0;
		
		if(msgDetail.getThreadId() <= 0){
			threadId = SQLiteManager.getInstance().querySessionIdForByContactId( msgDetail.getContactId());
			msgDetail.setThreadId(threadId);
		}
		
		Intent msgIntent = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_RECIVE");
		msgIntent.putExtra("thread_id", threadId);
		msgIntent.putExtra("recipients", contactId);
		msgIntent.putExtra("msg_id", "");
		context.sendBroadcast(msgIntent);

		// No notification is posted, only a vibration, and the chat-open and per-contact settings
		// are not consulted.
		CCPVibrateUtil.getInstace().doVibrate();
		
	}
	
	/**
	 * 通知VIP的信息发送广播
	 * @param iTextMsg
	 */
	private static void handleMessageVip(IMTextMsg iTextMsg){
		// Turns a VIP notice carried in userData into a VipNotices row. Its fields include the
		// doctor and patient accounts, names, relation type, the order id used as notice key,
		// price, level and duration.
		String message = iTextMsg.getMessage();
		String doctor_voip = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "doctorVoip");
		String sick_voip = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "sickVoip");
		String doctor_name = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "doctorName");
		String sick_name = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "sickName");
		String inviteType = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "relationShip");
		String sendMesDate = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "sendMsgDate");
		String webPhotoPath = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "webPhotoPath");
		String preHandleID = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "preHandleOrderId");
		String level = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "level");
		String costMoney = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "costMoney");
		String month = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "month");
		String processStatus = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "processStatus");
		
		//添加VipID
		String vipID = UserData.getInstance().getResultByKey(iTextMsg.getUserData(),"vipPriceId");
		String vipPrice = UserData.getInstance().getResultByKey(iTextMsg.getUserData(),"vipPrice");
		String dutyName = UserData.getInstance().getResultByKey(iTextMsg.getUserData(),"dutyName");
		String groupNames = UserData.getInstance().getResultByKey(iTextMsg.getUserData(),"groupNames");
		// Only null is rejected here; empty account strings pass this check.
		if(null==doctor_voip&&null==sick_voip){
			return;
		}
		String contact_voip ;
		String contact_name;
		String contactOwnerType;
		// The counterpart is whichever side is not this user: a doctor receives the patient
		// ("sick") as contact, and anyone else gets the doctor.
		if(Global.clientInfo().getVoipAccount().equals(doctor_voip)){
			contact_voip = sick_voip;
			contact_name = sick_name;
			contactOwnerType = "sick";
		}else{
			contact_voip = doctor_voip;
			contact_name = doctor_name;
			contactOwnerType="doctor";
		}
		
		if(TextUtils.isEmpty(message)){
			return;
		}
		// The relation type is normalised case-insensitively, and "invite" is checked before
		// "apply". Example: "VipInvite" becomes "invite". A value containing neither is kept as it
		// is.
		if(!TextUtil.isEmpty(inviteType)){
			if(inviteType.toLowerCase().contains("invite")){
				inviteType = "invite";
			}else if(inviteType.toLowerCase().contains("apply")){
				inviteType="apply";
			}
		}
		VipNotices mSysMessageVip = new VipNotices(webPhotoPath, sendMesDate, message,inviteType,
			sick_voip, doctor_voip, sick_name, doctor_name, contact_voip,contact_name, contactOwnerType, preHandleID,0,processStatus,
			level,costMoney,month,vipID,vipPrice,dutyName,groupNames);
			// Notices are upserted by order id under "system_vip": an existing row has its state
			// updated, otherwise a new row is inserted.
			if(SQLiteManager.getInstance().isExistNoticeId(preHandleID,"system_vip")){
				SQLiteManager.getInstance().updateNoticeVipState(mSysMessageVip);
			}else{
				DeptEmploSQlManager.getInstance().insertVipMessage(mSysMessageVip);
			}
		// The general receive broadcast carries no extras here; the VIP broadcast names the
		// system_vip_notice list so listeners can refresh it.
		Intent msgIntent = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_RECIVE");//广播接收数据
		CCPAppManager.getContext().sendBroadcast(msgIntent);
		//VIP接收状态改变广播
		Intent vipIntent = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_VIP_RECIVE");
		vipIntent.putExtra("recipients", "system_vip_notice");
		CCPAppManager.getContext().sendBroadcast(vipIntent);
		showSystemNotification("vip",contact_name,contact_voip,message);
	}
	
	
	/***
	 * 处理小助手发送的信息
	 * @param iTextMsg
	 */
	private static void handleMessageAssitant(IMTextMsg iTextMsg){
		// Same flow as the VIP handler for assistant notices. Its notice key is read from
		// "preHandleId" and its relation from "inviteType".
		String message = iTextMsg.getMessage();
		String doctor_voip = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "doctorVoip");
		String helper_voip = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "helperVoip");
		String doctor_name = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "doctorName");
		String helper_name = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "helperName");
		String inviteType = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "inviteType");
		String sendMesDate = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "sendMsgDate");
		String webPhotoPath = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "webPhotoPath");
		String preHandleID = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "preHandleId");
		String processStatus = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "processStatus");
		if(null==doctor_voip&&null==helper_voip){
			return;
		}
		String contact_voip ;
		String contact_name;
		String contactOwnerType;
		// A doctor sees the helper as contact; any other recipient sees the doctor.
		if(Global.clientInfo().getVoipAccount().equals(doctor_voip)){
			contact_voip = helper_voip;
			contact_name = helper_name;
			contactOwnerType = "helper";
		}else{
			contact_voip = doctor_voip;
			contact_name = doctor_name;
			contactOwnerType="doctor";
		}
		
		if(TextUtils.isEmpty(message)){
			return;
		}
		
		if(!TextUtil.isEmpty(inviteType)){
			if(inviteType.toLowerCase().contains("invite")){
				inviteType = "invite";
			}else if(inviteType.toLowerCase().contains("apply")){
				inviteType="apply";
			}
		}
		HelpersNotice mSysMessageAssitant = new HelpersNotice(webPhotoPath, sendMesDate, message,inviteType,
				helper_voip, doctor_voip, helper_name, doctor_name, contact_voip, contact_name, contactOwnerType, preHandleID,0,processStatus);


		// Assistant notices are upserted by id under "system_assitant".
		if(SQLiteManager.getInstance().isExistNoticeId(preHandleID,"system_assitant")){
			SQLiteManager.getInstance().updateNoticeAssitantState(mSysMessageAssitant);
		}else{
			DeptEmploSQlManager.getInstance().insertHelperMessage(mSysMessageAssitant);
		}
		Intent msgIntent = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_RECIVE");//广播接收数据
		CCPAppManager.getContext().sendBroadcast(msgIntent);
		// The invite-state broadcast carries the notice id and process status, keyed by the detail
		// screen's constants, so an open detail screen can update its state.
		Intent requestRefuse = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_INVITE_STATE");
		requestRefuse.putExtra(SysMessageDetailActivity.PREHANDLEID, mSysMessageAssitant.getPreHandleId());
		requestRefuse.putExtra(SysMessageDetailActivity.PROCESSSTATUS, mSysMessageAssitant.getProcessStatus());
		CCPAppManager.getContext().sendBroadcast(requestRefuse);
		Intent helperIntent = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_HELPER_RECIVE");
		
		helperIntent.putExtra("recipients", "system_help_notice");
		CCPAppManager.getContext().sendBroadcast(helperIntent);
		showSystemNotification("helper",contact_name,contact_voip,message);
	}
	
	public static void showSystemNotification(String notifyFlag,String name,String voip,String message){
		// The shown name is resolved from the voip account with the given name as input, and every
		// call vibrates after posting the notice.
		Context context = CCPAppManager.getContext();
		String contactName = SysMsgUtil.getShowName(voip, name);
		CCPNotificationManager.getInstance().showSystemNotice(context,notifyFlag,contactName, message);
		CCPVibrateUtil.getInstace().doVibrate();
	}
	
	/**
	 * 检查是否会议邀请
	 */
	@SuppressWarnings("static-access")
	private static int checkConferenceType(IMTextMsg iTextMsg,Context context,String contactId){
		// Message type 0 or 1 together with a conference number stores an Interphone record and
		// broadcasts INTENT_RECIVE_INTER_PHONE. Only type 1 with a number returns 10; everything
		// else returns 1. Example: type "0" with a number stores the record but returns 1.
		String defaultMessageType = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "com.brinofen.rentarix.message_type");//会议标识
		boolean hasConferenceNo = UserData.getInstance().containsKey(iTextMsg.getUserData(), "com.ccp.phone.interphone.confNo");
		int messageType = 1;
		if(!TextUtils.isEmpty(defaultMessageType)&&hasConferenceNo){
			if(defaultMessageType.equals(String.valueOf(0))||defaultMessageType.equals(String.valueOf(1))){
				String conferenceNo = UserData.getInstance().getResultByKey(iTextMsg.getUserData(), "com.ccp.phone.interphone.confNo");
				Interphone phone = IMessageDetailFactory.newInterphone(conferenceNo,Integer.valueOf(defaultMessageType),contactId);
				DeptEmploSQlManager.getInstance().insertCapability(phone);
				Intent inter = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_RECIVE_INTER_PHONE");
				context.sendBroadcast(inter);
			}
		}
		if(defaultMessageType.equals(String.valueOf(1))&&hasConferenceNo){
			messageType = 10;
		}else{
			messageType = 1;
		}
		return messageType;
	}
	
	/**
	 * 生成文件路径
	 * @param filePath
	 * @param subPath
	 * @return
	 */
	public static String getFilePath(String filePath,String subPath,String ext){
		// Builds a unique local file for an attachment. An MD5 of the URL plus the current time
		// gives the name, and a second-level directory is derived from it. Directories and an
		// empty file are created up front. Returns null on IOException.
		String path = null;
		try {
			String uuid = FileAccessor.getFileNameMD5((subPath+System.currentTimeMillis()).getBytes());
			path = filePath+File.separator+FileAccessor.getSecondLevelDirectory(uuid);
			File parent = new File(path);
			if(!parent.exists()){
				parent.mkdirs();
			}

			// This compares references, so only the IMESSAGE_IMAGE constant itself, as the
			// handlers pass it, leaves the name without an extension. Example: voice with ext
			// "amr" gives "<md5>.amr", while an image stays "<md5>".
			if(filePath!=FileAccessor.IMESSAGE_IMAGE)
				uuid = uuid + "."+ext;
			File media = new File(parent, uuid);
			if(!media.exists()){
				media.createNewFile();
			}
			
			path = media.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			path = null;
		}
		
		return path;
	}
	
	/** 检查sip是否是自己 */
	public static boolean checkContactId(String contactId) {
		// True only for a non-empty id equal to this user's VoIP account, so null and "" count as
		// someone else.
		boolean result = !TextUtils.isEmpty(contactId)&&contactId.equals(Global.clientInfo().getVoipAccount());
		
		return result;
	}

	private static String filterFileName(IMCooperMsg msg){
		return filterFileName(msg.getFileUrl());
	}

	private static String filterFileName(String fileName) {
		if(!TextUtils.isEmpty(fileName)){
			// Keeps the text after "fileName=", which is 9 characters long. Example:
			// "id=7&fileName=a.png" gives "a.png".
			int index = fileName.indexOf("fileName=");
			fileName = fileName.substring(index+9, fileName.length());
		}
		return fileName;
	}

	private static String filterAttachMessageContent(String msgContent, String fileName) {
		// The file name is used as content only when no content exists; existing content is
		// returned unchanged.
		if(!TextUtils.isEmpty(fileName)&&TextUtils.isEmpty(msgContent))
			msgContent = fileName;
		return msgContent;
	}
	
	/** 过滤附件后缀 */
	private static void filterExtensionName(IMCooperMsg msg,String ext){
		// Replaces msg's ext with the given one unless msg's ext already occurs inside it; an
		// empty candidate is ignored.
		if(!TextUtils.isEmpty(ext)&&!ext.contains(msg.getExt())){
			msg.setExt(ext);
		}
	}
	private static void filterExtensionName(IMAttachedMsg msg,String ext){
		// Same rule as above, except that a null current ext is always replaced by a non-empty
		// candidate.
		if(!TextUtils.isEmpty(ext)&&(msg.getExt()==null||!ext.contains(msg.getExt()))){
			msg.setExt(ext);
		}
	}
	
	private static String acquireContactId(String receiver,String sender){
		// Example: receiver "g1" and sender admin gives the admin as the conversation, while
		// receiver "g1" and an ordinary sender keeps "g1".
		String contactId = receiver;
		if(Global.clientInfo().getVoipAccount().equals(contactId)){
			contactId = sender;

		}else if(GenerateUtils.getEnterpriseAdmin().equals(sender)||EnterpriseUtils.isEnterpriseAccount(sender)){
			contactId = sender;

		}
		return contactId;
		
	}
	
	/**是否是企业管理员*/
	public static boolean isAdmin(String account){
		// Admin accounts are recognised only by the eight-zero suffix; a null account throws.
		boolean result = account.endsWith("00000000");
		
		return result;
	}
	
	public static void doSendText(String text,String recipients,String mobileNumber,String contactUser,String userData,RetransmissionUtil.OnSendListener onSendFinishedListener){
		
		// Sends through the SDK device first and stores the outbox record only when a message id
		// comes back. A device that is not ready skips everything, and exceptions are printed, not
		// rethrown.
		if(TextUtils.isEmpty(text)){
			return;
		}
		Device mDevice = RLVoiceHelper.getInstance().getDevice();
		if(mDevice!=null){
			try {
				String msgId = mDevice.sendInstanceMessage(recipients,
						text.toString(), null, userData);
				
				String displayName = contactUser;
				
				IMessageDetail send = IMessageDetailFactory
						.newOutBoxTextIMessage(msgId,mobileNumber,
								recipients, displayName,
								text.toString(), userData);
				// An empty id shows a failure toast. The record marked with status 0 is not
				// inserted and the listener is not called.
				if (TextUtils.isEmpty(msgId)) {
					ToastUtil.showMessage(R.string.toast_send_group_message_failed);
					send.setSendStatus(0);
				} else {
					//群组消息提醒特殊处理
					if(userData!=null&&userData.contains("group_message_tips")){
						send.setMessageType(6);
					}
					// 存入数据库
					List<Long> rowIds = SQLiteManager.getInstance()
							.insertIMessage(send, 4);
					long rowId = rowIds.get(0);
					send.setId(rowId);
					// 刷新列表
					if(onSendFinishedListener!=null){
						onSendFinishedListener.OnSendFinishedListener(recipients);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	}
	
	public static void doSendFile(String filePath,String recipients,String mobileNumber,String contactUser,
			String userData,String fileName,String fileSize,RetransmissionUtil.OnSendListener onSendFinishedListener){
		// Sends the file path as the attachment with no text. The stored record shows the file
		// name as its body.
		if(TextUtils.isEmpty(filePath)){
			return;
		}
		Device mDevice = RLVoiceHelper.getInstance().getDevice();
		if(mDevice!=null){
			try {
				String msgId = mDevice.sendInstanceMessage(recipients,
						null,filePath, userData);
				
				String displayName = contactUser;
				
				IMessageDetail send = IMessageDetailFactory
						.newOutBoxTextIMessage(msgId,mobileNumber,
								recipients, displayName,
								fileName, userData);
				if (TextUtils.isEmpty(msgId)) {
					ToastUtil.showMessage(R.string.toast_send_group_message_failed);
					send.setSendStatus(0);
				} else {
					// A sent file is stored as type 2 with its local path, size and attach state
					// 4, so it can be shown from local storage without a download.
					send.setMessageType(2);
					send.setFileSize(fileSize);
					send.setFileLocalPath(filePath);
					send.setAttachState(4);
					
					// 存入数据库
					List<Long> rowIds = SQLiteManager.getInstance()
							.insertIMessage(send, 4);
					long rowId = rowIds.get(0);
					send.setId(rowId);
					// 刷新列表
					if(onSendFinishedListener!=null){
						onSendFinishedListener.OnSendFinishedListener(recipients);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**通过voip 检查通讯录数据是否同步到协咨*/
	private static void checkSyncDataByVoip(final String voip,final String phoneNum){
		// Admin and enterprise-admin accounts are skipped. Contacts already stored locally need no
		// request. Otherwise the profile is fetched by VoIP id.
		if(!IMessageHelper.isAdmin(voip)&&!GenerateUtils.getEnterpriseAdmin().equals(voip)){
			if(UserSipInfoStorage.getInstance().isExistsByVoip(voip)){
				return;//本地存在不做接口调用
			}else{
				// The request completes later, so handleIMTextMsg continues and stores the message
				// before this contact data is saved.
				HttpsConnect.getInstance().reqUserByVoipId(voip,new HttpResponse() {
					
					@Override
					public void onSuccess(SCRequest obj) {
						String responseString = obj.getContent();
						// Only a response containing the success marker is parsed. The entry pairs
						// the fetched name and photo with the mobile number taken from the
						// message's userData.
						if(responseString.contains(SCRequest.RESULT_SUCCESS)){
							try {
								ConsultInfo u = SCParser.getResUser(responseString);
								ContactState.Entry entry = new ContactState.Entry();
								entry.setSipaccount(u.getVoipId());
								entry.setPhotoUrl(u.getPhoto());
								entry.setDisplayName(u.getName());
								entry.setMobile(phoneNum);
								UserSipInfoStorage.getInstance().addContactState(entry);
								// The broadcast lets open screens reload sender names once the
								// contact is stored.
								CASApplication.getInstance().sendBroadcast("com.brinofen.rentarix.intent.CASIntent.INTENT_UPDATE_SENDER_DATA");//发送广播 完成数据同步
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					
					@Override
					public void onError(String error) {
						// Request errors are shown as a toast; no retry is made here.
						ToastUtil.showMessage(error);
					}
				});
			}
		}
	}
	
}
