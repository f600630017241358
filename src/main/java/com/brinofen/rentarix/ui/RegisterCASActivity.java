/*
 * Shows the mobile number passed in the intent and asks ContactService to register it each time
 * the send button is tapped. A response whose request key is "101010" ends the screen with
 * RESULT_OK, while the back item ends it with RESULT_CANCELED, so a caller waiting for a result
 * can tell the two apart. Any other response leaves the screen open.
 */
package com.brinofen.rentarix.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;

/**
 * 手机注册：向给定的手机号下发验证码，成功后返回RESULT_OK
 */
public class RegisterCASActivity extends CASActivity implements View.OnClickListener {

	private String mMobile;

	@Override
	protected int getLayoutId() {
		return R.layout.register_cas;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.regbymobile_reg_title);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				setResult(RESULT_CANCELED);
				finish();
				return true;
			}
		});
		// This extra is keyed by the registration-mobile preference id, not by a separate
		// constant.
		mMobile = getIntent().getStringExtra(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId());
		TextView mobileTv = (TextView) findViewById(R.id.register_mobile_tv);
		mobileTv.setText(getString(R.string.fmt_register_send_code, mMobile));
		Button sendBtn = (Button) findViewById(R.id.register_send_btn);
		sendBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ContactService.getInstance().doRegister(this, mMobile, 0);
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		if ("101010".equals(doc.getRequestKey())) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
