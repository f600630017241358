/*
 * Hosts a personal settings screen in a fragment. onCreate sets the action-bar title and back
 * handling, then adds SettingFragment under android.R.id.content unless the fragment manager
 * already holds one there. SettingFragment builds four tappable rows whose view ids are their
 * 1-based positions and fills the account header when logged in. Its onClick switches on that id:
 * row 1 opens contact sync and row 4 asks the user to confirm logout.
 */
package com.brinofen.rentarix.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.dialog.CCPAlertDialog;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.plugin.bakup.ui.ContactSync;
import com.brinofen.rentarix.utils.DensityUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;

public class PersionCenterActivity extends CASActivity {
	
	@SuppressLint("ValidFragment")
	public static class SettingFragment extends CCPPreferenceActivity implements View.OnClickListener {

		private LinearLayout mLinearLayout1;

		private LinearLayout.LayoutParams p1;
		private LinearLayout.LayoutParams p2;
		/** 帐号信息 **/
		private ImageView mUserAvatar;
		private TextView mUserNickName, mUserMobile;
		/**
		 * Icons and titles are parallel arrays indexed by row id minus one, so row 1 uses element
		 * 0 and row 4 uses element 3.
		 */
		private int[] iconCach = new int[] { 
				R.drawable.setting_icon_contact_save_restore_select,
				R.drawable.setting_icon_merge_contacts_select,
				R.drawable.setting_icon_import_sim_select,
				R.drawable.setting_icon_logout_select
				};
		private int[] title = new int[] { 
				R.string.setting_contact_backup,
				R.string.personal_setting_merge_contacts, 
				R.string.personal_setting_import_sim,
				R.string.logout };

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setTitleText(getString(R.string.personal_setting_title));
			// 初始化布局参数p1
			p1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 初始化布局参数p2
			p2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// p2 adds a 12 dp bottom margin, used for rows 3 and 4 to leave a gap below them.
			p2.bottomMargin = DensityUtil.dip2px(getActivity(), 12.0F);
			mLinearLayout1 = (LinearLayout) findViewById(R.id.personal_setting_layout);
			setTitleRBImageResource(R.drawable.setting_bg_icon, this);
			// 显示设置listview
			ClientAuthInfo clientInfo = null;
			initViewListView();
			initPersionResourceRefs();
			// Fills the header only when logged in and client info exists: the nickname shows the
			// app name and the mobile field shows the user id.
			if( Global.IsActive ){ // 已登录
				clientInfo = Global.clientInfo();
				if(clientInfo != null){
					mUserNickName.setText(R.string.app_name);
					mUserMobile.setText(clientInfo.getUserid());
				}
			}
		}
		
		private void initPersionResourceRefs() {
			mUserAvatar = (ImageView) findViewById(R.id.avatar_iv);
			mUserNickName = (TextView) findViewById(R.id.nick_name_tv);
			mUserMobile = (TextView) findViewById(R.id.user_name_tv);
		}

		/**
		 * 初始化设置
		 */
		private void initViewListView() {
			// Adds rows only to an empty container, so a second call does not duplicate them.
			if (mLinearLayout1.getChildCount() > 0) {
				LogUtil.d("Settings has been inited.");
			} else {
				for (int i = 1; i <= 4; i++) {
					addItemSettingView(i);
				}
			}
		}

		/**
		 * 添加设置子项布局
		 */
		private void addItemSettingView(int id) {
			int layoutid = R.layout.list_account_setting_item;
			View view = createItemView(layoutid, id);

			LinearLayout.LayoutParams p = p1;
			// Row 1 gets a header background, row 2 a center one, row 3 a bottom one with its line
			// hidden, and row 4 a single one; rows 3 and 4 take the margin params.
			if (id == 1) {
				view.setBackgroundResource(R.drawable.personal_setting_double_header_btn_back);
			} else if (id == 3) {
				view.setBackgroundResource(R.drawable.personal_setting_double_bottom_btn_back);
				view.findViewById(R.id.personal_setting_botton_line)
						.setVisibility(View.GONE);
				p = p2;
			} else if (id == 4) {
				view.setBackgroundResource(R.drawable.personal_setting_single_btn_back);
				p = p2;
			} else {
				view.setBackgroundResource(R.drawable.personal_setting_double_center_btn_back);
			}
			mLinearLayout1.addView(view, p);
		}

		/**
		 * 初始化子设置布局内容
		 */
		private View createItemView(int layoutid, int id) {
			View view = getActivity().getLayoutInflater().inflate(layoutid, null);
			// The row number becomes the view id, and onClick switches on it.
			view.setId(id);
			int index = id - 1;
			ImageView imageview = (ImageView) view.findViewById(R.id.personal_setting_raw_icon);
			imageview.setBackgroundResource(iconCach[index]);
			TextView textView = (TextView) view.findViewById(R.id.personal_setting_raw_desc);
			textView.setText(getString(title[index]));
			view.setOnClickListener(this);
			return view;
		}

		@Override
		protected int getLayoutId() {
			return R.layout.tab_more;
		}

		@Override
		public void onClick(View v) {
			// Rows 2 and 3 have no case, so tapping them does nothing.
			switch (v.getId()) {
			case 1:
				startActivity(new Intent(getActivity(), ContactSync.class));
				break;
			case 4:
				CCPAlertBuilder alertBuilder = new CCPAlertBuilder(getActivity());
				alertBuilder
						.setMessage(R.string.settings_logout_warning_tip)
						.setPositiveButton(R.string.settings_logout, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showConnectionProgress(0,getString(R.string.settings_logout));
								// Logout is posted to the handler after the progress display is
								// requested, so it does not run inside this dialog callback.
								getHandler().post(new Runnable() {
									public void run() {
										CCPAppManager.doLoginOutAction(getActivity());
									}
								});
							}
						})
						.setNegativeButton(R.string.dialog_cancel_button, null);
				CCPAlertDialog alertDialog = alertBuilder.create();
				alertDialog.show();
				break;

			default:
				break;
			}
		}
		
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.personal_setting_title);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				finish();
				return false;
			}
		});
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager restores the existing fragment, so a new one is
		// added only when none is found.
		Fragment fragment = fm.findFragmentById(android.R.id.content);
		if ( fragment == null) {
			SettingFragment settingFragment = new SettingFragment();
			fm.beginTransaction().add(android.R.id.content,settingFragment).commit();
		}
	}

	@Override
	protected int getLayoutId() {
		return -1;
	}

}
