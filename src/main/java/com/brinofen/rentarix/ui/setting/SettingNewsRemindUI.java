/*
 * Shows the notification switches for news, voice and shake, each backed by a boolean in the app's
 * shared preferences. onCreate loads each stored value into a public field. A missing key falls
 * back to the default from its CCPPreferenceSettings entry. The field's value is then set on the
 * matching SwitchView. Every switch listener updates its field and commits the new value under the
 * same key at once, so the preference store always reflects the last toggle. The back menu item
 * finishes the activity.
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

public class SettingNewsRemindUI extends CASActivity {
	/**
	 * These fields mirror the three stored notification flags and change together with the
	 * switches.
	 */
	public boolean switch_news;
	public boolean switch_voice;
	public boolean switch_shake;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarTitle(R.string.setting_news_notice);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});

		// The casts on the defaults require SETTINGS_NEWS_NOTICE, SETTINGS_VOICE_NOTICE and
		// SETTINGS_SHAKE_NOTICE to hold non-null Boolean defaults; another type or null would
		// throw while unboxing.
		SharedPreferences sp = CCPPreferences.getSharedPreferences();
		switch_news = sp.getBoolean(
				CCPPreferenceSettings.SETTINGS_NEWS_NOTICE.getId(),
				(Boolean) CCPPreferenceSettings.SETTINGS_NEWS_NOTICE
						.getDefaultValue());
		switch_voice = sp.getBoolean(
				CCPPreferenceSettings.SETTINGS_VOICE_NOTICE.getId(),
				(Boolean) CCPPreferenceSettings.SETTINGS_VOICE_NOTICE
						.getDefaultValue());
		switch_shake = sp.getBoolean(
				CCPPreferenceSettings.SETTINGS_SHAKE_NOTICE.getId(),
				(Boolean) CCPPreferenceSettings.SETTINGS_SHAKE_NOTICE
						.getDefaultValue());
		
		// The switch must be given its stored state before the listener is attached. Otherwise,
		// setting the initial status could trigger the listener, if the view notifies on
		// programmatic changes.
		SwitchView switchView_news = (SwitchView) findViewById(R.id.switchview_news);
		switchView_news.setSwitchStatus(switch_news);
		switchView_news.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {

			@Override
			public void onSwitchChanged(boolean open) {
				switch_news = open;
				// commit is synchronous, so the new flag is readable from shared preferences as
				// soon as the user toggles the switch.
				CCPPreferences.getSharedPreferences().edit().putBoolean(
						CCPPreferenceSettings.SETTINGS_NEWS_NOTICE.getId(), open).commit();
			}
		});
		
		
		SwitchView switchView_voice = (SwitchView) findViewById(R.id.switchview_voice);
		switchView_voice.setSwitchStatus(switch_voice);
		switchView_voice.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {

			@Override
			public void onSwitchChanged(boolean open) {
				switch_voice = open;
				CCPPreferences.getSharedPreferences().edit().putBoolean(
						CCPPreferenceSettings.SETTINGS_VOICE_NOTICE.getId(), open).commit();
			}
		});
		SwitchView switchView_shake = (SwitchView) findViewById(R.id.switchview_shake);
		switchView_shake.setSwitchStatus(switch_shake);
		switchView_shake.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {

			@Override
			public void onSwitchChanged(boolean open) {
				switch_shake = open;
				CCPPreferences.getSharedPreferences().edit().putBoolean(
						CCPPreferenceSettings.SETTINGS_SHAKE_NOTICE.getId(), open).commit();
			}
		});

	}

	/**
	 * Empty: this screen ignores Document updates.
	 */
	@Override
	protected void onUpdateUI(Document data) throws Exception {
	}

	@Override
	protected int getLayoutId() {
		// Layout resource expected to contain the switchview_news, switchview_voice and
		// switchview_shake views.
		return R.layout.setting_news_remindui;
	}
}
