/*
 * Hosts one group-list fragment whose mode comes from an int index in the launching intent. Index
 * 0 shows the user's own groups with an action to start a new group, and any other value shows the
 * public group list. The index is read before the fragment is created, and the fragment is reused
 * after recreation. A group-list update broadcast makes the attached fragment reload in the same
 * mode.
 */
package com.brinofen.rentarix.ui.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.CCPAppManager;

public class GroupActivity extends CASActivity implements View.OnClickListener {

	/**
	 * Stays 0 unless the intent carries the group-index extra, and 0 selects the own-groups mode.
	 */
	private int mIndex;
	private PublicGroupsFragment mPublicGroupsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		handleIntent(getIntent());
		FragmentManager fm = getSupportFragmentManager();
		// After a configuration change the fragment manager has already restored the fragment, so
		// adding it again would stack a second copy; the existing one is reused instead.
		if (fm.findFragmentById(R.id.group_container) == null) {
			mPublicGroupsFragment = PublicGroupsFragment.newInstance(mIndex);
			fm.beginTransaction().add(
					R.id.group_container,
					mPublicGroupsFragment).commit();
		} else {
			mPublicGroupsFragment = (PublicGroupsFragment) fm.findFragmentById(R.id.group_container);
		}
		
		setDisplayShowHomeEnalbed(false);
		if (mIndex == 0) {
			setActionBarTitle(R.string.group_tab_selft);
			setActionMenuItem(0, R.string.top_item_desc_more, R.drawable.actionbar_add_icon, new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					CCPAppManager.doStartNewGroup(GroupActivity.this);
					return true;
				}
			});
		} else {
			setActionBarTitle(R.string.popu_group_list);
		}
		
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});
		
		registerReceiver(new String[]{"com.brinofen.rentarix.intent.CASIntent.ACTION_UPDATE_GROUPLIST_VIEW"});
	}
	
	private void handleIntent(Intent intent) {
		// The default of 1 applies only when the extra is present but is not an int, because
		// hasExtra already guards the read.
		if (intent.hasExtra("com.brinofen.rentarix.GROUP_INDEX")) {
			mIndex = intent.getIntExtra("com.brinofen.rentarix.GROUP_INDEX", 1);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.groupui_activity_container;
	}
	
	@Override
	protected void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);
		if(intent != null 
				&& "com.brinofen.rentarix.intent.CASIntent.ACTION_UPDATE_GROUPLIST_VIEW".equals(intent.getAction())) {
			if(mPublicGroupsFragment != null && mPublicGroupsFragment.isAdded()) {
				mPublicGroupsFragment.determinationLoadingMode(mIndex);
			}
		}
	}
}
