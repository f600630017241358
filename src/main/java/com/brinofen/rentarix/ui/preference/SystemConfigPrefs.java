/*
 * Opens the private shared preferences named by Global.SYSTEM_CONFIG_PREFS, which are kept
 * separate from the main settings file used by CCPPreferences.
 */
package com.brinofen.rentarix.ui.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.utils.Global;

/**
 * 系统配置 (version_update: 有新版本; 数据库升级时置 false)
 */
public class SystemConfigPrefs {

	public static SharedPreferences getSystemConfigPrefs() {
		return CASApplication.getInstance().getSharedPreferences(
				Global.SYSTEM_CONFIG_PREFS, Context.MODE_PRIVATE);
	}
}
