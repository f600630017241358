/*
 * Stand-in for the JPush push SDK's cn.jpush.android.api.JPushInterface (the SDK and its push
 * service can't be had here): nothing registers, so the registration id stays empty.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	/** Empty until the device is registered with the push service, which never happens here. */
	public static String getRegistrationID(Context context) {
		return "";
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
