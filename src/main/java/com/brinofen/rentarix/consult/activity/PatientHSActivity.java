package com.brinofen.rentarix.consult.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.fragment.PatientHSFragment;

/**
 * 患者看到的医生会员服务（购买），extras: doctor(Doctor), VipFlag(patient|doctor_patient)
 */
public class PatientHSActivity extends AbstractActivity {

	@Override
	protected int getLayoutID() {
		return R.layout.activity_public_fragment;
	}

	@Override
	protected void bindView() {
		setActionbar(R.string.member_service, true, false);
		PatientHSFragment fragment = new PatientHSFragment();
		Bundle args = new Bundle();
		args.putSerializable("doctor", getIntent().getSerializableExtra("doctor"));
		args.putString(PatientHSFragment.VIP_FLAG, getIntent().getStringExtra(PatientHSFragment.VIP_FLAG));
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.consult_content, fragment, PatientHSFragment.class.getSimpleName()).commit();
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
