package com.brinofen.rentarix.consult.activity;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.bean.Patient;
import com.brinofen.rentarix.consult.util.SCCallManager;
import com.brinofen.rentarix.consult.view.PatientCtl;
import com.brinofen.rentarix.utils.Global;

/**
 * 患者主页：extra com.brinofen.rentarix.action_consult_patient_info (Patient)。
 * 发消息、呼叫（医生）、病历夹（医生为该患者写的病历）
 */
public class PatientPageActivity extends AbstractActivity implements View.OnClickListener {

	public static final String PATIENT_INFO = "com.brinofen.rentarix.action_consult_patient_info";

	private Patient mPatient;

	@Override
	protected int getLayoutID() {
		return R.layout.consult_patient_page;
	}

	@Override
	protected void bindView() {
		setActionbar(R.string.h12b_patient_page, true, false);
		mPatient = (Patient) getIntent().getSerializableExtra(PATIENT_INFO);
		if (mPatient == null) {
			finish();
			return;
		}
		PatientCtl ctl = new PatientCtl(mPatient);
		ctl.setContext(this);
		ctl.inflateHead((ImageView) findViewById(R.id.patient_page_head));
		ctl.inflateName((TextView) findViewById(R.id.patient_page_name));
		ctl.infalteSex((ImageView) findViewById(R.id.patient_page_sex));
		ctl.inflateMedicalHistory((TextView) findViewById(R.id.patient_page_history));
		ctl.inflateAllergyHistory((TextView) findViewById(R.id.patient_page_allergy));
		((TextView) findViewById(R.id.patient_page_phone)).setText(mPatient.getPhone());
		((TextView) findViewById(R.id.patient_page_age)).setText(mPatient.getAge());
		findViewById(R.id.patient_page_msg).setOnClickListener(this);
		View call = findViewById(R.id.patient_page_call);
		View video = findViewById(R.id.patient_page_video);
		View record = findViewById(R.id.patient_page_record);
		ConsultInfo self = Global.consultUserInfo();
		boolean isDoctor = self != null && self.isDoctor();
		// 只有医生能呼叫患者、写病历
		call.setVisibility(isDoctor ? View.VISIBLE : View.GONE);
		video.setVisibility(isDoctor ? View.VISIBLE : View.GONE);
		record.setVisibility(isDoctor ? View.VISIBLE : View.GONE);
		call.setOnClickListener(this);
		video.setOnClickListener(this);
		record.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.patient_page_msg:
			SCCallManager.getInstance().sendConsultMessage(mPatient.getVoipid(), mPatient.getPhone(), mPatient.getName(), "");
			break;
		case R.id.patient_page_call:
			SCCallManager.getInstance().checkConsultVoipAndVideoState(this, mPatient, 0, true);
			break;
		case R.id.patient_page_video:
			SCCallManager.getInstance().checkConsultVoipAndVideoState(this, mPatient, 1, true);
			break;
		case R.id.patient_page_record:
			Intent intent = new Intent(this, RecordClampActivity.class);
			intent.putExtra(RecordClampActivity.PATIENT_INFO, mPatient);
			startActivity(intent);
			break;
		default:
			break;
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
