/*
 * Lets the user pay for a product for a given mobile number through Alipay or UnionPay. The number
 * and product ID arrive as the "mobile" and "product" extras, and without both the screen closes
 * as cancelled. The chosen provider reports back through this activity. On success it opens the
 * deal detail screen with the result and closes with RESULT_OK. On failure it shows the error in a
 * toast and closes as cancelled.
 */
package com.brinofen.rentarix.consult.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.dialog.CCPProgressDialog;
import com.brinofen.rentarix.pay.AlipayPay;
import com.brinofen.rentarix.pay.UnionPay;
import com.brinofen.rentarix.pay.util.PayResult;

public class PayPlatform extends AbstractActivity implements View.OnClickListener, PayResult {
	private String mMobileNumber;
	private String mProductId;
	private TextView mTitle;
	private ImageButton mAlipay;
	private ImageButton mWeixinpay;
	private ImageButton mUnionpay;
	private CCPProgressDialog mProgress;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_pay_platform;
	}

	@Override
	protected void bindView() {
		setActionbar(false);
		
		initView();
		parseIntent();
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.pay_platform_title);
		mAlipay = (ImageButton) findViewById(R.id.pay_platform_alipay);
		mUnionpay = (ImageButton) findViewById(R.id.pay_platform_union);
		mWeixinpay = (ImageButton) findViewById(R.id.pay_platform_weixin);
		mAlipay.setOnClickListener(this);
		mUnionpay.setOnClickListener(this);
		// The weixin button gets a null listener, so tapping it does not reach onClick.
		mWeixinpay.setOnClickListener(null);
	}

	private void parseIntent() {
		Intent intent = getIntent();
		if (intent.hasExtra("mobile")) {
			mMobileNumber = intent.getStringExtra("mobile");
		}
		if (intent.hasExtra("product")) {
			mProductId = intent.getStringExtra("product");
		}
		// Both values are passed to the pay calls, so a missing or empty one cancels the screen
		// before any button can be used.
		if (TextUtils.isEmpty(mMobileNumber) || TextUtils.isEmpty(mProductId)) {//送钱给谁 充值金额
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.pay_platform_alipay:
			// Alipay takes the mobile number first and the product ID second.
			AlipayPay.getInstance(this).pay(mMobileNumber, mProductId, "", "", this);
			break;

		case R.id.pay_platform_weixin:
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.pay_platform_union:
			// UnionPay takes the same values in the opposite order: product ID, then mobile
			// number.
			UnionPay.getInstance(this).pay(mProductId, mMobileNumber, "", "", this);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSuccess(String result) {
		Intent detail = new Intent(this, PatientDealActivity.class);
		detail.putExtra("data", result);
		startActivity(detail);
		// The result is set before finish so the calling activity receives RESULT_OK.
		setResult(RESULT_OK);
		finish();

		Log.d("PayPlatform", result);
	}

	@Override
	public void onFail(String error) {
		Log.d("PayPlatform", error);
		Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}

}
