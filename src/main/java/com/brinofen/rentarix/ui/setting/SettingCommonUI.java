/*
 * Shows three on/off switches and keeps each one in step with a boolean in the app's shared
 * preferences. onCreate first reads each saved value into a public field. If a key is absent, it
 * uses the default held by the matching CCPPreferenceSettings entry. It then sets each SwitchView
 * to that field and attaches a listener. Each toggle updates the field and commits the new value
 * under the same key at once, so the field and the stored value agree while the activity lives.
 * The back menu item only finishes the activity.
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

public class SettingCommonUI extends CASActivity {
	/**
	 * These three fields mirror the stored switch values; they are filled before the views are set
	 * and rewritten on every toggle.
	 */
	public boolean switch_mic;
	public boolean switch_auto;
	public boolean switch_clear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarTitle(R.string.settings_about_system);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});

		// Each default is cast to Boolean and unboxed, so the SETTINGS_MIC, SETTINGS_AUTO and
		// SETTINGS_CLEAR entries must carry a non-null Boolean default or the read throws.
		SharedPreferences sp = CCPPreferences.getSharedPreferences();
		switch_mic = sp.getBoolean(
				CCPPreferenceSettings.SETTINGS_MIC.getId(),
				(Boolean) CCPPreferenceSettings.SETTINGS_MIC
						.getDefaultValue());
		switch_auto = sp.getBoolean(
				CCPPreferenceSettings.SETTINGS_AUTO.getId(),
				(Boolean) CCPPreferenceSettings.SETTINGS_AUTO
						.getDefaultValue());
		switch_clear = sp.getBoolean(
				CCPPreferenceSettings.SETTINGS_CLEAR.getId(),
				(Boolean) CCPPreferenceSettings.SETTINGS_CLEAR
						.getDefaultValue());
		 
		// The cast result is used without a null check, so the switchview_mic, switchview_auto and
		// switchview_clear ids must be present in the content view by the time onCreate reaches
		// here.
		SwitchView switchView_news = (SwitchView) findViewById(R.id.switchview_mic);
		switchView_news.setSwitchStatus(switch_mic);
		switchView_news.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {

			@Override
			public void onSwitchChanged(boolean open) {
				switch_mic = open;
				// commit writes synchronously and returns only after the write, so any later read
				// of this key elsewhere in the app sees the new value.
				CCPPreferences.getSharedPreferences().edit().putBoolean(
						CCPPreferenceSettings.SETTINGS_MIC.getId(), open).commit();
			}
		});
		
		
		SwitchView switchView_voice = (SwitchView) findViewById(R.id.switchview_auto);
		switchView_voice.setSwitchStatus(switch_auto);
		switchView_voice.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {

			@Override
			public void onSwitchChanged(boolean open) {
				switch_auto = open;
				CCPPreferences.getSharedPreferences().edit().putBoolean(
						CCPPreferenceSettings.SETTINGS_AUTO.getId(), open).commit();
			}
		});
		SwitchView switchView_shake = (SwitchView) findViewById(R.id.switchview_clear);
		switchView_shake.setSwitchStatus(switch_clear);
		switchView_shake.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {

			@Override
			public void onSwitchChanged(boolean open) {
				switch_clear = open;
				CCPPreferences.getSharedPreferences().edit().putBoolean(
						CCPPreferenceSettings.SETTINGS_CLEAR.getId(), open).commit();
			}
		});
	}

	/**
	 * Left empty: this screen does not react to Document updates.
	 */
	@Override
	protected void onUpdateUI(Document data) throws Exception {
	}

	@Override
	protected int getLayoutId() {
		// Layout resource for this screen; it is expected to hold the three SwitchView ids that
		// onCreate looks up.
		return R.layout.setting_commonui;
	}
}
