/*
 * Preference-list settings screen loaded from settings_pref. On create it sets the back action and
 * decides whether the settings_about_ccp row shows a new-version badge, based on the
 * version_update system config flag. onPreferenceClick routes rows by key either to other screens
 * or to the logout dialog. Confirming logout clears all notifications and deletes stored patients
 * when the consult user is a doctor. It then shows a progress indicator and sends a logout request
 * with this activity. When onUpdateUI receives the reply with the matching request key, it ends
 * the whole process.
 */
package com.brinofen.rentarix.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.dialog.CCPAlertDialog;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.base.preference.CCPPreference;
import com.brinofen.rentarix.ui.base.preference.IPreferenceScreen;
import com.brinofen.rentarix.ui.base.preference.IconPreference;
import com.brinofen.rentarix.ui.base.preference.Preference;
import com.brinofen.rentarix.ui.preference.SystemConfigPrefs;
import com.brinofen.rentarix.utils.CCPNotificationManager;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;

/**
 * 系统设置界面
 */
public class SettingUI extends CCPPreference {
	/**
	 * Kept in a field so the button listeners, which run after create() has returned, can dismiss
	 * the same dialog instance.
	 */
	private CCPAlertDialog mLogoutDialog;
	private IPreferenceScreen mIPreferenceScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDisplayShowHomeEnalbed(false);

		setActionBarTitle(R.string.app_set);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});
		initCCPUpdate();
	}

	/**
	 * Requires the preference screen to be loaded and to contain an IconPreference keyed
	 * settings_about_ccp. If the version_update flag is absent, it reads as false, so the badge
	 * stays hidden.
	 */
	private void initCCPUpdate() {
		mIPreferenceScreen = getIPreferenceScreen();
		IconPreference aboutCCP = (IconPreference) mIPreferenceScreen
				.getBasePreference("settings_about_ccp");
		boolean versionUpdate = SystemConfigPrefs.getSystemConfigPrefs()
				.getBoolean("version_update", false);
		if (versionUpdate) {
			aboutCCP.setNewVisibility(View.VISIBLE);
			aboutCCP.setNewlyText(getString(R.string.app_new),
					R.drawable.new_tips_bg);
		} else {
			aboutCCP.setNewVisibility(View.GONE);
			// Clears the badge label so no earlier text remains when the flag is off.
			aboutCCP.setNewlyText("", -1);
		}
	}

	@Override
	protected int getPreferencesFromResourceId() {
		return R.xml.settings_pref;
	}

	@Override
	protected void onUpdateUI(Document data) throws Exception {
		// The progress dialog is closed on every update, not only the logout reply, before the
		// request key is checked.
		super.onUpdateUI(data);
		closeConnectionProgress();
		// logout response
		if ("201026".equals(data.getRequestKey())) {
			// Killing this app's own process ends every activity and all in-memory state at once,
			// rather than just finishing this screen.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	protected boolean onPreferenceClick(IPreferenceScreen preferenceScreen,
			Preference preference) {
		String key = preference.getKey();
		LogUtil.d(LogUtil.getLogUtilsTag(getClass()), key + " item has been clicked!");
		// Only the account info row returns false among the handled keys; the other handled rows
		// return true and any unknown key falls through to false.
		if ("settings_account_info".equals(key)) {
			CCPAppManager.doViewSettingsPersonalInfoUI(this);
			return false;
		} else if ("settings_notification_preference".equals(key)) {
			startActivity(new Intent(this, SettingsNotificationUI.class));
			return true;
		} else if ("settings_about_ccp".equals(key)) {
			startActivity(new Intent(this, SettingsAboutCCPUI.class));
			return true;
		} else if ("settings_about_system".equals(key)) {
			startActivity(new Intent(this, SettingCommonUI.class));
			return true;
		} else if ("settings_logout".equals(key)) {
			displayLogoutDialog();
			return true;
		}
		return false;
	}

	private void displayLogoutDialog() {
		CCPAlertBuilder alertBuilder = new CCPAlertBuilder(this);
		alertBuilder.setMessage("是否退出？");

		alertBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// mLogoutDialog is assigned just below, before show(), so it is set by the
						// time any button can be pressed.
						mLogoutDialog.dismiss();
					}
				});
		alertBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mLogoutDialog.dismiss();
						CCPNotificationManager.getInstance().cancelAll();
						// The null check guards the isDoctor call, so when consultUserInfo returns
						// null the stored patients are left untouched.
						if(Global.consultUserInfo() != null && Global.consultUserInfo().isDoctor()) {
							SQLiteManager.getInstance().delPatients();
						}
						// Notification and patient cleanup happen before the request is sent, so
						// they take effect whether or not a reply arrives.
						doSwitchLogout();
					}
				});
		mLogoutDialog = alertBuilder.create();
		mLogoutDialog.show();
	}

	private void doSwitchLogout() {
		// The progress stays visible until onUpdateUI closes it on the next update.
		showConnectionProgress(0, getString(R.string.settings_logout));
		ContactService.getInstance().doLogoutRequest(this);
	}

}
