/*
 * Stand-in for the UnionPay mobile payment (UPOMP) SDK's com.unionpay.upomp.lthj.util.PluginHelper
 * (the SDK and its payment plugin can't be had here). The plugin's result XML comes back to the
 * handler as a byte[] in msg.obj; it answers "not paid", as the plugin does when the user cancels:
 * respCode 9999 (anything but 0000). Only setPaid(true) makes it answer paid (respCode 0000); that is
 * for tests alone, no app code calls it.
 */
package com.unionpay.upomp.lthj.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.nio.charset.Charset;

public class PluginHelper {

	private static boolean paid = false;

	/** Tests only: no app code calls it. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Starts the plugin on the order in bundle "xml"; the result goes to handler (what 0, obj byte[]). */
	public static void LaunchPlugin(Context context, Handler handler, Bundle bundle) {
		String code = paid ? "0000" : "9999";
		String desc = paid ? "支付成功" : "用户取消支付";
		String xml = "<?xml version='1.0' encoding='UTF-8' ?><upomp application='LanchPay.Rsp' version='1.0.0' >"
				+ "<respCode>" + code + "</respCode><respDesc>" + desc + "</respDesc></upomp>";
		handler.sendMessage(handler.obtainMessage(0, xml.getBytes(Charset.forName("UTF-8"))));
	}
}
