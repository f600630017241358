/*
 * Main screen "+" menu with four fixed items: conference, intercom, add contacts and group list.
 * Each item's id is its title string resource. Every pick is forwarded with that id to
 * CCPAppManager.doActionBarIntent.
 */
package com.brinofen.rentarix.ui.plugin;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.plugin.menu.ActionMenu;
import com.brinofen.rentarix.utils.LogUtil;

/**
 * 主界面"+"菜单: 多人会议、实时对讲、添加联系人、群组
 * (菜单项ID即文字资源ID, 由 CCPAppManager.doActionBarIntent 处理)
 */
public class PlusSubMenuHelper extends OverflowSubMenuHelper {

	public PlusSubMenuHelper(Activity activity) {
		super(activity);
		setOnCreateActionMenuListener(new ActionMenu.OnCreateActionMenuListener() {
			@Override
			public void OnCreateActionMenu(ActionMenu menu) {
				// The order of the add calls is the row order in the pop-up.
				menu.add(R.string.popu_new_conference, R.string.popu_new_conference);
				menu.add(R.string.popu_new_intephone, R.string.popu_new_intephone);
				menu.add(R.string.popu_add_contacts, R.string.popu_add_contacts);
				menu.add(R.string.popu_group_list, R.string.popu_group_list);
			}
		});
		setOnActionMenuItemSelectedListener(new ActionMenu.OnActionMenuItemSelectedListener() {
			@Override
			public void OnActionMenuSelected(MenuItem menuItem, int position) {
				// The position is not used; the id alone selects the action.
				CCPAppManager.doActionBarIntent(mActivity, menuItem.getItemId());
			}
		});
	}

	/**
	 * 主界面的 onActivityResult 转来; 菜单打开的界面都不返回结果
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs the codes; no result is acted on.
		LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "onActivityResult requestCode "
				+ requestCode + ", resultCode " + resultCode);
	}
}
