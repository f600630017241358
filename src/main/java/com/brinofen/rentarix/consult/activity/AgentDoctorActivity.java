package com.brinofen.rentarix.consult.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.fragment.AgentDoctorDetailFragment;
import com.brinofen.rentarix.consult.fragment.AgentDoctorFragment;

/**
 * 我协助的医生：0 医生列表，1 医生详情（该医生的助理）
 */
public class AgentDoctorActivity extends AbstractActivity {

	public static final String FRAGMENT_INDEX = "fragment_index";

	/**
	 * Optional listener, usually set by the current fragment; it may stay null.
	 */
	private AgentDoctorActivityClick mAgentDoctorActivityClick;

	public interface AgentDoctorActivityClick {
		void onActionBarRightClick();

		void onActionBarLeftClick();
	}

	public void setAgentDoctorActivityClick(AgentDoctorActivityClick click) {
		mAgentDoctorActivityClick = click;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_public_fragment;
	}

	@Override
	protected void bindView() {
		setActionbar(R.string.agent_doctor, true, false);
		Bundle b = getIntent().getExtras();
		// A missing extras bundle or key yields 0, and the detail fragment is chosen only when the
		// index equals AgentDoctorDetailFragment.INDEX.
		int index = b != null ? b.getInt(FRAGMENT_INDEX, 0) : 0;
		Fragment fragment;
		if (index == AgentDoctorDetailFragment.INDEX) {
			fragment = new AgentDoctorDetailFragment();
			// The whole extras bundle, FRAGMENT_INDEX included, becomes the detail fragment's
			// arguments.
			fragment.setArguments(b);
		} else {
			fragment = new AgentDoctorFragment();
		}
		// No back-stack entry here, so back from this first fragment leaves the activity.
		getSupportFragmentManager().beginTransaction().replace(R.id.consult_content, fragment).commit();
	}

	/**
	 * 从医生列表进入医生详情，返回时回到列表
	 */
	public void showDoctorDetail(Bundle args) {
		AgentDoctorDetailFragment fragment = new AgentDoctorDetailFragment();
		fragment.setArguments(args);
		// The back-stack entry makes onBackPressed pop to the list instead of finishing.
		getSupportFragmentManager().beginTransaction().replace(R.id.consult_content, fragment)
				.addToBackStack(AgentDoctorDetailFragment.TAG).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (mAgentDoctorActivityClick != null) {
				// The listener is notified first, then onBackPressed runs whether or not a
				// listener is set.
				mAgentDoctorActivityClick.onActionBarLeftClick();
			}
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
