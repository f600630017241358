/*
 * Hosts SetPriceOnProjectFragment in the consult_content container and passes it the launching
 * intent's extras; the home button finishes the activity and consumes the event.
 */
package com.brinofen.rentarix.consult.activity;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.fragment.BannerFragment;
import com.brinofen.rentarix.consult.fragment.SetPriceOnProjectFragment;

public class SetPriceOnProjectActivity extends AbstractActivity {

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
		boolean ret=false;
		if(item.getItemId()==android.R.id.home){
			finish();
			ret =true;
		}else{
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	/**
	 * Reuses a fragment already registered under the BannerFragment class name tag, otherwise
	 * creates SetPriceOnProjectFragment, and commits it under that same tag.
	 */
	public void replaceFragment() {
		Fragment curFragemnt = null;
		String tag = BannerFragment.class.getSimpleName();
		curFragemnt = getSupportFragmentManager().findFragmentByTag(tag);
		if (curFragemnt == null) {
			curFragemnt = SetPriceOnProjectFragment.newInstance(this,getIntent().getExtras());

		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.consult_content, curFragemnt, tag).commit();
	}
}
