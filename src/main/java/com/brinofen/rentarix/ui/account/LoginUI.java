package com.brinofen.rentarix.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.VoipAccountInfo;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.LauncherUI;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.CheckUtil;
import com.brinofen.rentarix.utils.GenerateUtils;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.io.InvalidClassException;

import net.sqlcipher.SQLException;

/**
 * 登录页面：手机号和密码登录
 */
public class LoginUI extends CASActivity implements View.OnClickListener {

	protected EditText mMobileEt;
	protected EditText mPassEt;
	private String mMobile;
	private String mPassword;

	@Override
	protected int getLayoutId() {
		return R.layout.login_ui;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.login_title);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				finish();
				return true;
			}
		});
		mMobileEt = (EditText) findViewById(R.id.login_mobile_et);
		mPassEt = (EditText) findViewById(R.id.login_pass_et);
		Button loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String mobile = CheckUtil.formatMobileNumber(mMobileEt.getText().toString());
		String password = mPassEt.getText().toString();
		if (!CheckUtil.checkMDN(mobile)) {
			ToastUtil.showMessage(R.string.regbymobile_reg_mobile_invalid);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToastUtil.showMessage(R.string.login_password_empty);
			return;
		}
		hideSoftKeyboard();
		mMobile = mobile;
		mPassword = password;
		ContactService.getInstance().doClientAuth(this, mobile, null, password);
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		if ("101011".equals(doc.getRequestKey())) {
			doLoginSuccess(this, mMobile, mPassword, (ClientAuthInfo) doc);
		}
	}

	/**
	 * 登录/注册成功：保存注册信息和通讯录备份密码，通知激活，进入主页面
	 */
	public static void doLoginSuccess(Activity context, String mobile, String password, ClientAuthInfo authInfo) {
		String preMobile = CCPPreferences.getSharedPreferences().getString(
				CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(),
				(String) CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getDefaultValue());
		CCPAppManager.isPreUser(preMobile, mobile);

		authInfo.setUserid(mobile);
		SQLiteManager.getInstance().updateClientAuthInfo(authInfo);
		// 自己的VoIP帐号, initVoipHelper 据此注册云通讯
		VoipAccountInfo voip = new VoipAccountInfo();
		voip.setUserid(mobile);
		voip.setMdn(mobile);
		voip.setVoipaccount(authInfo.getVoipAccount());
		try {
			UserSipInfoStorage.getInstance().saveVoipAccount(voip);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		CASApplication.getInstance().initClientAuthInfo();
		try {
			CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE, mobile, true);
			CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE, Global.IsActive, true);
			CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_CONTACT_BACKUP_VALIDATE,
					GenerateUtils.cryptosPass(password).replace("\u0000", ""), true);
		} catch (InvalidClassException e) {
			e.printStackTrace();
		}
		LogUtil.d(LogUtil.getLogUtilsTag(LoginUI.class), "client auth success, user " + mobile);
		CCPAppManager.handleActiveAction(context, Global.clientInfo());

		Intent intent = new Intent(context, LauncherUI.class);
		intent.putExtra(LauncherUI.ENTER_FROM_REG, true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		context.finish();
	}
}
