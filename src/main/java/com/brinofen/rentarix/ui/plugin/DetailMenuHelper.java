/*
 * Top-right menu for the income and expense detail screen. The create listener adds one item,
 * chosen by whether the current consult user is a doctor: love money for doctors and consult bill
 * otherwise. Each item uses its title string resource as its id. The select listener switches on
 * that id, opens the matching screen and passes along the user's gold count.
 */
package com.brinofen.rentarix.ui.plugin;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.DoctorIncomeListActivity;
import com.brinofen.rentarix.consult.activity.PatientSettings;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.ui.plugin.menu.ActionMenu;
import com.brinofen.rentarix.utils.Global;

/**
 * 收支明细页右上角菜单: 医生查看爱心值明细, 患者查看问诊账单
 */
public class DetailMenuHelper extends OverflowSubMenuHelper {

	public DetailMenuHelper(Activity activity) {
		super(activity);
		setOnCreateActionMenuListener(new ActionMenu.OnCreateActionMenuListener() {
			@Override
			public void OnCreateActionMenu(ActionMenu menu) {
				ConsultInfo user = Global.consultUserInfo();
				// With no consult user the menu stays empty, so tryShow() shows nothing.
				if (user == null) {
					return;
				}
				if (user.isDoctor()) {
					menu.add(R.string.detail_menu_love_money, R.string.detail_menu_love_money);
				} else {
					menu.add(R.string.detail_menu_consult_bill, R.string.detail_menu_consult_bill);
				}
			}
		});
		setOnActionMenuItemSelectedListener(new ActionMenu.OnActionMenuItemSelectedListener() {
			@Override
			public void OnActionMenuSelected(MenuItem menuItem, int position) {
				ConsultInfo user = Global.consultUserInfo();
				// The user is read again at click time, and goldCount is null when there is no
				// user.
				String goldCount = user == null ? null : user.getGoldCount();
				switch (menuItem.getItemId()) {
				case R.string.detail_menu_love_money: {
					Intent intent = new Intent(mActivity, DoctorIncomeListActivity.class);
					// The doctor screen gets the extra only when a count exists.
					if (goldCount != null) {
						intent.putExtra("com.brinofen.rentarix.user_info_gold_count", goldCount);
					}
					mActivity.startActivity(intent);
					break;
				}
				case R.string.detail_menu_consult_bill: {
					Intent intent = new Intent(mActivity, PatientSettings.class);
					// The patient screen always gets the extra, which may be null.
					intent.putExtra("goldNum", goldCount);
					mActivity.startActivity(intent);
					break;
				}
				default:
					break;
				}
			}
		});
	}
}
