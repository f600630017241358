/*
 * Base class for the main screen's tabs. Key presses are never consumed here. Subclasses must
 * handle a repeated tab click and release their UI; the release runs from onDestroy, after the
 * base teardown.
 */
package com.brinofen.rentarix.ui;

import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;

/**
 * 主界面选项卡Fragment基类
 */
public abstract class TabFragment extends CASFragment {

	/**
	 * 所在的主界面
	 */
	private ActionBarActivity mActionBarActivity;

	public void setActionBarActivity(ActionBarActivity activity) {
		mActionBarActivity = activity;
	}

	/**
	 * 再次点击当前选项卡
	 */
	protected abstract void onTabFragmentClick();

	/**
	 * 释放选项卡界面资源
	 */
	protected abstract void onReleaseTabUI();

	/**
	 * 选项卡不处理按键，返回键由所在的Activity处理（主界面退到后台）
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		onReleaseTabUI();
	}
}
