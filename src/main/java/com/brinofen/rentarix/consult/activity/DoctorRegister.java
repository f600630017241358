package com.brinofen.rentarix.consult.activity;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.bean.FillInfo;
import com.brinofen.rentarix.consult.bean.Hospital;
import com.brinofen.rentarix.consult.bean.ResDepart;
import com.brinofen.rentarix.consult.bean.ResDepartToken;
import com.brinofen.rentarix.consult.bean.ResDuty;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 医生注册/修改资料（提交后由后台审核认证）：姓名、性别、身份证、执业证号、医院、科室、职称、擅长、推荐人
 */
public class DoctorRegister extends AbstractActivity {

	private static final String TAG = LogUtil.getLogUtilsTag(DoctorRegister.class);

	private EditText mName, mIdCard, mDocNum, mSpeciality, mIntroducer;
	private RadioGroup mSex;
	private Spinner mHospital, mDepart, mDuty;
	private List<Hospital> mHospitals = new ArrayList<Hospital>();
	private List<ResDepartToken> mDeparts = new ArrayList<ResDepartToken>();
	private List<ResDuty> mDutys = new ArrayList<ResDuty>();
	private FillInfo mFillInfo = new FillInfo();
	private boolean isEditer;
	private CustomProgressDialog mDialog;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	protected int getLayoutID() {
		return R.layout.consult_doctor_register;
	}

	@Override
	protected void bindView() {
		setActionbar(R.string.h12b_doctor_register, true, false);
		mName = (EditText) findViewById(R.id.register_name);
		mIdCard = (EditText) findViewById(R.id.register_id_card);
		mDocNum = (EditText) findViewById(R.id.register_doc_num);
		mSpeciality = (EditText) findViewById(R.id.register_speciality);
		mIntroducer = (EditText) findViewById(R.id.register_introducer);
		mSex = (RadioGroup) findViewById(R.id.register_sex);
		mHospital = (Spinner) findViewById(R.id.register_hospital);
		mDepart = (Spinner) findViewById(R.id.register_depart);
		mDuty = (Spinner) findViewById(R.id.register_duty);
		findViewById(R.id.register_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		ConsultInfo info = Global.consultUserInfo();
		isEditer = info != null && info.isDoctor();
		if (info != null) {
			mName.setText(info.getName());
			mIdCard.setText(info.getIdCard());
			mDocNum.setText(info.getDocNum());
			mSpeciality.setText(info.getSpeciality());
			mIntroducer.setText(info.getIntroducerPhone());
			mSex.check("1".equals(info.getSex()) ? R.id.register_female : R.id.register_male);
			mFillInfo.setHosId(info.getHosid());
			mFillInfo.setDepartid(info.getDepartmentId());
			mFillInfo.setDutyid(info.getDutyId());
		}
		loadLists();
	}

	/**
	 * 医院、科室、职称字典
	 */
	private void loadLists() {
		HttpsConnect.getInstance().reqHospitalList("", new ListResponse() {
			@Override
			void parse(String content) throws Exception {
				final List<Hospital> list = SCParser.getHosptials(content);
				mHandler.post(new Runnable() {
					public void run() {
						mHospitals.clear();
						List<String> names = new ArrayList<String>();
						int sel = 0;
						for (Hospital h : list) {
							if (h.getId() != null && h.getId().equals(mFillInfo.getHosId())) {
								sel = names.size();
							}
							mHospitals.add(h);
							names.add(h.getName());
						}
						setSpinner(mHospital, names, sel);
					}
				});
			}
		});
		HttpsConnect.getInstance().reqDepartList("", new ListResponse() {
			@Override
			void parse(String content) throws Exception {
				final List<ResDepart> list = SCParser.getDepart(content);
				mHandler.post(new Runnable() {
					public void run() {
						mDeparts.clear();
						List<String> names = new ArrayList<String>();
						int sel = 0;
						for (ResDepart group : list) {
							if (group.getSdepart() == null) {
								continue;
							}
							for (ResDepartToken d : group.getSdepart()) {
								if (d.getSid() != null && d.getSid().equals(mFillInfo.getDepartid())) {
									sel = names.size();
								}
								mDeparts.add(d);
								names.add(group.getPname() + " " + d.getSname());
							}
						}
						setSpinner(mDepart, names, sel);
					}
				});
			}
		});
		HttpsConnect.getInstance().reqDutyList("", new ListResponse() {
			@Override
			void parse(String content) throws Exception {
				final List<ResDuty> list = SCParser.getDutys(content);
				mHandler.post(new Runnable() {
					public void run() {
						mDutys.clear();
						List<String> names = new ArrayList<String>();
						int sel = 0;
						for (ResDuty d : list) {
							if (d.getId() != null && d.getId().equals(mFillInfo.getDutyid())) {
								sel = names.size();
							}
							mDutys.add(d);
							names.add(d.getName());
						}
						setSpinner(mDuty, names, sel);
					}
				});
			}
		});
	}

	private void setSpinner(Spinner spinner, List<String> names, int sel) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		if (sel < names.size()) {
			spinner.setSelection(sel);
		}
	}

	private void submit() {
		String name = mName.getText().toString().trim();
		if (TextUtils.isEmpty(name) || mHospital.getSelectedItemPosition() < 0
				|| mDepart.getSelectedItemPosition() < 0 || mDuty.getSelectedItemPosition() < 0
				|| mHospitals.isEmpty() || mDeparts.isEmpty() || mDutys.isEmpty()) {
			ToastUtil.showMessage(R.string.h12b_register_incomplete);
			return;
		}
		Hospital hospital = mHospitals.get(mHospital.getSelectedItemPosition());
		ResDepartToken depart = mDeparts.get(mDepart.getSelectedItemPosition());
		ResDuty duty = mDutys.get(mDuty.getSelectedItemPosition());
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("phone", Global.getPhoneNum());
		param.put("name", name);
		param.put("sex", mSex.getCheckedRadioButtonId() == R.id.register_female ? "1" : "0");
		param.put("idCard", mIdCard.getText().toString().trim());
		param.put("docNum", mDocNum.getText().toString().trim());
		param.put("hosid", hospital.getId());
		param.put("hosName", hospital.getName());
		param.put("cityid", hospital.getCityId());
		param.put("area", hospital.getAreaName());
		param.put("departmentId", depart.getSid());
		param.put("depart", depart.getSname());
		param.put("dutyId", duty.getId());
		param.put("duty", duty.getName());
		param.put("speciality", mSpeciality.getText().toString().trim());
		param.put("introducerPhone", mIntroducer.getText().toString().trim());
		mDialog = CustomProgressDialog.createDialog(this, false);
		mDialog.show();
		HttpsConnect.getInstance().reqSaveDoctor(isEditer, param, new HttpResponse() {
			@Override
			public void onSuccess(SCRequest response) {
				String code = null;
				String tips = null;
				try {
					code = SCParser.getCode(response.getContent());
					tips = SCParser.getSaveDoctor(response.getContent());
				} catch (Exception e) {
					LogUtil.e(TAG, "save doctor " + e);
				}
				final boolean ok = SCParser.CODE_SUCCESS.equals(code);
				final String msg = tips;
				mHandler.post(new Runnable() {
					public void run() {
						dismiss();
						ToastUtil.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.save_fail) : msg);
						if (ok) {
							// 重新取个人资料（身份、认证状态）
							HttpsConnect.getInstance().updateConsultInfo(DoctorRegister.this, Global.getPhoneNum());
							finish();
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
		});
	}

	private void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * 字典请求
	 */
	private abstract class ListResponse implements HttpResponse {
		abstract void parse(String content) throws Exception;

		@Override
		public void onSuccess(SCRequest response) {
			try {
				parse(response.getContent());
			} catch (Exception e) {
				LogUtil.e(TAG, "parse list " + e);
			}
		}

		@Override
		public void onError(String error) {
			ToastUtil.showMessage(R.string.download_data_error);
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
