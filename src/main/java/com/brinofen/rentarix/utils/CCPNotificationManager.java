/*
 * Posts status bar notifications for new chat messages and system notices through one private
 * notify method. That method builds an intent for the app's launcher activity and applies sound
 * and vibration from the user's settings. Each kind has a fixed id, so a new notification of a
 * kind replaces the previous one. The cancel methods remove one id or everything, and a lazily
 * created single instance is shared.
 */
package com.brinofen.rentarix.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.preference.CCPPreferences;

/**
 * <p>
 * Description: 新消息、系统通知的状态栏提醒
 * </p>
 */
public class CCPNotificationManager {

	/** 新消息通知ID (会话列表打开未读会话时取消) */
	private static final int NOTIFY_ID_NEW_MESSAGE = 35;
	/**
	 * VIP and helper notices use separate ids so one never replaces the other.
	 */
	private static final int NOTIFY_ID_VIP_NOTICE = 36;
	private static final int NOTIFY_ID_HELPER_NOTICE = 37;

	private static CCPNotificationManager mInstance;

	public static CCPNotificationManager getInstance() {
		if (mInstance == null) {
			mInstance = new CCPNotificationManager();
		}
		return mInstance;
	}

	private CCPNotificationManager() {
	}

	/**
	 * @param type 消息类型: 2 文件, 3 语音, 4 图片, 其他显示正文
	 */
	public void showCustomNewMessageNotification(Context context, String body, String name, int type) {
		String text;
		// Example: type 4 shows "[图片]" whatever the body is; a null body with an unlisted type
		// gives empty text.
		switch (type) {
		case 2:
			text = "[文件]";
			break;
		case 3:
			text = "[语音]";
			break;
		case 4:
			text = "[图片]";
			break;
		default:
			text = body == null ? "" : body;
			break;
		}
		notify(context, NOTIFY_ID_NEW_MESSAGE, name, text);
	}

	/**
	 * @param notifyFlag "vip" VIP通知, 否则小助手通知
	 */
	public void showSystemNotice(Context context, String notifyFlag, String name, String message) {
		// Any flag other than exactly "vip", null included, counts as a helper notice.
		int id = "vip".equals(notifyFlag) ? NOTIFY_ID_VIP_NOTICE : NOTIFY_ID_HELPER_NOTICE;
		notify(context, id, name, message);
	}

	public void forceCancelNotification() {
		// Uses the context held by CCPAppManager; nothing happens when it is null.
		cancleCCPNotification(CCPAppManager.getContext(), NOTIFY_ID_NEW_MESSAGE);
	}

	public void cancleCCPNotification(Context context, int id) {
		if (context == null) {
			return;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}

	public void cancelAll() {
		Context context = CCPAppManager.getContext();
		if (context == null) {
			return;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	private void notify(Context context, int id, String title, String text) {
		if (context == null) {
			return;
		}
		// Falls back to an empty intent when the package has no launcher activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			intent = new Intent();
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The notification id doubles as the request code, so each kind keeps its own
		// PendingIntent. FLAG_UPDATE_CURRENT refreshes it with the latest intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		SharedPreferences sp = CCPPreferences.getSharedPreferences();
		int defaults = 0;
		// Both settings default to true, so sound and vibration stay on until turned off; with
		// both off, defaults stays 0.
		if (sp.getBoolean("settings_sound", true)) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (sp.getBoolean("settings_shake", true)) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		Notification n = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon_ihu_tag)
				.setTicker(text).setWhen(System.currentTimeMillis()).setContentTitle(title)
				.setContentText(text).setContentIntent(contentIntent).setAutoCancel(true)
				.setDefaults(defaults).build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, n);
	}
}
