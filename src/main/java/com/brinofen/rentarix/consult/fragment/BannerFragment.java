/*
 * Shows a static page from R.layout.fragment_banner and sets the activity title when its view is
 * initialized; newInstance ignores its activity argument.
 */
package com.brinofen.rentarix.consult.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.brinofen.rentarix.R;

/**
 * 金旗（锦旗）服务说明页
 */
public class BannerFragment extends BaseFragment {

	public static Fragment newInstance(Activity activity) {
		return new BannerFragment();
	}

	@Override
	protected int getFragment() {
		return R.layout.fragment_banner;
	}

	@Override
	protected void initView() {
		super.initView();
		getActivity().setTitle(R.string.jin_qi_detail);
	}
}
