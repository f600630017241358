/*
 * Lets the user choose which phone number is shown (own, company or department) and stores that
 * choice. bindView finds the views and calls reqForNum, which asks HttpsConnect for a ShowPhone
 * for the current VoIP account. On success the result is cached in the local database, rows with
 * empty numbers are hidden, and an Assistant is built to track the pending choice and the
 * checkmark. The action-bar save button forwards to Assistant.save, which stores the choice and
 * closes the screen. If the request fails, the screen shows a message and closes.
 */
package com.brinofen.rentarix.consult.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.bean.ShowPhone;
import com.brinofen.rentarix.consult.cb.HttpResponse2;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.sqlite.ConsultSQLManager;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.ToastUtil;

/**
 * 设置-号码显示
 * 
 * 
 */
public class SettingNumberDisplay extends AbstractActivity {

	/**
	 * The three selectable rows; each gets the Assistant as its click listener only after a
	 * successful response.
	 */
	private TextView mTvSefl, mTvComp, mTvDepa;

	private HttpsConnect mReq = HttpsConnect.getInstance();

	private Dialog mDialog;

	/**
	 * Null until the request succeeds, so the save button does nothing before then.
	 */
	private Assistant mAssistant;

	/**
	 * Set before the Assistant is created, so Assistant.onClick can read it without a null check.
	 */
	private ShowPhone mShowPhone;

	/**
	 * Row containers for the company and department numbers, hidden when that number is empty.
	 */
	private LinearLayout mLlComp, mLlDepa;

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The save button is an action view rather than a plain menu item, so its clicks go to its
		// own listener and never reach onOptionsItemSelected.
		LinearLayout ll = new LinearLayout(this);
		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		ll.setLayoutParams(p);

		// 右上部按钮
		TextView mRightButton = new TextView(this);
		mRightButton.setTextSize(16);
		mRightButton.setBackground(getResources().getDrawable(R.drawable.actionbar_bg));
		mRightButton.setText(R.string.app_save);
		mRightButton.setGravity(Gravity.CENTER);
		mRightButton.setTextColor(Color.WHITE);
		mRightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAssistant != null) mAssistant.save();
			}
		});
		LayoutParams mRightButtonParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mRightButton.setPadding(40, 0, 40, 0);
		ll.addView(mRightButton, mRightButtonParams);
		ll.setGravity(Gravity.CENTER | Gravity.RIGHT);

		// Item id 1 with an empty title; SHOW_AS_ACTION_ALWAYS keeps the button in the bar instead
		// of the overflow menu.
		MenuItem menuItem = menu.add(0, 1, 0, "");
		MenuItemCompat.setActionView(menuItem, ll);
		MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.layout_setting_show_phonenum;
	}

	@Override
	protected void bindView() {
		setActionbar(R.string.app_set, true, false);
		mDialog = CustomProgressDialog.createDialog(this);
		mTvSefl = (TextView) findViewById(R.id.setting_show_num_self);
		mTvComp = (TextView) findViewById(R.id.setting_show_num_comp);
		mTvDepa = (TextView) findViewById(R.id.setting_show_num_depa);
		mLlComp = (LinearLayout) findViewById(R.id.ll_setting_show_num_comp);
		mLlDepa = (LinearLayout) findViewById(R.id.ll_setting_show_num_depa);
		reqForNum();
	}

	private void reqForNum() {
		// Without client info or a VoIP account no request is sent, no listeners are attached, and
		// the rows cannot be selected.
		if (Global.clientInfo() == null || TextUtils.isEmpty(Global.clientInfo().getVoipAccount())) return;
		showDialog();
		String voipId = Global.clientInfo().getVoipAccount();
		mReq.reqShowPhone(voipId, new HttpResponse2<ShowPhone>() {

			@Override
			public void onResponse(boolean isOk, String ret, ShowPhone t) {
				if (isOk && t != null) {
					mShowPhone = t;
					ConsultSQLManager.getInstance().updateNumDisplay(mShowPhone);
					Global.initNumDisplay();
					displayPage(mShowPhone);
					// The Assistant is created only here, after mShowPhone is set, so every click
					// it handles has data to read.
					mAssistant = new Assistant();
					mTvSefl.setOnClickListener(mAssistant);
					mTvComp.setOnClickListener(mAssistant);
					mTvDepa.setOnClickListener(mAssistant);
					dismissDialog();
				} else {
					dismissDialog();
					ToastUtil.showMessage(R.string.setting_show_phone_reqf);
					// finish is posted with runOnUiThread so it runs on the UI thread whichever
					// thread delivers the callback.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							finish();
						}
					});
				}
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		// The home arrow closes the screen; every other item is left to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
			flag = true;
		} else {
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	private void displayPage(ShowPhone showPhone) {
		if (showPhone != null) {
			// The self row is not touched here and keeps its layout visibility; for example, an
			// empty company number sets the company row to GONE.
			if (!TextUtils.isEmpty(showPhone.getCompanyPhone())) {
				setVisiable(mLlComp, View.VISIBLE);
			} else {
				setVisiable(mLlComp, View.GONE);
			}
			if (!TextUtils.isEmpty(showPhone.getDepartPhone())) {
				setVisiable(mLlDepa, View.VISIBLE);
			} else {
				setVisiable(mLlDepa, View.GONE);
			}

		}
	}

	/**
	 * Posts the change with runOnUiThread so displayPage can be called from the response callback;
	 * a null view is ignored.
	 */
	private void setVisiable(final View v, final int visibility) {
		if (v == null) return;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				v.setVisibility(visibility);
			}
		});

	}

	/**
	 * The isShowing checks stop show or dismiss from running twice on a dialog already in that
	 * state.
	 */
	private void showDialog() {
		if (mDialog != null && !mDialog.isShowing()) mDialog.show();
	}

	private void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
	}

	/**
	 * 辅助类
	 * 
	 * 
	 */
	class Assistant implements OnClickListener {
		/**
		 * Drawable placed at the right edge of the selected row as its mark.
		 */
		private int mResRightId = R.drawable.right;

		/**
		 * The pending choice, as key name and number; it is replaced on each click and written
		 * only by save.
		 */
		private String mNumName = "";
		private String mNum = "";

		/**
		 * Starts from the saved selection in the ShowPhone statics and marks the matching row; an
		 * empty or unknown name marks no row.
		 */
		Assistant() {
			mNumName = ShowPhone.SELECTED_NUMNAME_V;
			mNum = ShowPhone.getSELECTED_NUM_V();
			if (!TextUtils.isEmpty(ShowPhone.SELECTED_NUMNAME_V)) {
				if (ShowPhone.SELECTED_NUMNAME_V.equals("userPhone"))
					setSimpleRight(mTvSefl);
				else if (ShowPhone.SELECTED_NUMNAME_V.equals("companyPhone"))
					setSimpleRight(mTvComp);
				else if (ShowPhone.SELECTED_NUMNAME_V.equals("departPhone")) setSimpleRight(mTvDepa);
			}
		}

		/**
		 * Clears the right drawable from all three rows before setting it on tv, so at most one
		 * row carries the mark.
		 */
		private void setSimpleRight(final TextView tv) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mTvSefl.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					mTvComp.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					mTvDepa.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, mResRightId, 0);
				}
			});
		}

		/**
		 * An empty key or value skips the database write.
		 */
		private void update(String k, String v) {
			if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) return;
			ConsultSQLManager.getInstance().updateNumDisplay(k, v);
		}

		public void save() {
			// If nothing is chosen, for example no saved selection and no click, it shows
			// save_fail_none_num and the screen stays open.
			if (TextUtils.isEmpty(mNum) || TextUtils.isEmpty(mNumName)) {
				ToastUtil.showMessage(R.string.save_fail_none_num);
				return;
			}
			if (!TextUtils.isEmpty(mNumName)) {
				update("selectedPhoneNumName", mNumName);
				ShowPhone.SELECTED_NUMNAME_V = mNumName;
			}

			if (!TextUtils.isEmpty(mNum)) {
				update("selectedPhoneNum", mNum);
				ShowPhone.setSELECTED_NUM_V(mNum);
			}

			// The toast reflects the static values after the update; the screen closes either way.
			if (TextUtils.isEmpty(ShowPhone.getSELECTED_NUM_V()) || TextUtils.isEmpty(ShowPhone.SELECTED_NUMNAME_V))
				ToastUtil.showMessage(R.string.save_fail);
			else
				ToastUtil.showMessage(R.string.save_success);
			finish();
		}

		@Override
		public void onClick(View v) {
			// Example: tapping the company row moves the mark and sets mNumName to "companyPhone"
			// and mNum to the company number. save then writes these under "selectedPhoneNumName"
			// and "selectedPhoneNum".
			if (v instanceof TextView) setSimpleRight((TextView) v);
			switch (v.getId()) {
			case R.id.setting_show_num_self:
				mNumName = "userPhone";
				mNum = mShowPhone.getUserPhone();
				break;
			case R.id.setting_show_num_comp:
				mNumName = "companyPhone";
				mNum = mShowPhone.getCompanyPhone();
				break;
			case R.id.setting_show_num_depa:
				mNumName = "departPhone";
				mNum = mShowPhone.getDepartPhone();
				break;
			// Other views leave the pending choice unchanged.
			default:
				break;
			}
		}
	}
}
