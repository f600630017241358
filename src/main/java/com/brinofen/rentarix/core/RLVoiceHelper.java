/*
 * Connects the voice SDK to the app. A lazily created singleton starts SDK init through
 * registerCCP. When init succeeds it builds the Device from the stored client credentials and
 * registers itself for VoIP, IM, chatroom and interphone callbacks. Most callbacks become Handler
 * messages, delivered by sendTarget to the last Handler given to setHandler; the what codes are
 * the constants below. Connection, kick-off, IM, interphone and chatroom-dismiss events also go
 * out as app-wide broadcasts, and some callbacks update the SQLite stores before notifying. The
 * context, device and handler fields are shared state, and release clears them together with the
 * singleton.
 */
package com.brinofen.rentarix.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.CCP.phone.NativeInterface;
import com.brinofen.phone.core.voice.CCPCall;
import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.DeviceListener;
import com.brinofen.phone.core.voice.listener.OnChatroomListener;
import com.brinofen.phone.core.voice.listener.OnIMListener;
import com.brinofen.phone.core.voice.listener.OnInterphoneListener;
import com.brinofen.phone.core.voice.listener.OnVoIPListener;
import com.brinofen.phone.core.voice.model.CloopenReason;
import com.brinofen.phone.core.voice.model.chatroom.Chatroom;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomMember;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomMsg;
import com.brinofen.phone.core.voice.model.im.IMAttachedMsg;
import com.brinofen.phone.core.voice.model.im.IMCooperMsg;
import com.brinofen.phone.core.voice.model.im.IMDismissGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMInviterMsg;
import com.brinofen.phone.core.voice.model.im.IMJoinGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMProposerMsg;
import com.brinofen.phone.core.voice.model.im.IMQuitGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMRemoveMemeberMsg;
import com.brinofen.phone.core.voice.model.im.IMReplyJoinGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMTextMsg;
import com.brinofen.phone.core.voice.model.im.InstanceMsg;
import com.brinofen.phone.core.voice.model.interphone.InterphoneInviteMsg;
import com.brinofen.phone.core.voice.model.interphone.InterphoneMember;
import com.brinofen.phone.core.voice.model.interphone.InterphoneMsg;
import com.brinofen.phone.core.voice.model.interphone.InterphoneOverMsg;
import com.brinofen.phone.core.voice.util.Log4Util;
import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.core.platformtools.BitmapUtil;
import com.brinofen.rentarix.core.platformtools.FileOperation;
import com.brinofen.rentarix.core.tools.GroupMessageHelper;
import com.brinofen.rentarix.core.tools.IMessageHelper;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.model.conference.Interphone;
import com.brinofen.rentarix.model.im.IMessageDetail;
import com.brinofen.rentarix.model.im.IMessageDetailFactory;
import com.brinofen.rentarix.model.im.ImgInfo;
import com.brinofen.rentarix.sqlite.DeptEmploSQlManager;
import com.brinofen.rentarix.sqlite.ImgInfoStorage;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.utils.CCPNotificationManager;
import com.brinofen.rentarix.utils.CCPVibrateUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.plugin.ErrorMessage;
import com.rentarix.enterprise.EnterpriseConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VoIP助手处理类：初始化 SDK 设备，并把设备回调转发给界面的 handler 或以广播发出
 */
public class RLVoiceHelper implements CCPCall.InitListener,
		DeviceListener, OnVoIPListener,OnIMListener,OnInterphoneListener,OnChatroomListener {
	/**
	 * Created lazily by getInstance and set back to null by release, so the next getInstance
	 * builds a fresh helper.
	 */
	private static RLVoiceHelper sInstance;

	public static final String TAG = LogUtil.getLogUtilsTag(RLVoiceHelper.class);

	/**
	 * The application instance from getInstance. It is used for broadcasts, toasts and the
	 * incoming-call PendingIntent, and it is null after release.
	 */
	private Context context;

	/**
	 * Set only by createDevice, so it stays null until the SDK init callback succeeds, and again
	 * after release. getDevice and isCanCall read it.
	 */
	private Device device;

	public static final int SDK_NOTIFICATION = 0x63;

	/**
	 * Message.what codes that sendTarget posts to the UI handler. The handler tells events apart
	 * only by this value, so each code must stay distinct. The declaration order does not follow
	 * the numeric order (for example 0x2011 comes after 0x2014).
	 */
	public static final int WHAT_ON_DISCONNECT = 0x2002;

	public static final int WHAT_ON_CALL_ALERTING = 0x2003;
	public static final int WHAT_ON_CALL_ANSWERED = 0x2004;
	public static final int WHAT_ON_CALL_PAUSED = 0x2005;
	public static final int WHAT_ON_CALL_PAUSED_REMOTE = 0x2006;
	public static final int WHAT_ON_CALL_RELEASED = 0x2007;
	public static final int WHAT_ON_CALL_PROCEEDING = 0x2008;
	public static final int WHAT_ON_CALL_TRANSFERED = 0x2009;
	/** 外呼失败 */
	public static final int WHAT_ON_CALL_MAKECALL_FAILED = 0x2010;
	public static final int WHAT_ON_CALL_BACKING = 0x2013;
	public static final int WHAT_ON_RECEIVE_SYSTEM_EVENTS = 0x2014;
	/** 文本消息 */
	public static final int WHAT_ON_TEXT_MESSAGE_RECEIVED = 0x2011;
	/** 上报状态消息 */
	public static final int WHAT_ON_TEXT_REPORT_RECEIVED = 0x2012;
	/** 新的声音 */
	public static final int WHAT_ON_NEW_VOICE = 0x2015;
	/**
	 * 声音返回值
	 */
	public static final int WHAT_ON_AMPLITUDE = 0x2016;
	/**
	 * 录音超时
	 */
	public static final int WHAT_ON_RECODE_TIMEOUT = 0x2017;
	/**
	 * 上传录音文件的结果
	 */
	public static final int WHAT_ON_UPLOAD_VOICE_RES = 0x2018;
	/** 播放结束 */
	public static final int WHAT_ON_PLAY_VOICE_FINSHING = 0x2019;
	/** 对讲的固定标示 */
	public static final int WHAT_ON_INTERPHONE = 0x201A;
	/** 对讲控麦 */
	public static final int WHAT_ON_CONTROL_MIC = 0x201B;
	/** 对讲人员返回 */
	public static final int WHAT_ON_INTERPHONE_MEMBERS = 0x201D;
	/** 对讲消息返回 */
	public static final int WHAT_ON_INTERPHONE_SIP_MESSAGE = 0x201E;
	/** 释放对讲控麦 */
	public static final int WHAT_ON_RELEASE_MIC = 0x201C;
	public static final int WHAT_ON_DIMISS_DIALOG = 0x201F;
	/** 申请权限播放*/
	public static final int WHAT_ON_REQUEST_MIC_CONTROL = 0x2020;
	/** 取消控麦*/
	public static final int WHAT_ON_RELESE_MIC_CONTROL = 0x2021;
	/** media音频播放 */
	public static final int WHAT_ON_PLAY_MUSIC = 0x2022;
	/** media音频停止 */
	public static final int WHAT_ON_STOP_MUSIC = 0x2023;
	/** 无回音认证*/
	public static final int WHAT_ON_VERIFY_CODE_SUCCESS = 0x2024;
	/** 无回音认证失败*/
	public static final int WHAT_ON_VERIFY_CODE_FAILED = 0x2025;
	/** 聊天室返回信息*/
	public static final int WHAT_ON_CHATROOM_SIP_MESSAGE = 0x2026; 
	/** 聊天室返回信息*/
	public static final int WHAT_ON_CHATROOM_MEMBERS = 0x2027; 
	/** 聊天室返回信息*/
	public static final int WHAT_ON_CHATROOM_LIST = 0x2028; 
	/** 聊天室创建返回信息*/
	public static final int WHAT_ON_CHATROOM = 0x2029; 
	/** 聊天室邀请返回信息*/
	public static final int WHAT_ON_CHATROOM_INVITE = 0x202A; 
	/** 更新增加聊天室动画显示*/
	public static final int WHAT_ON_CNETER_ANIM = 0x202C;
	/** 更新增加聊天室话筒显示*/
	public static final int WHAT_ON_MIKE_ANIM = 0x202B;
	/** 更新增验证码*/
	public static final int WHAT_ON_VERIFY_CODE = 0x202D;
	public static final int WHAT_ON_CHATROOMING = 0x202E; 
	/** 聊天室踢出成员*/
	public static final int WHAT_ON_CHATROOM_KICKMEMBER = 0x202F; 
	/** 设置聊天室成员禁言状态*/
	public static final int WHAT_ON_SET_CHATROOM_MEMBER_FORBID = 0x2030; 
	
	/** 发送彩信返回状态*/
	public static final int WHAT_ON_SEND_MEDIAMSG_RES = 0x2033; 
	/** 新的彩信*/
	public static final int WHAT_ON_NEW_MEDIAMSG= 0x2031; 
	/** 视频分辨率变化*/
	public static final int WHAT_ON_CALLVIDEO_RATIO_CHANGED= 0x2032;
	
	public static final int ICON_LEVEL_ORANGE = 0;
	public static final int ICON_LEVEL_GREEN = 1;
	public static final int ICON_LEVEL_RED = 2;
	public static final int ICON_LEVEL_BLACK = 3;

	/**
	 * The UI target for sendTarget. While it is null, each forwarded callback waits up to 3.5 s
	 * and is then dropped.
	 */
	private Handler handler;
	
	/**
	 * Replaces any previous handler, so only the most recently set one receives messages. Setting
	 * null makes later callbacks wait and then drop.
	 */
	public synchronized void setHandler(Handler handler) {
		this.handler = handler;
		LogUtil.w("SDK_DEVICE", "[setHandler] BaseActivity handler was set.");
	}

	/**
	 * Uses the application context so the helper outlives any Activity. An instance built after
	 * release has a null device until registerCCP triggers init again.
	 */
	public static RLVoiceHelper getInstance() {
		if (sInstance == null) {
			sInstance = new RLVoiceHelper(CASApplication.getInstance());
		}
		return sInstance;
	}

	/**
	 * The one-argument constructor passes null here, so the instance returned by getInstance has a
	 * null mCallback.
	 */
	private RLVoiceHelper(Context context, RegistCallBack rcb) {
		this.context = context;
		this.mCallback = rcb;
	}

	private RLVoiceHelper(Context context) {
		this(context, null);
	}

	/**
	 * Starts asynchronous SDK init with this helper as the InitListener. The outcome arrives later
	 * in onInitialized or onError, and getDevice returns null until then.
	 */
	public void registerCCP() {
		CCPCall.init(context, this);
		LogUtil.w("CASTelephone." + RLVoiceHelper.class.getSimpleName(),
				"[VoiceHelper] CCPCallService init");
	}

	// start time of sendTarget's wait for a handler.

	long sendStartTime = 0;

	/**
	 * createDevice catches every exception from its credential and device steps itself. Only a
	 * failure before its inner try, such as in setTraceFlag, reaches onError here.
	 */
	@Override
	public void onInitialized() {
		try {
			createDevice();
		} catch (Exception e) {
			e.printStackTrace();
			onError(e);
		}
	}

	private void createDevice() throws Exception {

		// Native tracing is switched off before any device is created.
		NativeInterface.setTraceFlag(false);

		LogUtil.w("SDK_DEVICE",
				"[onInitialized] thread name: " + Thread.currentThread().getName());

		try {
			ClientAuthInfo clientInfo = Global.clientInfo();
			// Missing or erroneous client info is only logged, and execution continues to the
			// parameter map.
			if (clientInfo == null || clientInfo.checkError()) {
				Log4Util.e("SDK_DEVICE",
						"[onInitialized] voip account null, sqlite can't query data.");
			}
			// The private-cloud setting is applied only when client info exists, and before the
			// device is created.
			if (clientInfo != null) {
				Device.setPrivateCloud(CASApplication.getInstance().getPrivateCloud(),
						clientInfo.getRestIP(), false);
			}

			// Connection parameters for CCPCall.createDevice: REST host and port, account and
			// sub-account credentials from the client info, plus the user agent.
			Map<String, String> params = new HashMap<String, String>();
			params.put("ccp_key_ip", clientInfo.getRestIP());
			params.put("ccp_key_port", clientInfo.getRestPort());
			params.put("ccp_key_sid", clientInfo.getVoipAccount());
			params.put("ccp_key_pwd", clientInfo.getVoipPasswd());
			params.put("ccp_key_subid", clientInfo.getSubAccount());
			params.put("ccp_key_subpwd", clientInfo.getSubToken());
			params.put("ccp_key_useragent", Global.getUser_Agent());

			this.device = CCPCall.createDevice(this, params);

			// Incoming calls are reported through a broadcast PendingIntent with the
			// receive-call-in action. With request code 0 and FLAG_UPDATE_CURRENT, a repeated
			// createDevice yields the same PendingIntent with updated extras.
			Intent intent = new Intent();
			intent.setAction("com.brinofen.rentarix.action_receive_call_in");
		    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			device.setIncomingIntent(pendingIntent);
			device.setSelfPhoneNumber (Global.clientInfo().getUserid());
			// Registers this helper for all four callback families on the new device, so later SDK
			// events land in the methods below.
			this.device.setOnVoIPListener(this);
			this.device.setOnIMListener(this);
			this.device.setOnChatroomListener(this);
			this.device.setOnInterphoneListener(this);
			LogUtil.i("SDK_DEVICE", "[onInitialized] sdk init finished.");
		} catch (Exception e) {
			// Errors here are only logged. onError is not called, and device keeps whatever value
			// was assigned before the failure.
			LogUtil.e("SDK_DEVICE", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Shuts the SDK down, marks the client offline and broadcasts the disconnect intent so the UI
	 * can prompt a new login. The device field itself is not cleared.
	 */
	@Override
	public void onError(Exception paramException) {
		LogUtil.e("SDK_DEVICE", "[onError] " + paramException.getMessage());

		CCPCall.shutdown();// 注销device

		// 发送广播 通知界面去登陆
		CCPAppManager.setClientOnline(false);
		context.sendBroadcast(new Intent(
				"com.brinofen.rentarix.intent.CASIntent.INTENT_DISCONNECT_CCP"));

	}

	/**
	 * Returns null before init succeeds and after release.
	 */
	public Device getDevice() {
		return this.device;
	}

	/**
	 * Blocks the calling SDK thread while the handler is null, polling every 80 ms for up to 3500
	 * ms, which is about 44 sleeps. Each call overwrites the shared sendStartTime. Interrupts are
	 * swallowed, so the wait continues. Message.obtain binds the message to the current handler,
	 * so sendToTarget delivers it on that handler's thread.
	 */
	private void sendTarget(int what, Object obj) {
		sendStartTime = System.currentTimeMillis();
		while (handler == null && (System.currentTimeMillis() - sendStartTime) < 3500) {
			try {
				Thread.sleep(80);
			} catch (InterruptedException e) {
			}
		}
		// After the full wait with no handler, the event is dropped; nothing is queued for a
		// handler set later.
		if (handler == null) {
			LogUtil.w("SDK_DEVICE", "[RLVoiceHelper] handler is null, activity maybe destory, wait...");
			return;
		}
		Message msg = Message.obtain(this.handler);
		msg.what = what;
		msg.obj = obj;
		msg.sendToTarget();
	}

	/**
	 * Derives the online flag from the device state, broadcasts the connect intent, then
	 * initializes the enterprise config.
	 */
	@Override
	public void onConnected() {
		CCPAppManager.setClientOnline(getDevice().isOnline() == Device.State.ONLINE);
		context.sendBroadcast(new Intent(
				"com.brinofen.rentarix.intent.CASIntent.INTENT_CONNECT_CCP"));

		EnterpriseConfig.getInstance().init();
	}

	/**
	 * On any disconnect, the online flag is recomputed (false when the device is null) and the
	 * disconnect intent is broadcast.
	 */
	@Override
	public void onDisconnect(DeviceListener.Reason error) {
		LogUtil.e("SDK_DEVICE", "[onError] " + error.getValue());

		// A kick-off triggers logout and a dedicated kick-off broadcast, sent before the general
		// disconnect broadcast.
		if (error == DeviceListener.Reason.KICKEDOFF) {
			// 账号在异地登陆（被异地踢出）时注销并发送广播
			CCPAppManager.doSwitchLogout(context);
			Intent intent = new Intent("com.brinofen.rentarix.intent.CASIntent.INTETN_INTETN_KICKOFF");
			CASApplication.getInstance().sendBroadcast(intent);
		}

		// 发送广播 通知界面去登陆
		CCPAppManager.setClientOnline(getDevice() != null && getDevice().isOnline() == Device.State.ONLINE);
		CASApplication.getInstance().sendBroadcast(new Intent(
				"com.brinofen.rentarix.intent.CASIntent.INTENT_DISCONNECT_CCP"));
	}

	/**
	 * 呼叫请求成功回调
	 */
	@Override
	public void onCallAlerting(String callid) {
		// The simple call-state callbacks forward the call id String directly as msg.obj.
		// Callbacks with extra data wrap it in a Bundle instead.
		sendTarget(WHAT_ON_CALL_ALERTING, callid);
	}

	/**
	 * 由被叫到主叫接听
	 */
	@Override
	public void onCallAnswered(String callid) {
		sendTarget(WHAT_ON_CALL_ANSWERED, callid);

	}

	/**
	 * 呼叫处理中回调
	 */

	@Override
	public void onCallProceeding(String callid) {
		sendTarget(WHAT_ON_CALL_PROCEEDING, callid);
	}

	/**
	 * 该呼叫主动呼出或者被呼入之后，对用户暂停回调
	 */

	@Override
	public void onCallPaused(String callid) {
		sendTarget(WHAT_ON_CALL_PAUSED, callid);

	}

	/**
	 * 该事件表示远端暂停
	 */

	@Override
	public void onCallPausedByRemote(String callid) {
		sendTarget(WHAT_ON_CALL_PAUSED_REMOTE, callid);

	}

	/**
	 * 该事件表示一个呼叫已释放 包括主动呼出 主动呼入
	 */

	@Override
	public void onCallReleased(String callid) {
		sendTarget(WHAT_ON_CALL_RELEASED, callid);
	}

	/**
	 * 该事件表示一个转移已经被成功
	 */

	@Override
	public void onCallTransfered(String callid, String destination) {
		// The handler must read these same key strings to get the call id and the transfer
		// destination.
		Bundle b = new Bundle();
		b.putString("com.ccp.phone.callid", callid);
		b.putString("com.ccp.phone.destionation", destination);
		sendTarget(WHAT_ON_CALL_TRANSFERED, b);

	}

	/**
	 * 该事件表示一个呼叫呼出失败
	 */
	@Override
	public void onMakeCallFailed(String callid, Reason reason) {
		// The failure reason is stored as a Serializable under the reason key, next to the call
		// id.
		Bundle b = new Bundle();
		b.putString("com.ccp.phone.callid", callid);
		b.putSerializable("com.ccp.phone.reason", reason);
		sendTarget(WHAT_ON_CALL_MAKECALL_FAILED, b);
	}

	/**
	 * 回拨回调
	 */

	@Override
	public void onCallback(int reason, String src, String dest) {
	}

	/**
	 * 释放
	 */
	public void release() {
		// After release, any forwarded callback waits the full 3.5 s and is dropped. The next
		// getInstance creates a new helper with a null device.
		this.context = null;
		this.device = null;
		handler = null;
		sInstance = null;
	}

	@Override
	public void onCallMediaUpdateRequest(String callid, int callType) {
	}

	@Override
	public void onCallMediaUpdateResponse(String callid, int callType) {
	}

	@Override
	public void onCallVideoRatioChanged(String callid, String resolution) {
		// Only this String-resolution overload reaches the handler. The width/height overload
		// below sends nothing.
		Bundle b = new Bundle();
		b.putString("com.ccp.phone.callid", callid);
		b.putString("resolution", resolution);
		sendTarget(WHAT_ON_CALLVIDEO_RATIO_CHANGED, b);
	}

	@Override
	public void onCallMediaInitFailed(String callid,int reason) {
		
		
	}

	/**
	 * Stays null for the singleton, since getInstance uses the one-argument constructor.
	 */
	public RegistCallBack mCallback;

	public interface RegistCallBack {
		public void onRegistResult(int status, String unitId);
	}

	/** 检查是否可以呼出：设备已创建，并且已经没有激活的Call时允许呼出
	 */
	public boolean isCanCall() {
		// True only when a device exists and its current call id is null or empty.
		return device != null && TextUtils.isEmpty(device.getCurrentCall());
	}

	/**
	 * 监听onReceiveEvents 事件，SYSCallComing（系统来电）时通知界面
	 */
	@Override
	public void onReceiveEvents(DeviceListener.CCPEvents event) {
		LogUtil.d(TAG, "Receive CCP events , " + event);
		// Only SYSCallComing is forwarded, with an empty Bundle. Every other event is just logged.
		if (event == DeviceListener.CCPEvents.SYSCallComing) {
			Bundle b = new Bundle();
			sendTarget(WHAT_ON_RECEIVE_SYSTEM_EVENTS, b);
		}
	}

	@Override
	public void onFirewallPolicyEnabled() {
		
		
		
	}

	@Override
	public void onConfirmIntanceMessage(CloopenReason reason) {

	}

	/**
	 * Handles the download result for a received attachment: toast on error, update the database,
	 * confirm receipt to the SDK, broadcast, then notify or vibrate.
	 */
	@Override
	public void onDownloadAttached(CloopenReason reason, String fileName) {
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class), "[onDownloadAttachmentFiles ]  reason "
				+ reason.getReasonCode() + " , fileName= " + fileName);
		// The toast comes first, so the user sees errors even when no cached media data exists.
		showToastMessage(reason);
		// The message detail is looked up in the app-wide media cache by file name. A null result
		// skips all database work on success.
		IMessageDetail rMediaInfo =(IMessageDetail) CASApplication.getInstance().getMediaData(
				fileName);
		try {
			if (!reason.isError()) {
				if (rMediaInfo != null) {
					String[] msgid = new String[] { rMediaInfo.getMessageId() };
					// Type 3 gets a duration computed from the downloaded file. Type 4 stores
					// thumbnail info and records the thumbnail's pixel size.
					if (rMediaInfo.getMessageType() == 3) {
						int time = TextUtil
								.calculateVoiceTime(rMediaInfo.getFileLocalPath());
						rMediaInfo.setDuration(time);
					} else if (rMediaInfo.getMessageType() == 4) {
						ImgInfo thumbImgInfo = ImgInfoStorage.getInstance()
								.getThumbImgInfo(rMediaInfo.getMessageId(),
										rMediaInfo.getFileLocalPath());
						ImgInfoStorage.getInstance().insertImageInfo(thumbImgInfo);
						BitmapFactory.Options options = BitmapUtil.getBitmapOptions(FileOperation
								.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE,
										thumbImgInfo.getThumbImgPath()));
						IMessageDetail.ImageOptions imageOptions = new IMessageDetail.ImageOptions(options.outWidth,
								options.outHeight);
						SQLiteManager
								.getInstance()
								.updateIMessageThumbPath(
										rMediaInfo.getMessageId(),
										"THUMBNAIL://"
												+ rMediaInfo.getMessageId(), imageOptions);
					}
					// Marks the message with status 1 and its duration, then confirms it to the
					// SDK as a one-element id array.
					SQLiteManager.getInstance().setIMessageSendStatus(
							rMediaInfo.getMessageId(),
							1, rMediaInfo.getDuration());
					getDevice().confirmIntanceMessage(msgid);
					// A thread id of zero or less is resolved from the contact, so the broadcast
					// carries a usable session id.
					if(rMediaInfo.getThreadId() <= 0){
						long threadId = SQLiteManager.getInstance().querySessionIdForByContactId(rMediaInfo.getContactId());
						rMediaInfo.setThreadId(threadId);
					}
					// 写入数据广播
					Intent intent = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_RECIVE");
					intent.putExtra("thread_id", rMediaInfo.getThreadId());
					intent.putExtra("recipients", rMediaInfo.getContactId());
					intent.putExtra("msg_id", rMediaInfo.getMessageId());
					context.sendBroadcast(intent);
					// 发送通知和震动
					if (IMessageHelper.checkNeedNotification(rMediaInfo.getContactId())) {
		
						// Picks the notification title. A non-group contact uses its display name,
						// falling back to the id. A group contact uses the display name of the
						// sender's mobile number, falling back to the number, or keeps the contact
						// id when there is no number.
						String contactDisplayName = rMediaInfo.getContactId();
						if (!TextUtil.isGroupContact(rMediaInfo.getContactId())) {
							contactDisplayName = Global.getContactDisplayName(rMediaInfo.getContactId());
							if (TextUtils.isEmpty(contactDisplayName)) {
								contactDisplayName = rMediaInfo.getContactId();
							}
						} else {
							if (!TextUtils.isEmpty(rMediaInfo.getMobileNum())) {
								contactDisplayName = Global.getDisplayName(rMediaInfo
										.getMobileNum());
								if (TextUtils.isEmpty(contactDisplayName)) {
									contactDisplayName = rMediaInfo.getMobileNum();
								}
							}
						}
						// The previous notification is cancelled first so only one shows. Nothing
						// is shown when the global new-message flag is off.
						if (Global.getNewMessageNotifyFlags()) {
							CCPNotificationManager.getInstance().forceCancelNotification();
							CCPNotificationManager.getInstance()
									.showCustomNewMessageNotification(context,
											rMediaInfo.getMessageBody(), contactDisplayName, rMediaInfo.getMessageType());
						}
					}
					else{
						// Runs when checkNeedNotification returns false: the device vibrates
						// instead of showing a notification.
						CCPVibrateUtil.getInstace().doVibrate();
					}
				}
			} else {
				// For error codes 170016 and 170017 the stored message is deleted. With no cached
				// detail the method returns early, and the cache entry stays.
				if (reason.getReasonCode() == 170016
						|| reason.getReasonCode() == 170017) {
					if (rMediaInfo == null) {
						return;
					}
					SQLiteManager.getInstance()
							.deleteIMessage(rMediaInfo.getMessageId());
				}
			}
			// Reached on success and on other error codes. An exception thrown earlier skips this
			// removal.
			CASApplication.getInstance().removeMediaData(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onFinishedPlaying() {
		

	}

	/**
	 * Dispatches by runtime type. Text, attached and cooper messages go to IMessageHelper with
	 * this helper. The seven group-management types go to GroupMessageHelper with the context. Any
	 * other type is ignored, and exceptions are printed and swallowed.
	 */
	@Override
	public void onReceiveInstanceMessage(InstanceMsg messgae) {
		if (messgae != null) {
			LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),
					messgae.getClass().getName());
			if (messgae != null) {
				try {

					if ((messgae instanceof IMAttachedMsg)
							|| (messgae instanceof IMTextMsg)
							|| (messgae instanceof IMCooperMsg)) {
						// Cooper messages and attached messages have separate handlers, chosen by
						// the instanceof check below.
						if (((messgae instanceof IMAttachedMsg) || (messgae instanceof IMCooperMsg))) {
							if(messgae instanceof IMCooperMsg){
								IMessageHelper.handleIMCooperMsg(this,
										(IMCooperMsg) messgae);
							}else{
								IMessageHelper.handleIMAttachedMsg(this,
										(IMAttachedMsg) messgae);
							}
						} else if (messgae instanceof IMTextMsg) {
							IMessageHelper.handleIMTextMsg(this, (IMTextMsg) messgae);

						}
						
						
					} else if (messgae instanceof IMInviterMsg) {
						GroupMessageHelper.getInstance().handlerIMInviterMsg(
								context, (IMInviterMsg) messgae);
					} else if (messgae instanceof IMJoinGroupMsg) {
						GroupMessageHelper.getInstance().handlerIMJoinGroupMsg(
								context, (IMJoinGroupMsg) messgae);
					} else if (messgae instanceof IMProposerMsg) {
						GroupMessageHelper.getInstance().handlerIMProposerMsg(
								context, (IMProposerMsg) messgae);
					} else if (messgae instanceof IMRemoveMemeberMsg) {
						GroupMessageHelper.getInstance()
								.handlerIMRemoveMemeberMsg(context,
										(IMRemoveMemeberMsg) messgae);
					} else if (messgae instanceof IMReplyJoinGroupMsg) {
						GroupMessageHelper.getInstance()
								.handlerIMReplyJoinGroupMsg(context,
										(IMReplyJoinGroupMsg) messgae);
					} else if (messgae instanceof IMDismissGroupMsg) {
						GroupMessageHelper.getInstance().handlerIMDismissGroupMsg(
								context, (IMDismissGroupMsg) messgae);
					} else if (messgae instanceof IMQuitGroupMsg) {
						GroupMessageHelper.getInstance().handlerIMQuitGroupMsg(
								context, (IMQuitGroupMsg) messgae);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Amplitude is sent under its own key for the UI to read.
	 */
	@Override
	public void onRecordingAmplitude(double amplitude) {
		Bundle b = new Bundle();
		b.putDouble("com.ccp.phone.amplitude", amplitude);
		sendTarget(WHAT_ON_AMPLITUDE, b);
	}

	/**
	 * The recording duration is sent under the key "mills".
	 */
	@Override
	public void onRecordingTimeOut(long duration) {
		Bundle b = new Bundle();
		b.putLong("mills", duration);
		sendTarget(WHAT_ON_RECODE_TIMEOUT, b);
	}

	/**
	 * Updates the stored send status of the message, then always forwards the reason code and
	 * message to the handler when the message is non-null.
	 */
	@Override
	public void onSendInstanceMessage(CloopenReason reason, InstanceMsg messgae) {
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),
				"[onSendInstanceMessage ] on send Instance Message that reason .. "
						+ reason.getReasonCode());
		showToastMessage(reason);
		if (messgae != null) {
			try {
				// Status mapping: success gives 1; code 230007 (send cancelled, per its comment)
				// leaves -1, so nothing is written; any other error gives 0. For example, a
				// cancelled send updates no row but still reaches the UI with code 230007.
				int smsSendStatus = -1;
					if (!reason.isError()) {
						smsSendStatus = 1;
					} else {
						// 发送被取消时不更新状态
						if (reason.getReasonCode() == 230007) {
						} else {
							smsSendStatus = 0;
						}
					}
					if (smsSendStatus != -1) {
						String messageId = null;
						// Attached messages also have their attachment state set to 4 before the
						// send status is written.
						if(messgae instanceof IMTextMsg){
							messageId = ((IMTextMsg) messgae).getMsgId();
						}else if(messgae instanceof IMAttachedMsg){
							IMAttachedMsg msg = (IMAttachedMsg)messgae;
							messageId = ((IMAttachedMsg) messgae).getMsgId();
							SQLiteManager.getInstance().updateAttachState(messageId, 4);
						}
						SQLiteManager.getInstance().setIMessageSendStatus(messageId,
								smsSendStatus);
				} 
			} catch (Exception e) {
			}
			// Sent even if the database update threw, because that exception is caught silently
			// above.
			Bundle b = new Bundle();
			b.putInt("com.ccp.phone.reason", reason.getReasonCode());
			b.putSerializable("com.ccp.phone.mediamsg", messgae);
			sendTarget(WHAT_ON_SEND_MEDIAMSG_RES, b);
		}
	}
	
	
	
	
    /**
     * Shows nothing when the reason is null or is a success. Codes 170016 and 170017 are
     * deliberately silent. Codes without a branch go to ErrorMessage.getErrorMessage. Duration 0
     * is Toast.LENGTH_SHORT.
     */
    public void showToastMessage(CloopenReason reason){
    	if(reason != null && reason.isError()){
    		if (reason.getReasonCode() == 230007) {// 语音发送被取消
    			Toast.makeText(context, "语音发送被取消", 0).show();
			}else if(reason.getReasonCode() == 108037 || reason.getReasonCode() == 108032){//正在讲话
				Toast.makeText(context, "当前有用户正在讲话", 0).show();
			}else if(reason.getReasonCode() == 170017 || reason.getReasonCode() == 170016){
			}else{
				ErrorMessage.getErrorMessage(reason);
			}
    		
    	}
    }

	/**
	 * Forwards the reason code and current speaker. The toast appears only on error.
	 */
	@Override
	public void onControlMicState(CloopenReason reason, String speaker) {
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onControlMicState ] control mic return  , reason "
				+ reason.getReasonCode() + " , and speaker " + speaker);
		showToastMessage(reason);
		Bundle b = new Bundle();
		b.putInt("com.ccp.phone.reason", reason.getReasonCode());
		b.putString("com.ccp.phone.interphone.speaker", speaker);
		sendTarget(WHAT_ON_CONTROL_MIC, b);
	}

	@Override
	public void onInterphoneMembers(CloopenReason reason,List<InterphoneMember> member) {
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onInterphoneMembers ] on inter phone members that .. " + member);
		showToastMessage(reason);
		Bundle b = new Bundle();
		b.putInt("com.ccp.phone.reason", reason.getReasonCode());
		// putSerializable needs a Serializable, hence the ArrayList cast. The member list passed
		// in has to be one.
		b.putSerializable("com.ccp.phone.interphone.members", (ArrayList<InterphoneMember>) member);
		sendTarget(WHAT_ON_INTERPHONE_MEMBERS, b);
	}

	/**
	 * On success a new conference number is recorded and broadcast once. For example, a confNo
	 * already in interphoneIds causes no broadcast, but the handler still gets the state message.
	 * On failure the matching capability record is deleted when confNo is non-empty.
	 */
	@Override
	public void onInterphoneState(CloopenReason reason, String confNo) {
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onInterphoneState ] oninter phone state  , reason  "
				+ reason.getReasonCode() + " , and confNo " + confNo);
		/**成功时记录新的对讲并广播，失败时删除对应的对讲记录**/
		if(!reason.isError()){
			if(CASApplication.interphoneIds == null || CASApplication.interphoneIds.indexOf(confNo) < 0){
				// When interphoneIds is null the id cannot be recorded, but the broadcast still
				// goes out.
				if (CASApplication.interphoneIds != null) {
					CASApplication.interphoneIds.add(confNo);
				}
				Intent intent  = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_RECIVE_INTER_PHONE");
				context.sendBroadcast(intent);
			}
		}else{
			showToastMessage(reason);
			if(!TextUtils.isEmpty(confNo)){
				DeptEmploSQlManager.getInstance().deleteCapability(confNo);
			}
		}
		Bundle b = new Bundle();
		b.putInt("com.ccp.phone.reason", reason.getReasonCode());
		b.putString("com.ccp.phone.interphone.confNo", confNo);
		sendTarget(WHAT_ON_INTERPHONE, b);
	}

	/**
	 * An over message sets the stored capability to 2 and broadcasts the over intent. An invite
	 * message inserts a new interphone record and broadcasts the receive intent. Every message,
	 * including other types, is then forwarded to the handler.
	 */
	@Override
	public void onReceiveInterphoneMsg(InterphoneMsg body) {
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onReceiveInterphoneMsg ] Receive inter phone message  , id :"+ body.interphoneId);
		if(body instanceof InterphoneOverMsg){
			DeptEmploSQlManager.getInstance().updatetCapability(body.interphoneId, 2);
			Intent intent  = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_OVER_INTER_PHONE");
			context.sendBroadcast(intent);
		}
		else if(body instanceof InterphoneInviteMsg){
			Interphone newInviteInterphone = IMessageDetailFactory.newInviteInterphone((InterphoneInviteMsg)body);
			DeptEmploSQlManager.getInstance().insertCapability(newInviteInterphone);
			Intent intent  = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_RECIVE_INTER_PHONE");
			context.sendBroadcast(intent);
		}
		Bundle b = new Bundle();
		b.putSerializable("com.ccp.phone.interphone.interphoneMsg", body);
		sendTarget(WHAT_ON_INTERPHONE_SIP_MESSAGE, b);
	}

	/**
	 * Forwards only the reason code. The toast appears only on error.
	 */
	@Override
	public void onReleaseMicState(CloopenReason reason) {
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onReleaseMicState ] on release mic return reason  .. " + reason.getReasonCode());
		showToastMessage(reason);
		Bundle b = new Bundle();
		b.putInt("com.ccp.phone.reason", reason.getReasonCode());
		sendTarget(WHAT_ON_RELEASE_MIC, b);
	}
	/**
	 * Sends no handler message, only a broadcast. The member argument goes out as the roomNo
	 * extra.
	 */
	@Override
	public void onChatroomDismiss(CloopenReason reason, String member) {
		Intent intent  = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_CHAT_ROOM_DISMISS");
		showToastMessage(reason);
		intent.putExtra("roomNo", member);
		context.sendBroadcast(intent);
	}

	@Override
	public void onChatroomInviteMembers(CloopenReason reason, String confNo) {
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onChatRoomInvite ] reason " + reason
				+ " , confNo " + confNo);
		showToastMessage(reason);
		Bundle b = new Bundle();
		b.putInt("com.ccp.phone.reason", reason.getReasonCode());
		b.putString("com.ccp.phone.interphone.confNo", confNo);
		// The same Bundle goes to the handler and into the broadcast extras, so both receivers
		// read identical keys.
		sendTarget(WHAT_ON_CHATROOM_INVITE, b);
		Intent intent  = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_CHAT_ROOM_INVITE");
		intent.putExtras(b);
		context.sendBroadcast(intent);
	}

	/**
	 * Uses the same ArrayList cast as the interphone member list, for putSerializable.
	 */
	@Override
	public void onChatroomMembers(CloopenReason reason,List<ChatroomMember> member) {
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onChatRoomMembers ] on Chat Room  members that .. " + member);
		showToastMessage(reason);
		Bundle b = new Bundle();
		b.putInt("com.ccp.phone.reason", reason.getReasonCode());
		b.putSerializable("com.ccp.phone.chatroom.members", (ArrayList<ChatroomMember>) member);
		sendTarget(WHAT_ON_CHATROOM_MEMBERS, b);
	}
	
	/**
	 * The removed member is sent under "kick_member".
	 */
	@Override
	public void onChatroomRemoveMember(CloopenReason reason,String member) {
		showToastMessage(reason);
		Bundle b = new Bundle();
		b.putInt("com.ccp.phone.reason", reason.getReasonCode());
		b.putString("kick_member", member);
		sendTarget(WHAT_ON_CHATROOM_KICKMEMBER, b);
	}

	/**
	 * Uses the interphone confNo key for the chatroom number too.
	 */
	@Override
	public void onChatroomState(CloopenReason reason, String confNo) {
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onChatRoomState ] reason " + reason
				+ " , confNo " + confNo);
		showToastMessage(reason);
		Bundle b = new Bundle();
		b.putInt("com.ccp.phone.reason", reason.getReasonCode());
		b.putString("com.ccp.phone.interphone.confNo", confNo);
		sendTarget(WHAT_ON_CHATROOM, b);
	}

	/**
	 * The chatroom list is cast to ArrayList for putSerializable.
	 */
	@Override
	public void onChatrooms(CloopenReason reason, List<Chatroom> chatRoomList) {

		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onChatrooms ] on Chat Room  chatrooms that .. " + chatRoomList);
		showToastMessage(reason);
		Bundle b = new Bundle();
		b.putInt("com.ccp.phone.reason", reason.getReasonCode());
		b.putSerializable("com.ccp.phone.chatroom.chatroomList", (ArrayList<Chatroom>) chatRoomList);
		sendTarget(WHAT_ON_CHATROOM_LIST, b);
		
	}

	/**
	 * Forwards the whole message as a Serializable. No database or broadcast side effect.
	 */
	@Override
	public void onReceiveChatroomMsg(ChatroomMsg msg) {
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onReceiveChatRoomMsg ] Receive Chat Room message  , id :"+ msg.getRoomNo());
		Bundle b = new Bundle();
		b.putSerializable("com.ccp.phone.chatroom.chatroomMsg", msg);
		sendTarget(WHAT_ON_CHATROOM_SIP_MESSAGE, b);
	}

	@Override
	public void onTransferStateSucceed(String callid, boolean result) {
		
	}
	/**
	 * 设置成员发言权限
	 */
	@Override
	public void onSetMemberSpeakOpt(CloopenReason reason, String member) {
		// Reuses the interphone speaker key for the member whose speaking permission changed.
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class),"[onSetMemberSpeakOpt ] reason " + reason
				+ " , member " + member);
		showToastMessage(reason);
		Bundle b = new Bundle();
		b.putInt("com.ccp.phone.reason", reason.getReasonCode());
		b.putString("com.ccp.phone.interphone.speaker", member);
		sendTarget(WHAT_ON_SET_CHATROOM_MEMBER_FORBID, b);
		
	}
	
	@Override
	public void onCallMediaInitFailed(String callId, Device.CallType callType) {
		
	}

	@Override
	public void onCallVideoRatioChanged(String callId, int width, int height) {
		
	}

	@Override
	public void onSwitchCallMediaTypeRequest(String callId, Device.CallType callType) {
		
	}

	@Override
	public void onSwitchCallMediaTypeResponse(String callId, Device.CallType callType) {
		
	}

	@Override
	public void onDtmfReceived(String callId, char dtmf) {
		
	}
	

}
