/*
 * Tab that shows either a doctor home or a patient home as a child fragment in
 * R.id.consult_content. Both children are created in onActivityCreated. Each time the tab becomes
 * visible, setUserVisibleHint picks one from the stored consult user, swaps it in through change,
 * and opens ConsultGuide while the guide preference is still false. toggle switches between the
 * two.
 */
package com.brinofen.rentarix.consult.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.ConsultGuide;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.TabFragment;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.Global;

public class ConsultUI extends TabFragment{
	private DoctorUI mDoctorHome;
	private PatientUI mPatientHome;
	
	private Fragment mCurFragment;
	
	private ConsultInfo mUser;
	@Override
	protected int getLayoutId() {
		return R.layout.consult_ui;
	}

	@Override
	protected void onTabFragmentClick() {
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}

	@Override
	protected void onReleaseTabUI() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//初始化界面
		mDoctorHome = new DoctorUI();
		mPatientHome = new PatientUI();
		mCurFragment = mPatientHome;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			mUser = Global.consultUserInfo();
			// This relies on onActivityCreated having run first, since both child fragments are
			// created there.
			mDoctorHome.setConsultUI(this);
			mPatientHome.setConsultUI(this);
			//显示医生或者患者界面
			if (mUser.isDoctor()) {
				mCurFragment = mDoctorHome;
			} else {
				mCurFragment = mPatientHome;
			}
			change();
            // A missing preference counts as false, so the guide opens on each visible call until
            // true is stored under that key.
            Boolean consultGuide = CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.CONSULT_GUIDE.getId(), false);
			if (!consultGuide) {
				startActivity(new Intent(getActivity(), ConsultGuide.class));
			}
		}
	}
	
	//改变显示界面
	private void change() {
		if (mManager == null) {
			mManager = getChildFragmentManager();
		}
		mTransaction = mManager.beginTransaction();
		if (mCurFragment != null) {
			mTransaction.replace(R.id.consult_content, mCurFragment);
		}
		// commitAllowingStateLoss lets the swap go through even after the host state has been
		// saved, but such a swap is not kept in the saved state.
		mTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * Starts false, so the first toggle shows the doctor home and the second the patient home. The
	 * flag does not follow the child chosen in setUserVisibleHint.
	 */
	private  boolean mToggleFlag = false;
	//响应切换
	public void toggle() {
		if (mToggleFlag) {
			mCurFragment = mPatientHome;
		} else {
			mCurFragment = mDoctorHome;
		}
		mToggleFlag = !mToggleFlag;
		change();
	}
	
	private  FragmentManager mManager;
	private FragmentTransaction mTransaction;
}
