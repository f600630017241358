/*
 * Second registration step, which keeps its state in fields across two hops. The mobile comes from
 * EXTRA_MOBILE, the typed code is stored, and RegByMobileSetPwdUI is then started for a result to
 * collect a password. With a non-empty password, ContactService.doClientAuth is sent with the
 * mobile, code and password. A "101011" response passes all three to LoginUI.doLoginSuccess, which
 * saves the login and opens LauncherUI.
 */
package com.brinofen.rentarix.ui.account.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.account.LoginUI;
import com.brinofen.rentarix.ui.account.RegByMobileSetPwdUI;
import com.brinofen.rentarix.utils.ToastUtil;

/**
 * 验证码验证：输入短信验证码并设置密码，验证通过后完成注册
 */
public class MobileVerifyUI extends CASActivity implements View.OnClickListener {

	public static final String EXTRA_MOBILE = "mobile";
	private static final int REQUEST_CODE_SET_PWD = 1;

	private EditText mCodeEt;
	private String mMobile;
	private String mCode;
	private String mPassword;

	@Override
	protected int getLayoutId() {
		return R.layout.mobile_verify;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.verify_title);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				finish();
				return true;
			}
		});
		mMobile = getIntent().getStringExtra(EXTRA_MOBILE);
		TextView tipTv = (TextView) findViewById(R.id.mobile_verify_tip_tv);
		tipTv.setText(getString(R.string.fmt_verify_tip, mMobile));
		mCodeEt = (EditText) findViewById(R.id.mobile_verify_code_et);
		Button nextBtn = (Button) findViewById(R.id.mobile_verify_next_btn);
		nextBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only an empty trimmed code is rejected; its length and characters are not checked here.
		String code = mCodeEt.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			ToastUtil.showMessage(R.string.verify_code_empty);
			return;
		}
		hideSoftKeyboard();
		mCode = code;
		// 设置登录密码
		Intent intent = new Intent(this, RegByMobileSetPwdUI.class);
		intent.putExtra("set_password", true);
		intent.putExtra("current_mobile", mMobile);
		startActivityForResult(intent, REQUEST_CODE_SET_PWD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled password screen or missing data sends nothing, leaving the user on this
		// screen with the code still stored.
		if (requestCode == REQUEST_CODE_SET_PWD && resultCode == RESULT_OK && data != null) {
			mPassword = data.getStringExtra("kintent_password");
			// mPassword is stored before the request, so the success handler can pass it on to
			// doLoginSuccess.
			if (!TextUtils.isEmpty(mPassword)) {
				ContactService.getInstance().doClientAuth(this, mMobile, mCode, mPassword);
			}
		}
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		if ("101011".equals(doc.getRequestKey())) {
			// doLoginSuccess finishes this activity and starts LauncherUI with
			// FLAG_ACTIVITY_CLEAR_TOP.
			LoginUI.doLoginSuccess(this, mMobile, mPassword, (ClientAuthInfo) doc);
		}
	}
}
