package com.brinofen.rentarix.consult.activity;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.bean.PFillInfo;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.consult.view.ConsultInfoCtl;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.HashMap;

/**
 * 患者完善资料：姓名、性别（0 男 1 女）、年龄、病史、过敏史。已注册的用 updateSick，否则 saveSick
 */
public class PatientEditingActivity extends AbstractActivity {

	private static final String TAG = LogUtil.getLogUtilsTag(PatientEditingActivity.class);

	private EditText mName, mAge, mSickHis, mAllergyHis;
	private RadioGroup mSex;
	private PFillInfo mFillInfo = new PFillInfo();
	private CustomProgressDialog mDialog;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	protected int getLayoutID() {
		return R.layout.consult_patient_editing;
	}

	@Override
	protected void bindView() {
		setActionbar(R.string.h12b_patient_editing, true, false);
		mName = (EditText) findViewById(R.id.patient_edit_name);
		mAge = (EditText) findViewById(R.id.patient_edit_age);
		mSickHis = (EditText) findViewById(R.id.patient_edit_sick_his);
		mAllergyHis = (EditText) findViewById(R.id.patient_edit_allergy_his);
		mSex = (RadioGroup) findViewById(R.id.patient_edit_sex);
		ConsultInfo info = Global.consultUserInfo();
		if (info != null) {
			ConsultInfoCtl ctl = new ConsultInfoCtl(info);
			ctl.inflateHead((ImageView) findViewById(R.id.patient_edit_head));
			ctl.inflateName(mName);
			ctl.inflateMedicalHistory(mSickHis);
			ctl.inflateAllergyHistory(mAllergyHis);
			mAge.setText(info.getAge());
			mSex.check("1".equals(info.getSex()) ? R.id.patient_edit_female : R.id.patient_edit_male);
		}
		findViewById(R.id.patient_edit_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		mFillInfo.setData(mName.getText().toString().trim(), mAge.getText().toString().trim(),
				mSickHis.getText().toString().trim(), mAllergyHis.getText().toString().trim());
		mFillInfo.setPhone(Global.getPhoneNum());
		mFillInfo.setSex(mSex.getCheckedRadioButtonId() == R.id.patient_edit_female);
		if (TextUtils.isEmpty(mFillInfo.getName()) || TextUtils.isEmpty(mFillInfo.getAge())) {
			ToastUtil.showMessage(R.string.h12b_patient_editing_incomplete);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", mFillInfo.getPhone());
		params.put("name", mFillInfo.getName());
		params.put("sex", mFillInfo.isSex() ? "1" : "0");
		params.put("age", mFillInfo.getAge());
		params.put("sickHistory", mFillInfo.getSickHis());
		params.put("sensHistory", mFillInfo.getAllergyHis());
		ConsultInfo info = Global.consultUserInfo();
		String address = info != null && info.isRegister() ? SCRequest.EDITOR_SICK : SCRequest.SICK_AUTHOR;
		mDialog = CustomProgressDialog.createDialog(this, false);
		mDialog.show();
		HttpsConnect.getInstance().request(address, params, new HttpResponse() {
			@Override
			public void onSuccess(SCRequest response) {
				String code = null;
				try {
					code = SCParser.getCode(response.getContent());
				} catch (Exception e) {
					LogUtil.e(TAG, "save sick " + e);
				}
				done(SCParser.CODE_SUCCESS.equals(code));
			}

			@Override
			public void onError(String error) {
				done(false);
			}
		});
	}

	private void done(final boolean ok) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (ok) {
					HttpsConnect.getInstance().updateConsultInfo(PatientEditingActivity.this, Global.getPhoneNum());
					ToastUtil.showMessage(R.string.save_success);
					finish();
				} else {
					ToastUtil.showMessage(R.string.save_fail);
				}
			}
		});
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
