/*
 * Reuses LoginUI but fills the mobile field with the last saved registration mobile and moves
 * focus to the password field. super.onCreate must run first, because it binds mMobileEt and
 * mPassEt.
 */
package com.brinofen.rentarix.ui.account;

import android.os.Bundle;

import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;

/**
 * 登录信息失效后重新登录：带出上次登录的手机号
 */
public class LoginHistoryUI extends LoginUI {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String mobile = CCPPreferences.getSharedPreferences().getString(
				CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(),
				(String) CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getDefaultValue());
		mMobileEt.setText(mobile);
		mPassEt.requestFocus();
	}
}
