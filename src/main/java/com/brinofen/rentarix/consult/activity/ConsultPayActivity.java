/*
 * Collects the product from the intent extras, or for flags 1 and 3 from the stored VIP notice for
 * preHandleId, and shows the doctor and price. The user then picks one of three channels, and buy
 * hands priceId, month and preHandleId to it with this activity as PayResult. Success only shows a
 * waiting notice and closes; failure shows the error and stays so the user can retry.
 */
package com.brinofen.rentarix.consult.activity;

import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.bean.VipNotices;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.util.NetUtil;
import com.brinofen.rentarix.pay.AlipayPay;
import com.brinofen.rentarix.pay.UnionPay;
import com.brinofen.rentarix.pay.WXPay;
import com.brinofen.rentarix.pay.util.PayResult;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.ToastUtil;

/**
 * 会员服务付款。flag：0 锦旗（priceId, price, name, duty, photoPath）；
 * 1 / 3 医生同意了的会员申请 / 锦旗（preHandleId，详情取自会员通知）；
 * 2 医生邀请的会员（preHandleId, priceId, price, month, serviceContent）。
 * 是否已付款只以服务器的会员通知为准，这里只发起支付
 */
public class ConsultPayActivity extends AbstractActivity implements View.OnClickListener, PayResult {

	private String mFlag;
	private String mPreHandleId;
	private String mPriceId;
	private String mPrice;
	private String mMonth;
	/**
	 * 0 means no channel chosen; buy refuses until it is 1 to 3.
	 */
	private int mPayWay = 0;
	private ImageView[] mPayWays;

	@Override
	protected int getLayoutID() {
		return R.layout.consult_pay;
	}

	@Override
	protected void bindView() {
		setActionbar(R.string.h12b_pay, true, false);
		mFlag = getIntent().getStringExtra("flag");
		mPreHandleId = getIntent().getStringExtra("preHandleId");
		mPriceId = getIntent().getStringExtra("priceId");
		mPrice = getIntent().getStringExtra("price");
		mMonth = getIntent().getStringExtra("month");
		String name = getIntent().getStringExtra("name");
		String duty = getIntent().getStringExtra("duty");
		String photo = getIntent().getStringExtra("photoPath");
		String content = getIntent().getStringExtra("serviceContent");
		// A found notice overrides the product and display extras, except preHandleId and flag;
		// otherwise the extras stay.
		if (("1".equals(mFlag) || "3".equals(mFlag)) && !TextUtils.isEmpty(mPreHandleId)) {
			VipNotices notice = SQLiteManager.getInstance().getNoticeVip(mPreHandleId);
			if (notice != null) {
				mPriceId = notice.getVipPriceId();
				// costMoney is preferred, with vipPrice used when it is empty.
				mPrice = TextUtils.isEmpty(notice.getCostMoney()) ? notice.getVipPrice() : notice.getCostMoney();
				mMonth = notice.getMonth();
				name = notice.getDoctorName();
				duty = notice.getDuty();
				photo = notice.getWebPhotoPath();
				content = notice.getServiceContent();
			}
		}
		// A missing month becomes "", so the pay calls never receive null for it.
		if (mMonth == null) {
			mMonth = "";
		}
		CacheManager.inflateHead(photo, (ImageView) findViewById(R.id.consult_pay_head), R.drawable.consult_doctor);
		((TextView) findViewById(R.id.consult_pay_name)).setText(name);
		((TextView) findViewById(R.id.consult_pay_duty)).setText(duty);
		((TextView) findViewById(R.id.consult_pay_content)).setText(content);
		((TextView) findViewById(R.id.consult_pay_price)).setText(getString(R.string.h12b_pay_price, mPrice == null ? "" : mPrice));
		mPayWays = new ImageView[] { (ImageView) findViewById(R.id.iv_m_one), (ImageView) findViewById(R.id.iv_m_two),
				(ImageView) findViewById(R.id.iv_m_three) };
		for (ImageView iv : mPayWays) {
			iv.setOnClickListener(this);
		}
		findViewById(R.id.buy).setOnClickListener(this);
		// Way 0 matches no index (i + 1 runs 1 to 3), so all three icons start unselected.
		switchPayWay(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_m_one:
			switchPayWay(1);
			break;
		case R.id.iv_m_two:
			switchPayWay(2);
			break;
		case R.id.iv_m_three:
			switchPayWay(3);
			break;
		case R.id.buy:
			buy();
			break;
		default:
			break;
		}
	}

	/**
	 * 支付方式：1 支付宝，2 微信，3 银联
	 */
	private void switchPayWay(int way) {
		mPayWay = way;
		for (int i = 0; i < mPayWays.length; i++) {
			// Way 2 selects index 1, the second icon.
			mPayWays[i].setImageResource(i + 1 == way ? R.drawable.selected : R.drawable.not_selected);
		}
	}

	private void buy() {
		// Checked in order: product, then channel, then network; the first failure shows its toast
		// and stops.
		if (TextUtils.isEmpty(mPriceId)) {
			ToastUtil.showMessage(R.string.h12b_pay_no_product);
			return;
		}
		if (mPayWay == 0) {
			ToastUtil.showMessage(R.string.h12b_pay_choose);
			return;
		}
		if (!NetUtil.getInstance(this).isNetworkAvailable()) {
			ToastUtil.showMessage(NetUtil.NOTCONNECT);
			return;
		}
		String phone = Global.getPhoneNum();
		if (mPayWay == 1) {
			AlipayPay.getInstance(this).pay(phone, mPriceId, mMonth, mPreHandleId, this);
		} else if (mPayWay == 2) {
			WXPay.getInstance(this).pay(phone, mPriceId, mMonth, mPreHandleId, this);
		} else {
			// UnionPay takes priceId before phone, unlike the other two channels.
			UnionPay.getInstance(this).pay(mPriceId, phone, mMonth, mPreHandleId, this);
		}
	}

	@Override
	public void onSuccess(String result) {
		// 会员状态等服务器的通知
		ToastUtil.showMessage(R.string.h12b_pay_wait_notice);
		finish();
	}

	@Override
	public void onFail(String error) {
		// An empty error falls back to the generic pay_fail text.
		ToastUtil.showMessage(TextUtils.isEmpty(error) ? getString(R.string.pay_fail) : error);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
