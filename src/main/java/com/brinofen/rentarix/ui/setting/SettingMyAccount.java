/*
 * Binds three on/off switches to three boolean keys in the app's shared preferences. onCreate
 * reads the SETTINGS_QQ, SETTINGS_PHONE and SETTINGS_EMAIL values into public fields, using each
 * entry's own default when a key is missing. It then shows each value on its SwitchView. A
 * listener on each switch stores the new state in the field and commits it under the same key
 * immediately. The back menu item finishes the activity.
 */
package com.brinofen.rentarix.ui.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.base.SwitchView;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;

public class SettingMyAccount extends CASActivity {
	/**
	 * These fields hold the current switch states; they are loaded from preferences in onCreate
	 * and updated by the listeners below.
	 */
	public boolean switch_qq;
	public boolean switch_phone;
	public boolean switch_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarTitle(R.string.setting_myaccount);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});

		// The defaults are cast to Boolean and unboxed, so each settings entry used here must
		// provide a non-null Boolean default value.
		SharedPreferences sp = CCPPreferences.getSharedPreferences();
		switch_qq = sp.getBoolean(
				CCPPreferenceSettings.SETTINGS_QQ.getId(),
				(Boolean) CCPPreferenceSettings.SETTINGS_QQ
						.getDefaultValue());
		switch_phone = sp.getBoolean(
				CCPPreferenceSettings.SETTINGS_PHONE.getId(),
				(Boolean) CCPPreferenceSettings.SETTINGS_PHONE
						.getDefaultValue());
		switch_email = sp.getBoolean(
				CCPPreferenceSettings.SETTINGS_EMAIL.getId(),
				(Boolean) CCPPreferenceSettings.SETTINGS_EMAIL
						.getDefaultValue());
		 
		// switchview_qq, switchview_phone and switchview_email must exist in the content view,
		// since each looked-up view is used without a null check.
		SwitchView switchView_news = (SwitchView) findViewById(R.id.switchview_qq);
		switchView_news.setSwitchStatus(switch_qq);
		switchView_news.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {

			@Override
			public void onSwitchChanged(boolean open) {
				switch_qq = open;
				// Writing with commit inside the listener persists the change before the callback
				// returns, so leaving the screen right after a toggle keeps it.
				CCPPreferences.getSharedPreferences().edit().putBoolean(
						CCPPreferenceSettings.SETTINGS_QQ.getId(), open).commit();
			}
		});
		
		
		SwitchView switchView_voice = (SwitchView) findViewById(R.id.switchview_phone);
		switchView_voice.setSwitchStatus(switch_phone);
		switchView_voice.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {

			@Override
			public void onSwitchChanged(boolean open) {
				switch_phone = open;
				CCPPreferences.getSharedPreferences().edit().putBoolean(
						CCPPreferenceSettings.SETTINGS_PHONE.getId(), open).commit();
			}
		});
		SwitchView switchView_shake = (SwitchView) findViewById(R.id.switchview_email);
		switchView_shake.setSwitchStatus(switch_email);
		switchView_shake.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {

			@Override
			public void onSwitchChanged(boolean open) {
				switch_email = open;
				CCPPreferences.getSharedPreferences().edit().putBoolean(
						CCPPreferenceSettings.SETTINGS_EMAIL.getId(), open).commit();
			}
		});
	}

	/**
	 * Intentionally a no-op: nothing on this screen depends on Document updates.
	 */
	@Override
	protected void onUpdateUI(Document data) throws Exception {
	}

	@Override
	protected int getLayoutId() {
		// Layout resource for this screen; it must supply the three switch view ids read in
		// onCreate.
		return R.layout.setting_myaccount;
	}
}
