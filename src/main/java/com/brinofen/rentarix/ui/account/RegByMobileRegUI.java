/*
 * First registration step: it checks the entered mobile, asks CCPAppManager to request a code for
 * a result, and on RESULT_OK opens MobileVerifyUI with that mobile. The number is kept in mMobile
 * between the tap and the result, since onActivityResult gets only the request code to go on. This
 * activity does not finish itself, so it stays beneath the verify screen.
 */
package com.brinofen.rentarix.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.account.mobile.MobileVerifyUI;
import com.brinofen.rentarix.utils.CheckUtil;
import com.brinofen.rentarix.utils.ToastUtil;

/**
 * 手机号注册：输入手机号，获取验证码后进入验证页面
 */
public class RegByMobileRegUI extends CASActivity implements View.OnClickListener {

	private static final int REQUEST_CODE_REGIST = 1;
	private EditText mMobileEt;
	private String mMobile;

	@Override
	protected int getLayoutId() {
		return R.layout.regbymobilereg_ui;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.regbymobile_reg_title);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				finish();
				return true;
			}
		});
		mMobileEt = (EditText) findViewById(R.id.regbymobilereg_mobile_et);
		Button nextBtn = (Button) findViewById(R.id.regbymobilereg_next_btn);
		nextBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Formatting runs before validation, so checkMDN sees the normalized number; an invalid
		// number only shows a toast.
		String mobile = CheckUtil.formatMobileNumber(mMobileEt.getText().toString());
		if (!CheckUtil.checkMDN(mobile)) {
			ToastUtil.showMessage(R.string.regbymobile_reg_mobile_invalid);
			return;
		}
		hideSoftKeyboard();
		mMobile = mobile;
		CCPAppManager.doRegistCodeForResult(this, mobile, REQUEST_CODE_REGIST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_REGIST && resultCode == RESULT_OK) {
			// 验证码已下发
			Intent intent = new Intent(this, MobileVerifyUI.class);
			intent.putExtra(MobileVerifyUI.EXTRA_MOBILE, mMobile);
			startActivity(intent);
		}
	}

	/**
	 * No response is handled here; this screen relies on the activity result instead.
	 */
	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
