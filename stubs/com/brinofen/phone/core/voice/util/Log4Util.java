// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): its logger, handed on to android.util.Log.
package com.brinofen.phone.core.voice.util;

import android.util.Log;

public class Log4Util {

	private static final String TAG = "SDK";

	private static boolean sLogging = true;

	/** The app's logging switch: debug lines are written only while it is on. */
	public static void init(boolean logging) {
		sLogging = logging;
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (sLogging) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
