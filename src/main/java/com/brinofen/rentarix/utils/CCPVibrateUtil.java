/*
 * Vibrates for 200 ms, either for a new message when the settings_shake preference allows it, or
 * as a preview when that setting is switched on.
 */
package com.brinofen.rentarix.utils;

import android.content.Context;
import android.os.Vibrator;

import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.preference.CCPPreferences;

/**
 * <p>
 * Description: 新消息震动, 受设置"震动"(settings_shake)控制
 * </p>
 */
public class CCPVibrateUtil {

	private static final long VIBRATE_MILLIS = 200;

	private static CCPVibrateUtil mInstance;

	public static CCPVibrateUtil getInstace() {
		if (mInstance == null) {
			mInstance = new CCPVibrateUtil();
		}
		return mInstance;
	}

	private CCPVibrateUtil() {
	}

	public void doVibrate() {
		if (!CCPPreferences.getSharedPreferences().getBoolean("settings_shake", true)) {
			return;
		}
		vibrate(CCPAppManager.getContext());
	}

	/**
	 * 打开震动设置时震一下示意
	 */
	public static void shake(Context context, boolean enable) {
		// Checks only the passed flag, not the stored preference.
		if (enable) {
			vibrate(context);
		}
	}

	private static void vibrate(Context context) {
		// Does nothing without a context or when no vibrator service is returned.
		if (context == null) {
			return;
		}
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_MILLIS);
		}
	}
}
