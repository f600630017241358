/*
 * Static helper hub for the app. It holds the application Context and package name that setContext
 * records, a few global flags and a one-shot key/value map. Most methods turn UI requests into
 * Intents that open the app's screens, the system SMS and contacts editors, or the background core
 * service, and all chatroom and talk-room entry points end in doChatroomAction or
 * doTalkRoomAction. setContext should run first: getVersion, getVersionCode and the broadcast in
 * getSystemMsg read mContext, and it replaces the default pkgName that the class-name builders
 * use. Session teardown goes through doSwitchLogout, and getSystemMsg pulls system notices over
 * HTTP, stores them in SQLite and broadcasts when new ones arrive.
 */
package com.brinofen.rentarix.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.CallDetailsUI;
import com.brinofen.rentarix.consult.activity.MyDoctorDetail;
import com.brinofen.rentarix.consult.activity.NewMessageActivity;
import com.brinofen.rentarix.consult.activity.PatientPageActivity;
import com.brinofen.rentarix.consult.bean.Doctor;
import com.brinofen.rentarix.consult.bean.HelpersNotice;
import com.brinofen.rentarix.consult.bean.Patient;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.bean.SysMessageList;
import com.brinofen.rentarix.consult.bean.VipNotices;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.consult.util.SharedPreManager;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.dialog.CCPAlertDialog;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.enterprise.Employee;
import com.brinofen.rentarix.model.im.IMessageDetail;
import com.brinofen.rentarix.model.im.ImageMsgInfoEntry;
import com.brinofen.rentarix.model.list.CallsListItem;
import com.brinofen.rentarix.service.HSCoreService;
import com.brinofen.rentarix.sqlite.DeptEmploSQlManager;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.base.DialogManager;
import com.brinofen.rentarix.ui.base.im.ChatFooterPanel;
import com.brinofen.rentarix.ui.chatroom.ChatroomUI;
import com.brinofen.rentarix.ui.contact.ContactDetailActivity;
import com.brinofen.rentarix.ui.enterprise.EnterpriseActivity;
import com.brinofen.rentarix.ui.enterprise.EnterpriseContactDetailActivity;
import com.brinofen.rentarix.ui.group.ApplyWithGroupPermission;
import com.brinofen.rentarix.ui.group.CreateGroupActivity;
import com.brinofen.rentarix.ui.group.GroupActivity;
import com.brinofen.rentarix.ui.group.GroupDetailActivity;
import com.brinofen.rentarix.ui.group.GroupInfoUI;
import com.brinofen.rentarix.ui.im.ChattingUI;
import com.brinofen.rentarix.ui.im.FileBrowserActivity;
import com.brinofen.rentarix.ui.im.FilePreviewActivity;
import com.brinofen.rentarix.ui.im.ImageGalleryUI;
import com.brinofen.rentarix.ui.im.SingleChatInfoUI;
import com.brinofen.rentarix.ui.im.SystemMsgActivity;
import com.brinofen.rentarix.ui.im.utils.MimeTypesTools;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.ui.setting.SendFeedBackUI;
import com.brinofen.rentarix.ui.setting.SettingUI;
import com.brinofen.rentarix.ui.setting.SettingsPersonalInfoUI;
import com.brinofen.rentarix.ui.talkroom.TalkRoomUI;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.io.File;
import java.io.InvalidClassException;
import java.util.HashMap;
import java.util.List;

/**
 * Description:工具类
 * 
 */
public class CCPAppManager {

	/**
	 * Default package name. setContext overwrites it with context.getPackageName(), and the
	 * shortcut, web view and startActivity helpers build fully qualified class names from it.
	 */
	public static String pkgName = "com.brinofen.rentarix";
	public static final String USER_DATA = "Speedtong";
	/**
	 * Handoff map shared by the whole process. putPref stores a value and getPref returns and
	 * removes it in one step, so each value can be read once; a second getPref for the same key
	 * gives null. The map is not synchronized.
	 */
	public static HashMap<String, Object> prefValues = new HashMap<String, Object>();
	/**
	 * Prefix for all application specific keys stored in a Bundle passed via an
	 * Intent. It should be used as a prefix for all extras set on an Intent to
	 * guarantee unique keys and avoid conflicts with extras from other
	 * applications.
	 */
	public static final String PREFIX = "com_brinofen_cas_";

	/**
	 * This module register to receive an Intent only if it reboots in this case
	 * it allows us the initialization of a background service safely on the
	 * proper receiver.
	 */
	public static final int FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT = 0x10000000;
	/**
	 * 重发短信的逻辑判断
	 */
	private static boolean isResendMobiles = false;
	/**
	 * Stays null until setContext runs. Until then getContext returns null and getVersion and
	 * getVersionCode fall back to their defaults.
	 */
	private static Context mContext = null;
	/**
	 * Network flag, true until setClientOnline changes it; it is read and written only through the
	 * two accessors below.
	 */
	private static boolean isClentOnline = true;

	public static String getPackageName() {
		return pkgName;
	}

	public static String getSharePreferenceName() {
		// Package name plus "_preferences", the file name Android's PreferenceManager uses for
		// default shared preferences, e.g. "com.brinofen.rentarix_preferences" for the default
		// pkgName.
		return pkgName + "_preferences";
	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * @return 客户端的网络状态
	 */
	public static boolean isClientOnline() {
		return isClentOnline;
	}

	/**
	 * 设置网络状态
	 * 
	 * @param isClientOnline
	 */
	public static void setClientOnline(boolean isClientOnline) {
		isClentOnline = isClientOnline;
	}

	/**
	 * Set context for application
	 * 
	 * @param context
	 *            the context applied to the application
	 */
	public static void setContext(Context context) {
		// Storing the context and refreshing pkgName must happen before any helper that reads
		// either value, otherwise those helpers see null or the default name.
		mContext = context;
		pkgName = context.getPackageName();
		LogUtil.d(LogUtil.getLogUtilsTag(CCPAppManager.class),
				"setup application context for package: " + pkgName);
	}

	/**
	 * 获取CAS版本名称
	 * 
	 * @return 版本名称
	 */
	public static String getVersion() {
		// Fallback returned when mContext is null or the package lookup throws
		// NameNotFoundException.
		String version = "0.0.0";
		if (mContext != null) {
			try {
				PackageInfo packageInfo = mContext.getPackageManager()
						.getPackageInfo(CCPAppManager.getPackageName(), 0);
				version = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return version;
	}

	/**
	 * 获取CAS版本代号
	 * 
	 * @return 版本代号
	 */
	public static int getVersionCode() {

		// Fallback code of 1 when there is no context or the package cannot be found.
		int code = 1;
		if (mContext != null) {
			try {
				PackageInfo packageInfo = mContext.getPackageManager()
						.getPackageInfo(CCPAppManager.getPackageName(), 0);
				code = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return code;
	}

	private static ChatFooterPanel mChatFooterPanel;

	/**
	 * Returns the shared footer panel field; the context argument is not read.
	 */
	public static ChatFooterPanel getChatFooterPanel(Context context) {
		return mChatFooterPanel;
	}

	/**
	 * 创建 LauncherUI 的快捷方式
	 * 
	 * @param context
	 */
	public static void createShortCut(final Context context) {

		// The stored flag records that the shortcut prompt was already handled. When it is true
		// the method returns at once, so the user is asked at most once while the preference keeps
		// that value.
		boolean iscreateShortCut = CCPPreferences.getSharedPreferences()
				.getBoolean(
						CCPPreferenceSettings.SETTINGS_MAIN_SHORT_CUT.getId(),
						(Boolean) CCPPreferenceSettings.SETTINGS_MAIN_SHORT_CUT
								.getDefaultValue());
		if (iscreateShortCut) {
			return;
		}

		// Skip the prompt if the launcher already lists an entry titled with the app name.
		if (hasShortcut(context)) {
			return;
		}
		// Only the positive button sends the install broadcast; the negative one does nothing.
		// Either way the flag below is saved right after showDialog returns, so declining still
		// stops future prompts.
		DialogManager.showDialog(context, R.string.app_tip,
				R.string.main_create_shortcut,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handleShortCut(context);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		// A failure while saving the flag is swallowed, and the prompt can then appear again on
		// the next call.
		try {
			CCPPreferences.savePreference(
					CCPPreferenceSettings.SETTINGS_MAIN_SHORT_CUT, true, true);
		} catch (Exception e) {
		}

	}

	static boolean hasShortcut(Context context) {
		boolean isInstallShortcut = false;
		final ContentResolver cr = context.getContentResolver();
		// Launcher settings provider. Rows are matched by title only, so any favorite whose title
		// equals the trimmed app name counts as an installed shortcut.
		final Uri CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
		// The query can return null when no such provider answers; the null checks below then
		// report false and skip closing.
		Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" }, "title=?",
				new String[] { context.getString(R.string.app_name).trim() }, null);
		// 屏幕上已存在应用程序快捷方式
		if ((c != null && c.getCount() > 0)) {
			isInstallShortcut = true;
		}
		if (c != null) {
			c.close();
		}
		return isInstallShortcut;
	}

	/**
	 * WARNING: This utils do not safe for static activity!
	 * 
	 * @param key
	 * @param obj
	 */
	public static void putPref(String key, Object obj) {
		prefValues.put(key, obj);
	}

	/**
	 * Reads and removes in one call, so use it only when the caller is the value's sole consumer.
	 */
	public static Object getPref(String key) {
		return prefValues.remove(key);
	}

	public static void removePref(String key) {
		prefValues.remove(key);
	}

	static void handleShortCut(Context context) {
		// The shortcut starts LauncherUI in the same package through MAIN/LAUNCHER, e.g. component
		// "com.brinofen.rentarix.ui.LauncherUI" when pkgName has its default value.
		Intent mainIntent = new Intent("android.intent.action.MAIN");
		mainIntent.addCategory("android.intent.category.LAUNCHER");
		mainIntent.setComponent(new ComponentName(context.getPackageName(),
				CCPAppManager.getPackageName() + ".ui.LauncherUI"));

		Intent shortCutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortCutIntent.putExtra("android.intent.extra.shortcut.NAME",
				context.getString(R.string.app_name));
		// "duplicate" set to false asks the launcher not to add a second icon when one with the
		// same name exists.
		shortCutIntent.putExtra("duplicate", false);
		shortCutIntent.putExtra("android.intent.extra.shortcut.INTENT",
				mainIntent);
		shortCutIntent.putExtra(
				"android.intent.extra.shortcut.ICON_RESOURCE",
				Intent.ShortcutIconResource.fromContext(context,
						R.drawable.aircall));
		context.sendBroadcast(shortCutIntent);
	}

	public static void sendBroadcast(Context context, String actionName) {
		// Bare action with no extras and no receiver permission, so any registered receiver for
		// that action gets it.
		Intent i = new Intent(actionName);
		context.sendBroadcast(i);
	}

	public static final void handleActiveAction(Context context,
			ClientAuthInfo authInfo) {
		// A null authInfo does nothing; only non-null authorization info triggers the activation
		// broadcast.
		if (authInfo != null) {
			sendAppActivedIntent(context);
		}
	}

	public static final void sendAppActivedIntent(Context context) {
		LogUtil.d("App Actived Intent broadcast.");
		sendBroadcast(context,
				"com.brinofen.phone.intent.BrinofenIntent.ACTION_SYS_ACTIVED_RECEIVER");
	}

	/**
	 * 重发短信
	 * 
	 * @param context
	 */
	public static void startHSCoreService(Context context) {
		// Only a client with clientInfo present and marked active starts the service. The
		// "resend_mobiles" action and resend type 0 are read by HSCoreService.
		if (Global.clientInfo() != null && Global.IsActive) {
			Intent service = new Intent(context, HSCoreService.class);
			service.addFlags(FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
			service.setAction("resend_mobiles");
			service.putExtra("service_resend_type", 0);
			context.startService(service);
		}
	}

	/**
	 * 检查客户端是否需要升级
	 * 
	 * @param context
	 */
	public static void checkClientVersion(Context context) {
		// Same guard as the resend starter; the service decides what to do for "check_version".
		if (Global.clientInfo() != null && Global.IsActive) {
			Intent service = new Intent(context, HSCoreService.class);
			service.addFlags(FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
			service.setAction("check_version");
			context.startService(service);
		}
	}

	/**
	 * 更新手机号码
	 * 
	 * @param context
	 */
	public static void startHSCoreServiceUpdateMobile(Context context) {
		// Sends the same action and resend type as startHSCoreService, so both calls start
		// identical service work.
		if (Global.clientInfo() != null && Global.IsActive) {
			Intent service = new Intent(context, HSCoreService.class);
			service.addFlags(FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
			service.setAction("resend_mobiles");
			service.putExtra("service_resend_type", 0);
			context.startService(service);
		}
	}

	/**
	 * 启动系统短信编辑页面
	 * 
	 * @param context
	 * @param phoneNo
	 */
	public static void startSystemMessage(Context context, String phoneNo) {
		startSystemMessage(context, phoneNo, null);
	}

	/**
	 * 启动系统短信编辑页面
	 * 
	 * @param context
	 * @param phoneNo
	 * @param body
	 */
	public static void startSystemMessage(Context context, String phoneNo,
			String body) {
		// The smsto URI together with ACTION_SENDTO opens an SMS composer addressed to phoneNo.
		Uri uri = Uri.parse("smsto:" + phoneNo);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		// The body extra is added only for non-empty text, so a null or "" body leaves the
		// composer empty.
		if (!TextUtils.isEmpty(body))
			intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}

	/**
	 * 释放SDK方法调用，SDK逻辑代码执行
	 */
	public static final void destroySDK() {
		// The device is released before the helper itself, and the application's reference is
		// cleared last. An exception at any step skips the remaining steps and is only printed.
		try {
			if (RLVoiceHelper.getInstance().getDevice() != null) {
				RLVoiceHelper.getInstance().getDevice().release();
			}
			RLVoiceHelper.getInstance().release();
			CASApplication.getInstance().setRlVoiceHelper(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logout client and kill the application process
	 * 
	 * @param context
	 *            An app Context
	 */
	public static void doLoginOutAction(Context context) {
		// doSwitchLogout finishes its whole teardown before the process is killed; nothing after
		// killProcess runs.
		doSwitchLogout(context);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void doSwitchLogout(Context context) {
		// Order matters: the voice SDK is released first, then the active flag is cleared in
		// memory and persisted, so a restart reads the client as inactive.
		CCPAppManager.destroySDK();
		Global.IsActive = false;
		try {
			CCPPreferences.savePreference(
					CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE,
					Global.IsActive, true);
		} catch (InvalidClassException e) {
			e.printStackTrace();
		}
		SQLiteManager.getInstance().deleteUserRegTable();

		// Sent with a receiver permission, so only receivers that hold that permission get the
		// force-deactivate broadcast.
		context.sendBroadcast(
				new Intent("com.brinofen.rentarix.intent.CASIntent.ACTION_FORCE_DEACTIVE"),
				"com.brinofen.rentarix.permission.CCP_MESSAGE");

		// The core service is stopped last, after the deactivation broadcast has gone out.
		context.stopService(new Intent(context, HSCoreService.class));
		LogUtil.e("CASTelephone," + CCPAppManager.class.getSimpleName(),
				"dkkill thread: " + Thread.currentThread().getName()
						+ " proc: " + android.os.Process.myPid());
	}

	// 医助、管家 判断是否为同一用户时调用
	public static void isPreUser(String pre, String cur) {
		// cur must be non-null. When the user changes, local data is wiped: the whole SQLite store
		// and one cached window entry are deleted, and three preferences are reset (message-send
		// flag to false, system-message update time to 0 so the next getSystemMsg sends an empty
		// time, first-use to its default). The same user leaves everything as it is.
		if (!cur.equals(pre)) {
			SQLiteManager.getInstance().deleteAll();
			SharedPreManager.delete("bill_doctor_basicinfo_windowdata",
					CASApplication.getInstance().getSharedPreferences(
							"activity_bill_doctor_basic_info",
							Activity.MODE_PRIVATE));
			try {
				CCPPreferences.savePreference(
						CCPPreferenceSettings.SETTINGS_MSG_SEND, false, true);
				CCPPreferences.savePreference(
						CCPPreferenceSettings.SETTINGS_SYS_MSG_UPDATE, 0l, true);
				CCPPreferences
						.savePreference(
								CCPPreferenceSettings.SETTINGS_FIRST_USE,
								((Boolean) CCPPreferenceSettings.SETTINGS_FIRST_USE
										.getDefaultValue()).booleanValue(),
								true);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public static CCPNetPhoneUtils getNetPhoneManager(Context context) {
		// Returns a new helper on every call; nothing is cached here.
		return new CCPNetPhoneUtils(context);
	}

	public static void startEditContacts(Context context, long id) {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		// Opens the system contact editor for the contact row with this id, e.g. id 42 gives the
		// Contacts content URI with "/42" appended.
		Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
				String.valueOf(id));
		intent.setData(uri);
		context.startActivity(intent);
	}

	public static void startIMessageActivity(Context context, long threadId,
			String receiver, String user_mobile, String contact_user,
			String doctor_pat_id, String line_state) {
		Intent intent = new Intent(context, ChattingUI.class);
		// NEW_TASK lets callers outside an Activity start the chat screen; thread id and the other
		// extras are read by ChattingUI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("thread_id", threadId);
		intent.putExtra("recipients", receiver);
		intent.putExtra("user_mobile", user_mobile);
		intent.putExtra("contact_user", contact_user);
		intent.putExtra("is_doctor_paitent", doctor_pat_id);
		intent.putExtra("is_line_state", line_state);
		context.startActivity(intent);
	}

	/**
	 * 检测当前的网络问题，当网络切换到非WiFi的时候，查看是否需要给用户提示
	 * 
	 * @param context
	 */
	public static void showVoIPWifiWarnning(final Context context,
			final String... args) {
		// args must hold at least three values. On OK they are passed in order to
		// startVoIPCallAction, and with fewer than three the button press throws. Cancel only
		// closes the dialog.
		CCPAlertBuilder alertBuilder = new CCPAlertBuilder(context);
		alertBuilder.setTitle(R.string.app_tip);
		alertBuilder.setMessage(R.string.voip_not_wifi_warnning_message)
				.setPositiveButton(R.string.app_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								CCPNetPhoneUtils.startVoIPCallAction(context,
										args[0], args[1], args[2]);
							}
						})
				.setNegativeButton(R.string.dialog_cancel_button, null);
		CCPAlertDialog create = alertBuilder.create();
		create.show();
	}

	/**
	 * 提醒用户网络不可用
	 * 
	 * @param context
	 */
	public static void showNetworkNotAvailable(Context context) {
		CCPAlertBuilder alertBuilder = new CCPAlertBuilder(context);
		alertBuilder.setTitle(R.string.app_tip);
		alertBuilder.setMessage(R.string.current_network_unreachable)
				.setPositiveButton(R.string.dialog_ok_button, null);
		CCPAlertDialog create = alertBuilder.create();
		create.show();
	}

	/**
	 * 默认加入互动语音会议组
	 * 
	 * @param context
	 */
	public static void doJoinChatroomAction(Context context, String confNO) {
		// Joining passes only the conference number, with no creator or members; isAutoClose true
		// and requestCode -1 lead to a plain startActivity.
		doChatroomAction(context, confNO, null, null, null, true, null, null,
				-1);
	}

	public static void doJoinChatroomAction(Context context, String confNO,
			String caller) {

		doChatroomAction(context, confNO, caller, null, null, true, null, null,
				-1);
	}

	/**
	 * 默认创建互动语音会议组,如果存在对应会议组,则加入
	 * 
	 * @param context
	 * @param members
	 */
	public static void doCreateDefaultChatroomAction(Context context,
			String members) {
		doCreateChatroomAction(context, members, null, true);
	}

	/**
	 * 从历史聊天信息列表中发起会议
	 * 
	 * @param context
	 * @param members
	 * @param user
	 * @param contact_user
	 * @param requestCode
	 */
	public static void doCreateChatroomFromChatting(Context context,
			String members, String user, String contact_user, int requestCode) {
		// The creator is the client's own VoIP account, so Global.clientInfo() must not be null.
		// The chat user and contact name go along so the room receives them as extras.
		doChatroomAction(context, null, Global.clientInfo().getVoipAccount(),
				members, null, true, user, contact_user, requestCode);
	}

	/**
	 * 创建互动语音会议组
	 * 
	 * @param context
	 * @param members
	 * @param roomPwd
	 * @param isAutoClose
	 */
	public static void doCreateChatroomAction(Context context, String members,
			String roomPwd, boolean isAutoClose) {
		doChatroomAction(context, null, Global.clientInfo().getVoipAccount(),
				members, roomPwd, isAutoClose, null, null, -1);
	}

	/**
	 * 互动语音会议组操作
	 * 
	 * @param context
	 * @param confNO
	 * @param creator
	 * @param members
	 * @param roomPwd
	 * @param isAutoClose
	 */
	public static void doChatroomAction(Context context, String confNO,
			String creator, String members, String roomPwd,
			boolean isAutoClose, String user, String contact_user,
			int requestCode) {
		Intent intent = new Intent(context, ChatroomUI.class);
		// Optional extras are added only when non-empty, so a missing key means the value was null
		// or empty.
		if (!TextUtils.isEmpty(confNO)) {
			intent.putExtra("com.ccp.phone.interphone.confNo", confNO);
		}
		intent.putExtra("chatroom_creator", creator);

		// The room name comes from the creator's contact name, looked up by SIP account and the
		// current user id. Global.clientInfo() must be non-null here even for joins.
		String contactName = SQLiteManager
				.getInstance()
				.queryContactNameBySip(creator,
						Global.clientInfo().getUserid());
		intent.putExtra(
				"chatroom_name",
				context.getString(R.string.chatroom_room_name,
						new Object[] { contactName }));
		if (!TextUtils.isEmpty(roomPwd)) {
			intent.putExtra("chatroom_pwd", roomPwd);
		}
		intent.putExtra("is_auto_close", isAutoClose);
		if (!TextUtils.isEmpty(members)) {
			intent.putExtra("com.ccp.phone.chatroom.members", members);
		}

		if (!TextUtils.isEmpty(user)) {
			intent.putExtra("talkroom_from", user);
		}
		if (!TextUtils.isEmpty(contact_user)) {
			intent.putExtra("contact_user", contact_user);
		}
		// A result is requested only when the caller is a CASActivity and requestCode is not -1;
		// every other case falls back to startActivity.
		if (context instanceof CASActivity && requestCode != -1)
			((CASActivity) context).startActivityForResult(intent, requestCode);
		else
			context.startActivity(intent);
	}

	/**
	 * 接听或者邀请时对讲房间
	 * 
	 * @param context
	 * @param confNO
	 */
	public static void doJoinTalkRoom(Context context, String confNO) {
		doTalkRoomAction(context, confNO, null, null, null, -1);
	}

	/**
	 * 从通讯录发起创建对讲房间
	 * 
	 * @param context
	 * @param user
	 */
	public static void doCreateTalkRoom(Context context, String user) {
		doTalkRoomAction(context, null, user, null, null, -1);
	}

	/**
	 * 从聊天页面发起创建对讲房间
	 * 
	 * @param context
	 * @param from
	 *            对讲成员
	 * @param userName
	 *            发起的联系人
	 * @param user
	 *            联系人名称
	 * @param requestCode
	 */
	public static void doCreateTalkRoomFromChattingUI(Context context,
			String from, String userName, String user, int requestCode) {
		doTalkRoomAction(context, null, from, userName, user, requestCode);
	}

	/**
	 * 对讲房间的操作
	 * 
	 * @param context
	 * @param confNO
	 * @param recipients
	 */
	public static void doTalkRoomAction(Context context, String confNO,
			String recipients, String from, String user, int requestCode) {
		Intent intent = new Intent(context, TalkRoomUI.class);
		// Same pattern as doChatroomAction: each extra is set only when non-empty.
		if (!TextUtils.isEmpty(confNO)) {
			intent.putExtra("com.ccp.phone.interphone.confNo", confNO);
		}
		if (!TextUtils.isEmpty(recipients)) {
			intent.putExtra("talkroom_members", recipients);
		}
		if (!TextUtils.isEmpty(from)) {
			intent.putExtra("talkroom_from", from);
		}
		if (!TextUtils.isEmpty(user)) {
			intent.putExtra("contact_user", user);
		}
		// As in doChatroomAction, -1 or a non-CASActivity context means no result is requested.
		if (context instanceof CASActivity && requestCode != -1)
			((CASActivity) context).startActivityForResult(intent, requestCode);
		else
			context.startActivity(intent);
	}

	public static void doActionBarIntent(Activity context, int stringResId) {
		// Dispatches on the menu string resource id: capability type 2 for a new conference and 1
		// for a new intercom. Ids not listed here do nothing.
		switch (stringResId) {
		case R.string.popu_new_conference:
			doCapabilityAction(context, 2);
			break;

		case R.string.popu_new_intephone:
			doCapabilityAction(context, 1);
			break;

		case R.string.popu_add_contacts:
			doInsertContactAction(context);
			break;

		case R.string.popu_group_list:
			doGroupChatAction(context, 1);
			break;
		}
	}

	/**
	 * 选择通讯录联系人
	 * 
	 * @param context
	 */
	public static void doCapabilityAction(Context context, int capabilityType) {
		Intent intent = new Intent(context, CapabilityMembers.class);
		// CapabilityMembers reads capability_type to know which flow the picked contacts are for.
		intent.putExtra("capability_type", capabilityType);
		context.startActivity(intent);
	}

	/**
	 * 选择通讯录联系人
	 * 
	 * @param context
	 */
	public static void doCapabilityAction(Context context) {
		// This overload takes no type and opens NewMessageActivity instead of the member picker.
		Intent intent = new Intent(context, NewMessageActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 选择通讯录联系人，可带切换动画
	 *
	 * @param context
	 * @param capabilityType
	 * @param animations
	 */
	public static void doCapabilityAction(Activity context, int capabilityType,
			boolean animations) {
		Intent intent = new Intent(context, CapabilityMembers.class);
		intent.putExtra("capability_type", capabilityType);
		// The two extras hand animation resources to the opened screen. overridePendingTransition
		// must follow startActivity directly to replace the default transition for this launch.
		if (animations) {
			intent.putExtra("CCPActivity.OverrideEnterAnimation",
					R.anim.fast_faded_in);
			intent.putExtra("CCPActivity.OverrideExitAnimation",
					R.anim.push_down_out);
		}
		context.startActivity(intent);
		if (animations)
			context.overridePendingTransition(R.anim.push_up_in,
					R.anim.fast_faded_out);
	}

	/**
	 * 显示群详情列表
	 * 
	 * @param context
	 * @param indexPublic
	 */
	public static void doGroupChatAction(Context context, int indexPublic) {
		Intent intent = new Intent(context, GroupActivity.class);
		// Index of the list the group screen should show; doActionBarIntent passes 1.
		intent.putExtra("com.brinofen.rentarix.GROUP_INDEX", indexPublic);
		context.startActivity(intent);
	}

	/**
	 * 创建一个新的商务群聊天室
	 * 
	 * @param context
	 */
	public static void doStartNewGroup(Context context) {
		Intent intent = new Intent(context, CreateGroupActivity.class);
		context.startActivity(intent);
	}

	public static void doStartNewGroupAnim(CASActivity context) {
		Intent intent = new Intent(context, CreateGroupActivity.class);
		// Same animation pair and call order as doCapabilityAction with animations enabled.
		intent.putExtra("CCPActivity.OverrideEnterAnimation",
				R.anim.fast_faded_in);
		intent.putExtra("CCPActivity.OverrideExitAnimation",
				R.anim.push_down_out);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.push_up_in,
				R.anim.fast_faded_out);
	}

	/**
	 * 创建一个新的商务群聊天室
	 * 
	 * @param context
	 * @param requestCode
	 */
	public static void doStartNewGroupForResult(Activity context,
			int requestCode) {
		Intent intent = new Intent(context, CreateGroupActivity.class);
		intent.putExtra("CCPActivity.OverrideEnterAnimation",
				R.anim.fast_faded_in);
		intent.putExtra("CCPActivity.OverrideExitAnimation",
				R.anim.push_down_out);
		// The result goes back to the calling Activity; the transition override follows
		// immediately so it applies to this launch.
		context.startActivityForResult(intent, requestCode);
		context.overridePendingTransition(R.anim.push_up_in,
				R.anim.fast_faded_out);
	}

	/**
	 * 显示群详细信息
	 * 
	 * @param context
	 * @param groupId
	 * @param groupName
	 */
	public static void doViewForGroupDetail(Context context, String groupId,
			String groupName, boolean isGroupJoined) {
		Intent intent = new Intent(context, GroupDetailActivity.class);
		intent.putExtra("group_id", groupId);
		intent.putExtra("group_name", groupName);
		intent.putExtra("group_joined", isGroupJoined);
		context.startActivity(intent);
	}

	/**
	 * 显示群详细信息
	 * 
	 * @param context
	 * @param groupId
	 * @param groupName
	 */
	public static void doViewForGroupDetail(Context context, String groupId,
			String groupName) {
		// The two-argument form treats the group as already joined.
		doViewForGroupDetail(context, groupId, groupName, true);
	}

	/**
	 * 显示群详细信息 To see after create chatting
	 * 
	 * @param context
	 * @param groupId
	 * @param groupName
	 * @param requestCode
	 */
	public static void doViewGroupDetailForResult(Activity context,
			String groupId, String groupName, int requestCode) {
		Intent intent = new Intent(context, GroupInfoUI.class);
		intent.putExtra("group_id", groupId);
		intent.putExtra("group_name", groupName);
		// Always marked as joined, unlike doViewForGroupDetail, which takes the flag as a
		// parameter.
		intent.putExtra("group_joined", true);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * 显示企业联系人详情
	 */
	public static void doViewEnterpriseContactDetail(Context context,
			long enterpriseContactId) {
		Intent intent = new Intent(context, EnterpriseContactDetailActivity.class);
		intent.putExtra("rawContactId",
				enterpriseContactId);
		context.startActivity(intent);
	}

	public static void doViewEnterpriseContactDetail(Context context,
			String sipAccount) {

		// Lookup chain: an empty account logs and stops, the client's own account stops silently,
		// and an unknown account shows a toast. An employee matched by mobile opens the enterprise
		// detail; otherwise a cached phone contact opens the personal detail; if neither matches,
		// nothing opens.
		if (TextUtils.isEmpty(sipAccount)) {
			LogUtil.e("doViewEnterpriseContactDetail fail,sip is null");
			return;
		}

		if (sipAccount.equals(Global.clientInfo().getVoipAccount())) {
			return;
		}

		ContactState.Entry contact = UserSipInfoStorage.getInstance()
				.queryContactStateBySipaccount(sipAccount);
		if (contact == null) {
			ToastUtil.showMessage(R.string.contact_is_not_exist);
			return;
		}
		Employee employee = DeptEmploSQlManager.getInstance()
				.queryEmployeeName(contact.getMobile());

		if (employee != null) {
			CCPAppManager.doViewEnterpriseContactDetail(context,
					employee.getId());
		} else {

			// Falls back to the cached contact with this mobile; no toast is shown when that is
			// absent too.
			if (Global.getCacheContact(contact.getMobile()) != null) {
				long contact_id = Global.getCacheContact(contact.getMobile())
						.getId();
				Intent intent = new Intent(context,
						ContactDetailActivity.class);
				intent.putExtra("rawContactId", contact_id);
				context.startActivity(intent);
			}

		}

	}

	public static void doViewDoctorPatientDetail(Context context,
			String sipAccount) {
		// sipAccount must be non-null. The screen that opens depends on ChattingUI's static state
		// rather than on sipAccount: the doctor detail when ChattingUI reports a doctor, otherwise
		// the patient page, with a toast if the cached object is null.
		if (sipAccount.equals(Global.clientInfo().getVoipAccount())) {
			return;
		}
		if (ChattingUI.isDoctor()) {
			Doctor doctor = ChattingUI.mDoctorInfo;
			if (doctor != null) {
				Intent intent = new Intent(context, MyDoctorDetail.class);
				intent.putExtra(
						"com.brinofen.rentarix.action_consult_doctor_info",
						doctor);
				context.startActivity(intent);
			} else {
				ToastUtil.showMessage(R.string.contact_is_not_exist);
			}
		} else {
			Patient patient = ChattingUI.mPatient;
			if (patient != null) {
				Intent intent = new Intent(context,
						PatientPageActivity.class);
				intent.putExtra(
						"com.brinofen.rentarix.action_consult_patient_info",
						patient);
				context.startActivity(intent);
			} else {
				ToastUtil.showMessage(R.string.contact_is_not_exist);
			}
		}
	}

	/**
	 * 显示下级部门列表
	 * 
	 * @param context
	 * @param deptLevel
	 */
	public static void doViewSubEnterprse(Context context, int deptLevel) {
		Intent intent = new Intent(context, EnterpriseActivity.class);
		intent.putExtra("level", deptLevel);
		context.startActivity(intent);
	}

	/**
	 * 显示企业通讯录
	 * 
	 * @param context
	 */
	public static void doViewEnterprise(Context context) {
		Intent intent = new Intent(context, EnterpriseActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 显示聊天联系人详情
	 * 
	 * @param context
	 * @param contactId
	 */
	public static void doViewContactAction(Context context, long contactId) {
		Intent intent = new Intent(context, ContactDetailActivity.class);
		intent.putExtra("rawContactId", contactId);
		// NEW_TASK allows callers that are not Activities.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 查看通话记录详情
	 * 
	 * @param context
	 * @param cli
	 */
	public static void doViewCallDetailsUI(Context context, CallsListItem cli) {
		Intent intent = new Intent(context, CallDetailsUI.class);
		intent.putExtra("CallsListItem", cli);
		// CallsListItem travels as an extra, so it must be serializable or parcelable for the
		// Intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void doInsertContactAction(Context context) {
		doInsertContactAction(context, null);
	}

	public static void doInsertContactAction(Context context, String user) {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType("vnd.android.cursor.dir/person");
		// Each setType replaces the previous type, so the intent goes out with the RawContacts
		// content type. The phone extra pre-fills the number only when user is non-empty.
		intent.setType(android.provider.ContactsContract.Contacts.CONTENT_TYPE);
		intent.setType(android.provider.ContactsContract.RawContacts.CONTENT_TYPE);
		if (!TextUtils.isEmpty(user)) {
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, user);
		}
		context.startActivity(intent);
	}

	/**
	 * 申请加入群权限设置
	 * 
	 * @param context
	 * @param groupId
	 * @param permission
	 * @param requestCode
	 */
	public static void ApplyWithGroupPermissionForResult(
			GroupDetailActivity context, String groupId, int permission,
			int requestCode) {
		Intent intent = new Intent(context, ApplyWithGroupPermission.class);
		intent.putExtra("group_id", groupId);
		intent.putExtra("group_permission", permission);
		// The result returns to GroupDetailActivity with the given request code.
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * 请求SERVICE loading企业通讯录到内存和数据库
	 * 
	 * @param context
	 */
	public static void startEnterpriseInit(Context context) {
		Intent intent = new Intent(context, HSCoreService.class);
		// Unlike the other service starters, no clientInfo or IsActive check comes before this
		// start.
		intent.setAction("com.brinofen.rentarix.intent.CASIntent.ACTION_ENTERPRISE_BOOK");
		context.startService(intent);
	}

	/**
	 * 开始选择文件
	 * 
	 * @param context
	 * @param requestCode
	 */
	public static void doStartFileSelectAction(CASActivity context,
			int requestCode) {
		Intent intent = new Intent(context, FileBrowserActivity.class);
		// Same animation extras and transition override as doStartNewGroupForResult.
		intent.putExtra("CCPActivity.OverrideEnterAnimation",
				R.anim.fast_faded_in);
		intent.putExtra("CCPActivity.OverrideExitAnimation",
				R.anim.push_down_out);
		context.startActivityForResult(intent, requestCode);
		context.overridePendingTransition(R.anim.push_up_in,
				R.anim.fast_faded_out);
	}

	/**
	 * 打开已接收文件
	 * 
	 * @param context
	 * @param filePath
	 */
	public static void doViewFilePrevieIntent(Context context, String filePath) {
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);

			// The MIME type is derived from the file path so the system can pick a matching
			// viewer. A missing viewer or a bad path ends in the catch, which only logs.
			String type = MimeTypesTools.getMimeType(context, filePath);

			File file = new File(filePath);
			intent.setDataAndType(Uri.fromFile(file), type);

			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(LogUtil.getLogUtilsTag(CCPAppManager.class),
					"do view file error " + e.getLocalizedMessage());

		}
	}

	/**
	 * 查看接收文件记录
	 * 
	 * @param context
	 * @param msgInfo
	 */
	public static void doStartFilePreviewAct(Context context,
			IMessageDetail msgInfo) {
		Intent intent = new Intent(context, FilePreviewActivity.class);
		// The extra keys must match what FilePreviewActivity reads; the message body is passed as
		// the file name.
		intent.putExtra("im_attachment_file_size",
				msgInfo.getFileSize());
		intent.putExtra("im_attachment_file_name",
				msgInfo.getMessageBody());
		intent.putExtra("im_attachment_file_path",
				msgInfo.getFileLocalPath());
		intent.putExtra("im_attachment_msg_id",
				msgInfo.getMessageId());
		context.startActivity(intent);
	}

	/**
	 * 手机注册
	 * 
	 * @param context
	 * @param mobile
	 * @param requestCodeRegist
	 */
	public static void doRegistCodeForResult(CASActivity context,
			String mobile, int requestCodeRegist) {
		Intent intent = new Intent(context, RegisterCASActivity.class);
		// The extra key reuses the registration-mobile preference id, so the register screen reads
		// it under that name.
		intent.putExtra(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(),
				mobile);
		context.startActivityForResult(intent, requestCodeRegist);
	}

	/**
	 * 聊天界面
	 * 
	 * @param context
	 * @param userSip
	 * @param mobile
	 * @param contact_user
	 */
	public static void doStartChatAction(Context context, String userSip,
			String mobile, String contact_user, int unreadCount,
			String doctor_pat_id) {

		// Unlike startIMessageActivity, this passes no thread id and adds no NEW_TASK flag, so a
		// caller outside an Activity would need that flag.
		Intent intent = new Intent(context, ChattingUI.class);
		intent.putExtra("recipients", userSip);
		intent.putExtra("user_mobile", mobile);
		intent.putExtra("contact_user", contact_user);
		intent.putExtra("unread_num", unreadCount);
		intent.putExtra("is_doctor_paitent", doctor_pat_id);
		context.startActivity(intent);
	}

	public static void doSystemNoticeAction(Context m) {

		Intent intent = new Intent(m, SystemMsgActivity.class);
		m.startActivity(intent);

	}

	/**
	 * 判断服务是否开启
	 * 
	 * @param mContext
	 * @param className
	 * @return
	 */
	public static boolean checkServiceRunning(Context mContext,
			String className) {
		// 检查服务是否还在运行
		boolean isRunning = false;
		ActivityManager mActivityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service. className must be fully qualified,
		// e.g. "com.brinofen.rentarix.service.HSCoreService", because it is compared with
		// ComponentName.getClassName(). Null entries are skipped.
		List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager
				.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo mRunningServiceInfo : mServiceList) {
			if (mRunningServiceInfo == null
					|| mRunningServiceInfo.service == null) {
				continue;
			}
			String realClassName = mRunningServiceInfo.service.getClassName();

			if (realClassName.toString().equals(className)) {
				LogUtil.d(LogUtil.getLogUtilsTag(LauncherUI.class), "service "
						+ className + " is running");
				isRunning = true;
				break;
			}

		}

		if (!isRunning)
			LogUtil.d(LogUtil.getLogUtilsTag(LauncherUI.class), "service " + className
					+ " is not running");

		return isRunning;

	}

	/**
	 * 查看聊天图片
	 * 
	 * @param cotnext
	 * @param value
	 */
	public static void startChattingImageViewAction(Context cotnext,
			ImageMsgInfoEntry value) {
		Intent intent = new Intent(cotnext, ImageGalleryUI.class);
		// The image entry travels under this single key, which ImageGalleryUI reads back.
		intent.putExtra("ccp@chatting_message", value);
		cotnext.startActivity(intent);
	}

	/**
	 * 个人中心信息页面
	 * @param cotnext
	 */
	public static void doPersionViewAction(Context cotnext) {
		Intent intent = new Intent(cotnext, PersionCenterActivity.class);
		cotnext.startActivity(intent);
		
	}

	/**
	 * 反馈页面
	 * @param context
	 */
	public static void doFeedbackView(Context context) {
		Intent intent = new Intent(context, SendFeedBackUI.class);
		context.startActivity(intent);
		
	}

	/**
	 * 设置界面
	 * @param context
	 */
	public static void doViewSettingUI(Context context) {
		Intent intent = new Intent(context,SettingUI.class);
		context.startActivity(intent);
		
	}
	
	public static void startActivity(Context context, String subPkgName,
			String className, Intent i, int requestCode) {
		// Reuses the caller's Intent when one is given, so its extras and flags survive; only the
		// component is set.
		Intent intent = i != null ? i : new Intent();
		// A className starting with "." is appended to pkgName + ".ui" + subPkgName; any other
		// className is taken as the full name. Example: subPkgName ".group" and className
		// ".GroupInfoUI" give "com.brinofen.rentarix.ui.group.GroupInfoUI".
		String clzName = getPackageName() + ".ui" + subPkgName;
		if (className.startsWith(".")) {
			clzName += className;
		} else {
			clzName = className;
		}
		intent.setClassName(pkgName, clzName);

		// Only an Activity context starts anything here; with any other context the method returns
		// without launching.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		}
	}

    public static void startWebActivity(Context context, int titleId, int urlId) {
        // Resolves both string resources before delegating to the String overload.
        startWebActivity(context, context.getResources().getString(titleId), context.getResources().getString(urlId));
    }

    public static void startWebActivity(Context context, String title, String url) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("rawUrl", url);
        intent.putExtra("showShare", false);
        // The target is the web view screen inside pkgName; title, rawUrl and showShare=false are
        // the extras it receives.
        final String className = getPackageName() + ".ui.plugin.webview.ui.tools.WebViewUI";
        intent.setClassName(pkgName, className);
        // Starting from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, which is
        // why only that branch adds it.
        if (context instanceof android.app.Activity) {
            ((android.app.Activity) context).startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
	
	public static void startActivity(Context context, String subPkgName,
			String className, Intent i) {
		Intent intent = i != null ? i : new Intent();
		// Same naming rule as the overload with requestCode, but rooted at ".ui.plugin", and it
		// also works for non-Activity contexts by adding NEW_TASK.
		String clzName = pkgName + ".ui.plugin" + subPkgName;
		if (className.startsWith(".")) {
			clzName += className;
		} else {
			clzName = className;
		}
		intent.setClassName(pkgName, clzName);

		if (context instanceof Activity) {
			((Activity) context).startActivity(intent);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void doViewSettingsPersonalInfoUI(Context context) {

		Intent intent = new Intent(context, SettingsPersonalInfoUI.class);
		context.startActivity(intent);
	}

	public static void startActivity(Context packageContext,
			Class<?> cls) {
		Intent intent = new Intent();
		// Plain explicit start with no extras or flags.
		intent.setClass(packageContext, cls);
		packageContext.startActivity(intent);
	}

	public static void doViewSingleChatInfo(ChattingUI context,
			String recipients, int requestCode) {
		Intent intent = new Intent(context, SingleChatInfoUI.class);
		// SingleChatInfoUI reads the chat partner from this key, and the result returns to
		// ChattingUI.
		intent.putExtra("Single_Chat_Talker", recipients);
		context.startActivityForResult(intent, requestCode);
	}

	public static void getSystemMsg() {

		// Update time of the last fetched notices, 0 by default. It is sent to the server so that
		// only notices after it are requested.
		Long updateTime = (Long) CCPPreferences.getSharedPreferences()
				.getLong(
						CCPPreferenceSettings.SETTINGS_SYS_MSG_UPDATE.getId(),
						(Long) CCPPreferenceSettings.SETTINGS_SYS_MSG_UPDATE
								.getDefaultValue());
		String STupdateTime = "";
		
		// A stored value such as 12345 is sent as "12345"; 0 or null is sent as an empty string.
		if (updateTime != null && updateTime!=0) {
			STupdateTime = String.valueOf(updateTime);
		} else {
			STupdateTime = "";
		}
		
		// Skipped entirely when there is no client info or it has no VoIP account.
		if(Global.clientInfo() != null && !TextUtils.isEmpty(Global.clientInfo().getVoipAccount())) {
			
			HttpsConnect.getInstance().getAllSystemNotice(STupdateTime,
					Global.clientInfo().getVoipAccount(), new HttpResponse() {

						@Override
						public void onSuccess(SCRequest response) {
							try {
								SysMessageList mSysMessageList = SCParser
										.parseSysMessageList(response
												.getContent());

								if (mSysMessageList != null) {
									String time = mSysMessageList.getUpdateTime();
									// The server's update time is saved only when present, so the
									// next call starts from it. If saving throws
									// InvalidClassException, the catch below swallows it and the
									// inserts and broadcast are skipped.
									if (!TextUtils.isEmpty(time))
									CCPPreferences
											.savePreference(
													CCPPreferenceSettings.SETTINGS_SYS_MSG_UPDATE,
													Long.valueOf(time), true);

									List<VipNotices> vipNoticeList = mSysMessageList
											.getVipNotices();
									List<HelpersNotice> helpersNoticeList = mSysMessageList
											.getHelpersNotice();

									// Each list is stored only when it has entries.
									if (vipNoticeList != null
											&& vipNoticeList.size() > 0)
										SQLiteManager.getInstance()
												.insertVipNoticeList(
														vipNoticeList);

									if (helpersNoticeList != null
											&& helpersNoticeList.size() > 0)
										SQLiteManager.getInstance()
												.insertHelperNoticeList(
														helpersNoticeList);

									// The broadcast goes out only when at least one list had
									// entries, so listeners refresh only for new notices;
									// getContext() must already be set.
									if ((vipNoticeList != null && vipNoticeList
											.size() > 0)
											|| (helpersNoticeList != null && helpersNoticeList
													.size() > 0)) {
										Intent intent3 = new Intent(
												"com.brinofen.rentarix.intent.CASIntent.INTENT_IM_RECIVE");
										CCPAppManager.getContext()
												.sendBroadcast(intent3);
									}
								}
								
							} catch (InvalidClassException e) {

							}
						}

						@Override
						public void onError(String msg) {
							// A failure only shows a toast; the stored update time stays
							// unchanged, so the next call asks again from the same point.
							ToastUtil.showMessage(R.string.update_fail);
						}
					});
		}
	}
}
