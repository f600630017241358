package com.brinofen.rentarix.ui.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.core.Resource;
import com.brinofen.rentarix.core.tools.ServerException;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.base.DialogManager;
import com.brinofen.rentarix.ui.plugin.ActionMenuItem;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.GenerateUtils;
import com.brinofen.rentarix.utils.plugin.ErrorMessage;

public abstract class SetPwdUI extends CASActivity {
	private String mPassword;
	private ProgressDialog mDialog;
	private String mConfirmPassword;
	protected String mCurrentMobile;

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		closeConnectionProgress();
		if ("201036".equals(doc.getRequestKey())) {
			setResult(RESULT_OK);
			handleUpdatePasswordResult(doc.getRequestKey(), 0,
					doc.getRespDesc());
			String cryPass = GenerateUtils.cryptosPass(mPassword).replace("\u0000", "");
			CCPPreferences.savePreference(
					CCPPreferenceSettings.SETTINGS_CONTACT_BACKUP_VALIDATE,
					cryPass, true);
		}
	}

	@Override
	public void onError(String requestKey, Exception cause) {
		closeConnectionProgress();
		super.onError(requestKey, cause);
		if (cause instanceof ServerException) {
			ServerException se = (ServerException) cause;
			int code = Integer.parseInt(se.getServerCode());
			handleUpdatePasswordResult(requestKey, code,
					ErrorMessage.getErrorMessage(code));
		} else {
			handleUpdatePasswordResult(requestKey, -1,
					ErrorMessage.getErrorMessage(-1));
		}
	}

	@Override
	public void showConnectionProgress(int progress, String message) {
	}

	@Override
	public void closeConnectionProgress() {
		if ((mDialog != null) && (mDialog.isShowing())) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	protected ProgressDialog showSetPwdDialog(Context cx, String title,
			String message, DialogInterface.OnCancelListener cancelListener) {
		return DialogManager.showProgressDialog(cx, message, true,
				cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurrentMobile = getIntent().getStringExtra("current_mobile");
		setActionMenuItem(0, getString(R.string.app_finish),
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						return handleUpdatePassword();
					}
				}, ActionMenuItem.ActionType.ACTION_TYPE_BUTTON);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				setResult(RESULT_CANCELED);
				finish();
				return true;
			}
		});
	}

	protected boolean handleUpdatePassword() {
		mPassword = getPassword();
		mConfirmPassword = getConfirmPass();
		if (!TextUtils.isEmpty(mPassword)) {
			if (!(mPassword.equals(mConfirmPassword)))
				handleCheckPassword(1);
			else if (mPassword.length() > 16)
				handleCheckPassword(2);
			else if (GenerateUtils.checkChar(mPassword)) {
				DialogManager.showDialog(this,
						R.string.regbymobile_reg_setpwd_alert_title,
						R.string.verify_password_using_chinese, false);
			} else if (!GenerateUtils.checkPasswordLengthLimit(mPassword)) {
				handleCheckPassword(4);
			} else {
				hideSoftKeyboard();
				if (handleUpdatePasswordBefore(mPassword)) {
					return false;
				}
				final Resource r = ContactService.getInstance().doUpdatePwd(
						this, mCurrentMobile, null, mPassword, 1);
				mDialog = showSetPwdDialog(this, getString(R.string.app_tip),
						getString(R.string.reg_processing),
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								r.cancel();
							}
						});
				return false;
			}
		}
		return true;
	}

	protected abstract boolean handleUpdatePasswordResult(String requestKey,
			int errorCode, String errorMsg);

	protected abstract void handleCheckPassword(int reusltCode);

	protected abstract String getPassword();

	protected abstract String getConfirmPass();

	protected boolean handleUpdatePasswordBefore(String inputPassword) {
		return false;
	}

}
