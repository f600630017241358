/*
 * Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (the SDK can't be had
 * here): page and session statistics are not sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
