/*
 * Charges a patient once a minute during a consult call. start() sends the first charge request,
 * and each success reply posts the next request one minute later on the main looper. A refused or
 * failed reply stops billing, shows a low-balance toast and runs the hang-up callback. mRunning
 * gates every step, so after stop() a late reply cannot restart the cycle. ConsultCallIn and
 * ConsultCallOut call start on answer and stop on release or destroy.
 */
package com.brinofen.rentarix.consult.activity;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.Balance;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;

/**
 * 咨询通话计费（ConsultCallOut / ConsultCallIn）：通话有单价且本方是患者时，
 * 接通后每分钟向服务器扣一次爱心（updateUserBalance）；服务器不同意或请求失败即挂断
 */
class ConsultCallBilling implements HttpResponse {

	private static final String TAG = LogUtil.getLogUtilsTag(ConsultCallBilling.class);
	/**
	 * 60 * 1000 = 60000 ms between charge requests.
	 */
	private static final long MINUTE = 60 * 1000;

	private final Runnable mHangUp;
	private String mDoctorPhone;
	private final String mUnitPrice;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Only the first request after construction sends "1"; stop does not reset it.
	 */
	private boolean mFirst = true;
	private boolean mRunning = false;

	private final Runnable mCharge = new Runnable() {
		public void run() {
			charge();
		}
	};

	/**
	 * @param hangUp 服务器不同意扣费时挂断
	 * @param doctorPhone 医生号码
	 * @param unitPrice 每分钟价格
	 */
	ConsultCallBilling(Runnable hangUp, String doctorPhone, String unitPrice) {
		mHangUp = hangUp;
		mDoctorPhone = doctorPhone;
		mUnitPrice = unitPrice;
	}

	/**
	 * 有单价且本方是患者
	 */
	boolean isCharged() {
		ConsultInfo self = Global.consultUserInfo();
		// A patient with price "2" is charged; "0", "abc", an empty price, no user info or a
		// doctor are not.
		if (TextUtils.isEmpty(mUnitPrice) || self == null || self.isDoctor()) {
			return false;
		}
		try {
			return Double.parseDouble(mUnitPrice.trim()) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 开始前查到的医生号码（ConsultCallIn） */
	void setDoctorPhone(String doctorPhone) {
		mDoctorPhone = doctorPhone;
	}

	/** 接通时开始 */
	void start() {
		// A second start while running does nothing; ConsultCallIn may call it from both onDoctor
		// and onCallAnswered.
		if (mRunning || !isCharged()) {
			return;
		}
		mRunning = true;
		charge();
	}

	/** 通话结束 */
	void stop() {
		mRunning = false;
		// Removes the pending minute charge; a reply already in flight may still post mCharge, but
		// charge() then returns at its mRunning check.
		mHandler.removeCallbacks(mCharge);
	}

	private void charge() {
		if (!mRunning) {
			return;
		}
		// The caller's number, the doctor's number and the first-request flag go out, and this
		// object receives the reply.
		HttpsConnect.getInstance().doCharge(Global.getPhoneNum(), mDoctorPhone, mFirst ? "1" : "0", this);
		mFirst = false;
	}

	@Override
	public void onSuccess(SCRequest response) {
		boolean ok = false;
		try {
			// A parse exception or any code other than CODE_SUCCESS leaves ok false and counts as
			// a refusal.
			Balance balance = SCParser.parseChargeResult(response.getContent());
			ok = SCParser.CODE_SUCCESS.equals(balance.getCode());
			LogUtil.d(TAG, "charge " + balance.getCode() + " gold " + balance.getGoldCount());
		} catch (Exception e) {
			LogUtil.e(TAG, "charge result " + e);
		}
		if (ok) {
			// The next charge is timed from this reply, so each interval is one minute plus the
			// request's round trip.
			mHandler.postDelayed(mCharge, MINUTE);
		} else {
			refused();
		}
	}

	@Override
	public void onError(String reason) {
		LogUtil.e(TAG, "charge error " + reason);
		refused();
	}

	private void refused() {
		// Posted to the main looper; the mRunning check skips the toast and hang-up if the call
		// already stopped.
		mHandler.post(new Runnable() {
			public void run() {
				if (mRunning) {
					stop();
					ToastUtil.showMessage(R.string.consult_balance_not_enough);
					mHangUp.run();
				}
			}
		});
	}
}
