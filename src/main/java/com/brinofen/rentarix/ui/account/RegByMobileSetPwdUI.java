/*
 * Collects a new password and its confirmation on a mobile-registration screen and plugs into the
 * SetPwdUI flow that checks and submits it. SetPwdUI.handleUpdatePassword reads both fields
 * through getPassword and getConfirmPass, reports rule failures to handleCheckPassword, and then
 * calls handleUpdatePasswordBefore. In set-password mode this class hands the password back to the
 * calling activity instead of letting the server update run. After a server update,
 * handleUpdatePasswordResult records the registered mobile on success or shows a toast with the
 * error code.
 */
package com.brinofen.rentarix.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.ui.account.mobile.MobileVerifyUI;
import com.brinofen.rentarix.ui.base.DialogManager;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.ToastUtil;
import com.brinofen.rentarix.utils.plugin.ErrorMessage;

import java.io.InvalidClassException;

public class RegByMobileSetPwdUI extends SetPwdUI {
	public static final String EXTRA_SETINTENT_HINT = "setintent_hint";
	private EditText mPass;
	private EditText mConfirmPass;
	private View mAccountContainer;
	private TextView mUsernameTv;
	private TextView mPassHintTv;
	private TextView mAccountWordingTv;
	private String mHint;
	private boolean mSetPwd;

	@Override
	protected int getLayoutId() {
		return R.layout.regbymobilesetpwd_reg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing or empty hint leaves the layout's own password hint text in place (see
		// initView).
		mHint = getIntent().getStringExtra(EXTRA_SETINTENT_HINT);
		// When true, the screen only collects a password for the caller: the account row is hidden
		// and no server update is sent from here.
		mSetPwd = getIntent().getBooleanExtra("set_password", false);
		initView();
	}

	private void initView() {
		setDisplayShowHomeEnalbed(false);
		setActionBarTitlePadding(this, 20, 0, 0, 0);
		setActionBarTitle(R.string.regbymobile_reg_setpwd_title);

		mPass = (EditText) findViewById(R.id.regbymobilereg_pass_et);
		mConfirmPass = (EditText) findViewById(R.id.regbymobilereg_pass_again_et);

		mUsernameTv = (TextView) findViewById(R.id.username_tv);
		mAccountContainer = findViewById(R.id.account_container);
		mPassHintTv = (TextView) findViewById(R.id.regbymobilerag_pass_hint);
		mAccountWordingTv = (TextView) findViewById(R.id.account_wording);

		if (mHint != null && mHint.length() > 0) {
			mPassHintTv.setText(mHint);
		}
		if (mSetPwd) {
			mAccountContainer.setVisibility(View.GONE);
		} else {
			mUsernameTv.setText(Global.clientInfo().getUserid());
		}

		TextView passWording = (TextView) findViewById(R.id.password_wording);
		TextView confirmPassWording = (TextView) findViewById(R.id.confirm_wording);
		
		// Gives the three labels the width of the widest measured text so they share one width;
		// for widths 80.4, 120.9 and 100 px each label becomes 120 px, since the int cast
		// truncates.
		float acctStrWidth = mAccountWordingTv.getPaint().measureText(
				mAccountWordingTv.getText().toString());
		float passStrWidth = passWording.getPaint().measureText(
				passWording.getText().toString());
		float confPassStrWidth = confirmPassWording.getPaint().measureText(
				confirmPassWording.getText().toString());
		float maxStrWidth = Math.max(Math.max(acctStrWidth, passStrWidth),confPassStrWidth);
		
		mAccountWordingTv.setWidth((int) maxStrWidth);
		passWording.setWidth((int) maxStrWidth);
		confirmPassWording.setWidth((int) maxStrWidth);
	}

	@Override
	protected String getPassword() {
		return mPass.getText().toString();
	}

	@Override
	protected String getConfirmPass() {
		return mConfirmPass.getText().toString();
	}

	private void resetText() {
		mPass.setText("");
		mConfirmPass.setText("");
	}

	@Override
	protected void handleCheckPassword(int errorResult) {
		// Both fields are cleared on every rule failure, so the user re-enters both values.
		resetText();
		// Codes come from SetPwdUI.handleUpdatePassword: 1 when the two entries differ, 2 when the
		// password is over 16 characters, and 4 when GenerateUtils.checkPasswordLengthLimit
		// rejects it; any other value shows no dialog.
		switch (errorResult) {
		case 1:
			DialogManager.showDialog(this,
					R.string.regbymobile_reg_setpwd_alert_title,
					R.string.regbymobile_reg_setpwd_alert_diff, false);
			break;
		case 2:
			DialogManager.showDialog(this,
					R.string.regbymobile_reg_setpwd_alert_title,
					R.string.regbymobile_reg_setpwd_alert_more_byte, false);
			break;
		case 3:
			DialogManager.showDialog(this, R.string.app_err_reg_title,
					R.string.verify_password_all_num_tip, false);
			break;
		case 4:
			DialogManager.showDialog(this, R.string.app_err_reg_title,
					R.string.verify_password_tip, false);
			break;
		}
	}

	@Override
	protected boolean handleUpdatePasswordBefore(String inputPassword) {
		// Returning true makes handleUpdatePassword stop before ContactService.doUpdatePwd, so in
		// set-password mode the password leaves only as the result extra "kintent_password" with
		// RESULT_OK.
		if (mSetPwd && inputPassword != null) {
			Intent intent = new Intent(this, MobileVerifyUI.class);
			intent.putExtra("kintent_password", inputPassword);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.handleUpdatePasswordBefore(inputPassword);
	}

	@Override
	protected boolean handleUpdatePasswordResult(String requestKey,
			int errorCode, String errorMsg) {
		if (errorCode == 0) {
			try {
				// Error code 0 means success; it is also the code SetPwdUI.onUpdateUI passes for
				// request key 201036.
				CCPPreferences.savePreference(
						CCPPreferenceSettings.SETTINGS_REGIST_MOBILE,
						mCurrentMobile, true);
			} catch (InvalidClassException e) {
				e.printStackTrace();
			}
			finish();
			return true;
		}

		// Non-zero codes are either the server code parsed in SetPwdUI.onError or -1 for any other
		// failure; the screen stays open for another try.
		ToastUtil.showMessage(getString(R.string.fmt_set_err, errorCode,
				ErrorMessage.getErrorMessage(errorCode)));
		return false;
	}
}
