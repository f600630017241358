/*
 * About screen built from settings_pref_about_ccp. It rebuilds its list on create, on every resume
 * and whenever the updater calls back through onUpdateVersoin. Each rebuild clears the screen,
 * reloads the resource and gives the header a trimmed version string. It then keeps either the
 * check-update row or the update row, depending on the version_update flag. Clicks are routed by
 * key to the what's-new screen, an updater run with progress, the app updater screen or an
 * instructions web page.
 */
package com.brinofen.rentarix.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.VersionWebviewActivity;
import com.brinofen.rentarix.ui.base.preference.CCPPreference;
import com.brinofen.rentarix.ui.base.preference.IPreferenceScreen;
import com.brinofen.rentarix.ui.base.preference.IconPreference;
import com.brinofen.rentarix.ui.base.preference.IconSummaryPreference;
import com.brinofen.rentarix.ui.base.preference.Preference;
import com.brinofen.rentarix.ui.plugin.updater.AppUpdaterUI;
import com.brinofen.rentarix.ui.plugin.updater.CheckVersionUpdate;
import com.brinofen.rentarix.ui.plugin.updater.Updater;
import com.brinofen.rentarix.ui.plugin.whatsnew.WhatsNewUI;
import com.brinofen.rentarix.ui.preference.SystemConfigPrefs;
import com.brinofen.rentarix.utils.Global;

/**
 * 关于云通信界面
 */
public class SettingsAboutCCPUI extends CCPPreference implements
		CheckVersionUpdate {
	/**
	 * Reassigned on every rebuild from getIPreferenceScreen; it is used only within
	 * setDefaultSettings.
	 */
	private IPreferenceScreen mPreferenceScreen; 
	@Override
	protected int getPreferencesFromResourceId() {
		return R.xml.settings_pref_about_ccp;
	}
	@Override
	protected boolean onPreferenceClick(IPreferenceScreen preferenceScreen,
			Preference preference) {
		String key = preference.getKey();
		if ("funtion_about_ccp".equals(key)) {
			Intent intent = new Intent(this, WhatsNewUI.class);
			intent.putExtra("new_user", false);
			startActivity(intent);
		}else if ("funtion_check_update".equals(key)) {
			// This activity registers itself as the callback, so the updater's result triggers a
			// rebuild through onUpdateVersoin.
			Updater mUpdater = Updater.showWithProgress(this, null);
			mUpdater.setCallBack(this);
			mUpdater.beginUpdate((byte) 0x01);
		}else if ("funtion_update".equals(key)) {
			startActivity(new Intent(this, AppUpdaterUI.class));
		}else if ("settings_instructions".equals(key)) {
			startActivity(new Intent(this, VersionWebviewActivity.class));
		}else {
			// Unknown keys return false; every handled key falls through to the true below.
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDisplayShowHomeEnalbed(false);
		setActionBarTitle(R.string.settings_what_new);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return true;
			}
		});
		setDefaultSettings();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding again on resume means that returning from another screen shows the
		// version_update flag as it stands now.
		setDefaultSettings();
	}

	private void setDefaultSettings() {
		mPreferenceScreen = getIPreferenceScreen();
		// Clearing before reloading stops repeated rebuilds from adding duplicate rows, and it
		// restores any row an earlier pass removed.
		mPreferenceScreen.removeAll();
		mPreferenceScreen.addPreferencesFromResource(getPreferencesFromResourceId());
		
		SettingsAboutCCPHeaderPreference versionPref = (SettingsAboutCCPHeaderPreference) mPreferenceScreen
				.getBasePreference("settings_about_ccp_header");
		
		String fullVersion = Global.getVersion();
		// Keeps only the text before the first "_r": for example, 1.2.3_r45 becomes 1.2.3, while
		// an empty string or one without "_r" passes through unchanged.
		if (!TextUtils.isEmpty(fullVersion)
				&& fullVersion.indexOf("_r") != -1) {
			fullVersion = fullVersion.substring(0,
					fullVersion.indexOf("_r"));
		}
		versionPref.setVersion(fullVersion);
		
		//更新检测设置
		boolean update = SystemConfigPrefs.getSystemConfigPrefs()
				.getBoolean("version_update", false);
		IconSummaryPreference iconSummaryPreference = (IconSummaryPreference) mPreferenceScreen
				.getBasePreference("funtion_update");
		IconPreference checkUpdate = (IconPreference) mPreferenceScreen
				.getBasePreference("funtion_check_update");
		
		// Only one of the two update rows survives. With the flag set, the check row is removed
		// and the update row gets the badge and the client version as its summary; otherwise, the
		// update row is removed.
		if(update) {
			mPreferenceScreen.removePreference(checkUpdate);
			iconSummaryPreference.setNewlyVisible();
			iconSummaryPreference.setNewly(getString(R.string.app_new),
					R.drawable.new_tips_bg);
			iconSummaryPreference.setSummary(Global.clientInfo().getClientVersion());
			iconSummaryPreference.setRightSummaryVisible();
		}else {
			mPreferenceScreen.removePreference(iconSummaryPreference);
		}
		// Refreshes the list after the removals and row changes above so they show on screen.
		mPreferenceScreen.notifyDataSetChanged();
	}

	@Override
	public void onUpdateVersoin() {
        setDefaultSettings();
	}
}
