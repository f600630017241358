/*
 * Opens a screen holding a single BannerFragment in its content area, with an up arrow that closes
 * the screen.
 */
package com.brinofen.rentarix.consult.activity;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.fragment.BannerFragment;

public class BannerDetailActivity extends AbstractActivity {
	
	@Override
	protected int getLayoutID() {
		return R.layout.activity_public_fragment;
	}
	@Override
	protected void bindView() {
		setActionbarIcon(false);
		setActionbarArrowView(true);
		replaceFragment();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Reuses an existing BannerFragment found by tag, such as one restored after recreation, and
	 * builds one only when none exists.
	 */
	public void replaceFragment() {
		final String tag = BannerFragment.class.getSimpleName();
		Fragment curFragemnt = getSupportFragmentManager().findFragmentByTag(tag);
		if (curFragemnt == null) curFragemnt = BannerFragment.newInstance(this);
		getSupportFragmentManager().beginTransaction().replace(R.id.consult_content, curFragemnt,tag).commit();
	}
}
