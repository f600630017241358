/*
 * Opens a profile screen for a looked-up user. A Doctor goes to MyDoctorDetail and a Patient to
 * PatientPageActivity, each passed as an extra; anything else shows a toast.
 */
package com.brinofen.rentarix.consult.util;

import android.app.Activity;
import android.content.Intent;

import com.brinofen.rentarix.consult.activity.MyDoctorDetail;
import com.brinofen.rentarix.consult.activity.PatientPageActivity;
import com.brinofen.rentarix.consult.bean.Doctor;
import com.brinofen.rentarix.consult.bean.Patient;
import com.brinofen.rentarix.utils.ToastUtil;

/**
 * 按查到的用户（医生或患者）打开其主页
 */
public class SCQrcodeRetAct {

	private Activity mActivity;

	public SCQrcodeRetAct(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @param data Doctor 打开医生详情，Patient 打开患者主页
	 */
	public void handleResult(Object data) {
		Intent intent = null;
		if (data instanceof Doctor) {
			intent = new Intent(mActivity, MyDoctorDetail.class);
			intent.putExtra("com.brinofen.rentarix.action_consult_doctor_info", (Doctor) data);
		} else if (data instanceof Patient) {
			intent = new Intent(mActivity, PatientPageActivity.class);
			intent.putExtra("com.brinofen.rentarix.action_consult_patient_info", (Patient) data);
		}
		// Null, or any type other than Doctor or Patient, ends here with the toast and no
		// navigation.
		if (intent == null) {
			ToastUtil.showMessage("联系人不存在");
			return;
		}
		mActivity.startActivity(intent);
	}
}
