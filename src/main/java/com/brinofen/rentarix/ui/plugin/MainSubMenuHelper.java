/*
 * Main screen top-right menu with three fixed items: personal center, settings and feedback. Each
 * item is handed to a CCPAppManager action when it is picked. The settings title switches to its
 * new variant while the version_update preference is true, and Updater sets that preference after
 * it finds a newer version.
 */
package com.brinofen.rentarix.ui.plugin;

import android.app.Activity;
import android.view.MenuItem;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.plugin.menu.ActionMenu;
import com.brinofen.rentarix.ui.preference.SystemConfigPrefs;

/**
 * 主界面右上角菜单: 个人中心、设置、意见反馈
 */
public class MainSubMenuHelper extends OverflowSubMenuHelper {

	public MainSubMenuHelper(Activity activity) {
		super(activity);
		setOnCreateActionMenuListener(new ActionMenu.OnCreateActionMenuListener() {
			@Override
			public void OnCreateActionMenu(ActionMenu menu) {
				menu.add(R.string.main_submenu_persion_center, R.string.main_submenu_persion_center);
				// The id stays main_submenu_settings whichever title is shown, so the switch below
				// still matches it.
				menu.add(R.string.main_submenu_settings,
						showNewTips() ? R.string.main_submenu_settings_new
								: R.string.main_submenu_settings);
				menu.add(R.string.main_submenu_feedback, R.string.main_submenu_feedback);
			}
		});
		setOnActionMenuItemSelectedListener(new ActionMenu.OnActionMenuItemSelectedListener() {
			@Override
			public void OnActionMenuSelected(MenuItem menuItem, int position) {
				switch (menuItem.getItemId()) {
				case R.string.main_submenu_persion_center:
					CCPAppManager.doPersionViewAction(mActivity);
					break;
				case R.string.main_submenu_settings:
					CCPAppManager.doViewSettingUI(mActivity);
					break;
				case R.string.main_submenu_feedback:
					CCPAppManager.doFeedbackView(mActivity);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 有新版本时菜单按钮上显示提示
	 */
	public boolean showNewTips() {
		// Returns false when the preference was never written.
		return SystemConfigPrefs.getSystemConfigPrefs().getBoolean("version_update", false);
	}
}
