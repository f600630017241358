/*
 * Builds the new-message notification settings screen and keeps its rows consistent with the
 * stored switches. initDefaultSettings clears the screen, reloads it from XML, writes true for any
 * switch that is missing or true, and removes the sound, shake, quiet-time and ringtone rows when
 * notifications are off (and the ringtone row when sound is off). Clicks on the main switch or the
 * sound switch rebuild the screen through the same method. onResume refreshes the ringtone summary
 * from the stored name. onCreate must run initDefaultSettings before onResume, because the
 * ringtone refresh reads mIPreferenceScreen.
 */
package com.brinofen.rentarix.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.ui.base.DialogManager;
import com.brinofen.rentarix.ui.base.preference.CCPPreference;
import com.brinofen.rentarix.ui.base.preference.CheckBoxPreference;
import com.brinofen.rentarix.ui.base.preference.IPreferenceScreen;
import com.brinofen.rentarix.ui.base.preference.Preference;
import com.brinofen.rentarix.utils.CCPVibrateUtil;
import com.brinofen.rentarix.utils.LogUtil;

import java.util.LinkedList;

/**
 * 新消息通知
 */
public class SettingsNotificationUI extends CCPPreference {
	/**
	 * Set on every initDefaultSettings call; settingMessageRingtone and setSoundShakePrefEnabled
	 * dereference it without a null check.
	 */
	IPreferenceScreen mIPreferenceScreen;

	@Override
	protected int getPreferencesFromResourceId() {
		return R.xml.settings_pref_notification;
	}

	@Override
	protected boolean onPreferenceClick(IPreferenceScreen preferenceScreen,
			Preference preference) {
		String key = preference.getKey();
		LogUtil.d(LogUtil.getLogUtilsTag(getClass()), key + "item has been clicked!");
		boolean handle = false;
		/* New message notice button */
		if ("settings_new_msg_notification".equals(key)) {
			// Rebuilding first re-applies the stored value, so the sound, shake, quiet-time and
			// ringtone rows appear or disappear to match the switch.
			initDefaultSettings();
			// The result is always true, so this click counts as handled.
			handle = this.setSoundShakePrefEnabled(((CheckBoxPreference) preference).isChecked());
			
		} else if ("settings_sound".equals(key)) {
	        // Rebuilding adds or removes the ringtone row to follow the sound switch.
	        initDefaultSettings();
	        handle = true;
		} else if ("settings_shake".equals(key)) {
		/* Whether set shake */
			boolean isChecked = getSharedPreferences().getBoolean(key, false);
			CCPVibrateUtil.shake(this, isChecked);
	        	handle = true;
		} else if ("settings_active_time".equals(key)) {// 消息屏蔽
			this.startActivity(new Intent(this, SettingsActiveTimeUI.class));
			handle = true;
		} else if ("settings_notification_ringtone".equals(key)) {
			this.startActivity(new Intent(this, SettingsRingtoneUI.class));
	        handle = true;
		} else if("settings_enterprise_notify".equals(key)) {
			// Item order is the index order that the dialog's listener receives in which.
			LinkedList<CharSequence> items = new LinkedList<CharSequence>();
			items.add(getString(R.string.settings_plugings_disturb_on));
			items.add(getString(R.string.settings_plugings_disturb_on_night));
			items.add(getString(R.string.settings_plugings_disturb_off));
			DialogManager.showDialog(this
					, getString(R.string.settings_enterprise_notify)
					, items
					, 0, getString(R.string.settings_enterprise_disturb_time_tip), new DialogManager.OnSingleClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
		}
		// False for the enterprise-notify row and for unknown keys.
		return handle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setDisplayShowHomeEnalbed(false);
		this.setActionBarTitle(R.string.settings_notification);
		this.initDefaultSettings();
		
		this.setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				SettingsNotificationUI.this.finish();
				return true;
			}
		});
	}
	
	private void initDefaultSettings() {
		mIPreferenceScreen = getIPreferenceScreen();
		SharedPreferences prefs = getSharedPreferences();
		// Clearing before re-adding lets repeated calls start from the full XML list instead of
		// stacking duplicates or keeping removed rows.
		mIPreferenceScreen.removeAll();
		mIPreferenceScreen.addPreferencesFromResource(getPreferencesFromResourceId());
		CheckBoxPreference mmIsAcceptNewMessageCboxPrf = (CheckBoxPreference) mIPreferenceScreen
				.getBasePreference("settings_new_msg_notification");
		// A missing key reads as true, so on first launch true is written back and the box is
		// checked. A stored false leaves the box as loaded.
		if (prefs.getBoolean(mmIsAcceptNewMessageCboxPrf.getKey(), true)) {
			prefs.edit()
					.putBoolean(mmIsAcceptNewMessageCboxPrf.getKey(), true)
					.commit();
			mmIsAcceptNewMessageCboxPrf.setChecked(true);
		}
		// Runs while all rows still exist, so both rows are found before any removal below.
		setSoundShakePrefEnabled(mmIsAcceptNewMessageCboxPrf.isChecked());
		if (mmIsAcceptNewMessageCboxPrf.isChecked()) {
			CheckBoxPreference mmSoundCboxPref = (CheckBoxPreference) mIPreferenceScreen
					.getBasePreference("settings_sound");
			if (prefs.getBoolean(mmSoundCboxPref.getKey(), true)) {
				prefs.edit().putBoolean(mmSoundCboxPref.getKey(), true)
						.commit();
				mmSoundCboxPref.setChecked(true);
				// Only reached when sound is on, because the ringtone row exists only then.
				settingMessageRingtone();
			} else {
				mIPreferenceScreen.removePreference("settings_notification_ringtone");
			}
			
			CheckBoxPreference mmShakeCboxPref = (CheckBoxPreference) mIPreferenceScreen
					.getBasePreference("settings_shake");
			if (prefs.getBoolean(mmShakeCboxPref.getKey(), true)) {
				prefs.edit().putBoolean(mmShakeCboxPref.getKey(), true)
						.commit();
				mmShakeCboxPref.setChecked(true);
			}
		} else {
			mIPreferenceScreen.removePreference("settings_sound");
			mIPreferenceScreen.removePreference("settings_shake");
			mIPreferenceScreen.removePreference("settings_active_time");
			mIPreferenceScreen.removePreference("settings_notification_ringtone");
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		this.settingMessageRingtone();
	}
	
	/**
	 * Shows the stored ringtone name, or the system-default string when none is stored, then
	 * redraws the list.
	 */
	private void settingMessageRingtone(){
		Preference messageRingtonePref = mIPreferenceScreen.getBasePreference("settings_notification_ringtone");
		// The row is absent when notifications or sound are off.
		if(messageRingtonePref != null) {
			messageRingtonePref.setSummary(getSharedPreferences().getString("settings.ringtone.name", getString(R.string.settings_notification_ringtone_sys)));
		}
		mIPreferenceScreen.notifyDataSetChanged();
	}

	/**
	 * Null checks are needed because these rows are removed when notifications are off. Always
	 * returns true.
	 */
	private boolean setSoundShakePrefEnabled(boolean enable) {
		Preference soundPref = mIPreferenceScreen.getBasePreference("settings_sound");
		Preference shakePref = mIPreferenceScreen.getBasePreference("settings_shake");
		if (soundPref != null) {
			soundPref.setEnabled(enable);
		}
		if (shakePref != null) {
			shakePref.setEnabled(enable);
		}
		return true;
	}

}
