package com.brinofen.rentarix.consult.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.fragment.DoctorHSFragment;

/**
 * 医生的会员服务（健康服务套餐）
 */
public class DoctorHSActivity extends AbstractActivity {

	public static final String FRAGMENT_INDEX = "fragment_index";

	private OnActivityClick mOnActivityClick;

	public interface OnActivityClick {
		void onBackClick();

		void onActionBarLeftClick();
	}

	public void setOnActivityClick(OnActivityClick click) {
		mOnActivityClick = click;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_public_fragment;
	}

	@Override
	protected void bindView() {
		setActionbar(R.string.member_service, true, false);
		DoctorHSFragment fragment = new DoctorHSFragment();
		Bundle args = new Bundle();
		args.putString(DoctorHSFragment.DOCTOR_VOIP, getIntent().getStringExtra(DoctorHSFragment.DOCTOR_VOIP));
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.consult_content, fragment, DoctorHSFragment.class.getSimpleName()).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (mOnActivityClick != null) {
				mOnActivityClick.onActionBarLeftClick();
			} else {
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (mOnActivityClick != null) {
			mOnActivityClick.onBackClick();
		} else {
			super.onBackPressed();
		}
	}
}
