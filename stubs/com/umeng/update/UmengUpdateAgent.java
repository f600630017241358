/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent (the SDK and its update
 * server can't be had here): the check finds no new version, so nothing is shown.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
	}
}
