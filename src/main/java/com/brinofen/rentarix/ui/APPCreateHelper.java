/*
 * Decides at launch whether LauncherUI shows its first-run screen. It reads the saved registration
 * mobile from preferences and calls launcher.onInit() only when that value is empty; when a mobile
 * is saved, nothing happens here.
 */
package com.brinofen.rentarix.ui;

import android.text.TextUtils;

import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.LogUtil;

/**
 * 启动主界面时的窗口初始化：未保存登录手机号时显示欢迎选择页面，
 * 已登录的由LauncherUI.onResume进入选项卡
 */
public class APPCreateHelper {

	private static APPCreateHelper sInstance;

	public static APPCreateHelper getHelper() {
		if (sInstance == null) {
			sInstance = new APPCreateHelper();
		}
		return sInstance;
	}

	private APPCreateHelper() {
	}

	public void initWindow(LauncherUI launcher) {
		String mobile = CCPPreferences.getSharedPreferences().getString(
				CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(),
				(String) CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getDefaultValue());
		// Logs only whether a mobile is present, not the number itself.
		LogUtil.d("APPCreateHelper", "initWindow, has mobile " + !TextUtils.isEmpty(mobile));
		if (TextUtils.isEmpty(mobile)) {
			launcher.onInit();
		}
	}
}
