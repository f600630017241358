/*
 * Adapts CCPActivityBase to a CASActivity by forwarding the init, layout id, class name and
 * base-view attach callbacks to the wrapped activity.
 */
package com.brinofen.rentarix.ui;

import android.view.View;

/**
 * CASActivity的ActionBar和布局实现，回调到所属的Activity
 */
public class CCPActivityImpl extends CCPActivityBase {

	private final CASActivity mActivity;

	public CCPActivityImpl(CASActivity activity) {
		mActivity = activity;
	}

	@Override
	protected String getClassName() {
		return mActivity.getClass().getName();
	}

	@Override
	protected void onInit() {
		mActivity.onActivityInit();
	}

	@Override
	protected int getLayoutId() {
		return mActivity.getLayoutId();
	}

	@Override
	protected View getContentLayoutView() {
		// No ready-made content view is supplied; only the activity's layout id is offered.
		return null;
	}

	@Override
	protected void onBaseContentViewAttach(View baseLayoutView) {
		mActivity.onBaseContentViewAttach(baseLayoutView);
	}
}
