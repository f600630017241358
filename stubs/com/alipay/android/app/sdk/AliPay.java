/*
 * Stand-in for the Alipay SDK's com.alipay.android.app.sdk.AliPay (the SDK and its payment plugin
 * can't be had here). pay() answers "not paid", as the plugin does when the user cancels: a result
 * with a non-empty memo. Only setPaid(true) makes it answer paid; that is for tests alone, no app
 * code calls it.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	private static boolean paid = false;

	public AliPay(Activity activity, Handler handler) {
	}

	/** Tests only: no app code calls it. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Pays the signed order string; returns the plugin's result string. */
	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
