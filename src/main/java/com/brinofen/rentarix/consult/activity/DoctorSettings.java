package com.brinofen.rentarix.consult.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.ToastUtil;

/**
 * 医生接诊设置：在线状态（接诊/停诊/隐身）和爱心值（每分钟 1-5）
 */
public class DoctorSettings extends AbstractActivity implements HttpResponse {

	private static final String[] STATES = { "Diagnosis", "StopDiagnosis", "Invisible" };
	private static final int[] STATE_IDS = { R.id.doctor_set_online, R.id.doctor_set_stop, R.id.doctor_set_hide };
	private static final int[] PRICE_IDS = { R.id.doctor_set_price_1, R.id.doctor_set_price_2,
			R.id.doctor_set_price_3, R.id.doctor_set_price_4, R.id.doctor_set_price_5 };

	private RadioGroup mStateGroup;
	private RadioGroup mPriceGroup;
	private CustomProgressDialog mDialog;
	private String mState;
	private String mPrice;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	protected int getLayoutID() {
		return R.layout.consult_doctor_settings;
	}

	@Override
	protected void bindView() {
		setActionbar(R.string.h12b_doctor_settings, true, false);
		mStateGroup = (RadioGroup) findViewById(R.id.doctor_set_state);
		mPriceGroup = (RadioGroup) findViewById(R.id.doctor_set_price);
		ConsultInfo info = Global.consultUserInfo();
		if (info != null) {
			for (int i = 0; i < STATES.length; i++) {
				if (STATES[i].equals(info.getOnline())) {
					mStateGroup.check(STATE_IDS[i]);
				}
			}
			for (int i = 0; i < PRICE_IDS.length; i++) {
				if (String.valueOf(i + 1).equals(info.getUnitPrice())) {
					mPriceGroup.check(PRICE_IDS[i]);
				}
			}
		}
		((Button) findViewById(R.id.doctor_set_save)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		mState = null;
		mPrice = null;
		for (int i = 0; i < STATE_IDS.length; i++) {
			if (mStateGroup.getCheckedRadioButtonId() == STATE_IDS[i]) {
				mState = STATES[i];
			}
		}
		for (int i = 0; i < PRICE_IDS.length; i++) {
			if (mPriceGroup.getCheckedRadioButtonId() == PRICE_IDS[i]) {
				mPrice = String.valueOf(i + 1);
			}
		}
		if (mState == null || mPrice == null) {
			ToastUtil.showMessage(R.string.h12b_doctor_settings_choose);
			return;
		}
		mDialog = CustomProgressDialog.createDialog(this, false);
		mDialog.show();
		HttpsConnect.getInstance().reqSetUpOs(Global.getPhoneNum(), mPrice, mState, this);
	}

	@Override
	public void onSuccess(SCRequest response) {
		String code = null;
		try {
			code = SCParser.getCode(response.getContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
		final boolean ok = SCParser.CODE_SUCCESS.equals(code);
		mHandler.post(new Runnable() {
			public void run() {
				dismiss();
				if (ok) {
					ConsultInfo info = Global.consultUserInfo();
					if (info != null) {
						info.setOnline(mState);
						info.setUnitPrice(mPrice);
					}
					ToastUtil.showMessage(R.string.save_success);
					finish();
				} else {
					ToastUtil.showMessage(R.string.save_fail);
				}
			}
		});
	}

	@Override
	public void onError(String error) {
		mHandler.post(new Runnable() {
			public void run() {
				dismiss();
				ToastUtil.showMessage(R.string.save_fail);
			}
		});
	}

	private void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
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
