// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): its small helpers (MD5, REST timestamps,
// file extensions, phone numbers, network type).
package com.brinofen.phone.core.voice.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brinofen.phone.core.voice.DeviceListener;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VoiceUtil {

	/** MD5 of the text's UTF-8 bytes, as upper-case hex. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				hex.append(String.format(Locale.US, "%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The REST timestamp: yyyyMMddHHmmss. */
	public static String formatTimestamp(long time) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time));
	}

	/** The text after the last dot, or the name itself when it has none. */
	public static String getExtensionName(String fileName) {
		if (fileName != null && fileName.length() > 0) {
			int dot = fileName.lastIndexOf('.');
			if (dot > -1 && dot < fileName.length() - 1) {
				return fileName.substring(dot + 1);
			}
		}
		return fileName;
	}

	/** The number in digits only, without a leading 0086 / 86 country code before a mobile number. */
	public static String getStandardMDN(String number) {
		if (number == null) {
			return null;
		}
		String mdn = number.replaceAll("[^0-9]", "");
		if (mdn.startsWith("0086")) {
			mdn = mdn.substring(4);
		} else if (mdn.startsWith("86") && mdn.length() == 13) {
			mdn = mdn.substring(2);
		}
		return mdn;
	}

	public static DeviceListener.APN checkNetworkAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return DeviceListener.APN.UNKNOWN;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return DeviceListener.APN.WIFI;
		}
		return DeviceListener.APN.MOBILE;
	}
}
