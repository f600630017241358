/*
 * A lazily created singleton that reports whether the device has a connected active network, using
 * ConnectivityManager.
 */
package com.brinofen.rentarix.consult.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brinofen.rentarix.CASApplication;

/**
 * 网络状态
 */
public class NetUtil {

	/** 无网络时的提示 */
	public static String NOTCONNECT = "网络未连接，请检查网络设置";

	private static NetUtil instance = null;

	private Context mContext;

	private NetUtil(Context context) {
		// Keeps the application context, so the static instance holds no Activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized NetUtil getInstance() {
		// Falls back to the application object when no context is given.
		return getInstance(CASApplication.getInstance());
	}

	public static synchronized NetUtil getInstance(Context context) {
		// Only the first caller's context is used; contexts passed later are ignored.
		if (instance == null) {
			instance = new NetUtil(context);
		}
		return instance;
	}

	/**
	 * 是否有可用网络
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not connected yet, counts as unavailable.
		return info != null && info.isConnected();
	}
}
