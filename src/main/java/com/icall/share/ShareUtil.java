/*
 * Holds the share panel's open state in one static flag. dismissShareBoard clears it, and
 * setAuthorizeCode logs an incoming result only while the flag is set.
 */
package com.icall.share;

import android.content.Intent;

import com.brinofen.rentarix.utils.LogUtil;

/**
 * 友盟分享面板的状态: 主界面按返回键时关闭它, 第三方授权(SSO)的结果由主界面的
 * onActivityResult 转来. 这里的友盟分享替身(stubs/com/umeng/socialize)不打开面板,
 * 也没有授权回调, 面板因此总是关着的.
 */
public class ShareUtil {

	private static final String TAG = "ShareUtil";

	private static boolean sShowing;

	/**
	 * 分享面板是否正在显示
	 */
	public static boolean isShowing() {
		return sShowing;
	}

	/**
	 * 关闭分享面板
	 */
	public static void dismissShareBoard() {
		sShowing = false;
	}

	/**
	 * 第三方授权界面返回的结果, 面板关着时不处理
	 */
	public static void setAuthorizeCode(int requestCode, int resultCode, Intent data) {
		// Results arriving while the flag is clear are dropped silently.
		if (!sShowing) {
			return;
		}
		LogUtil.d(TAG, "authorize result requestCode " + requestCode + ", resultCode " + resultCode);
	}
}
