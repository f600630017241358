/*
 * Base for consultation screens: onCreate sets the layout given by getLayoutID and then calls
 * bindView, so subclasses find and fill their views only after the layout exists. The setActionbar
 * helpers adjust the support action bar and do nothing when the activity has none. The home (up)
 * button closes the screen.
 */
package com.brinofen.rentarix.consult.activity.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * 咨询模块界面基类：加载布局、绑定控件、设置ActionBar
 */
public abstract class AbstractActivity extends ActionBarActivity {

	/**
	 * 界面布局
	 */
	protected abstract int getLayoutID();

	/**
	 * 布局加载后初始化控件和数据
	 */
	protected abstract void bindView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before bindView, whose findViewById calls would return null without the
		// layout.
		setContentView(getLayoutID());
		bindView();
	}

	/**
	 * @param titleRes 标题
	 * @param showHomeAsUp 是否显示返回
	 * @param showHome 是否显示图标
	 */
	protected void setActionbar(int titleRes, boolean showHomeAsUp, boolean showHome) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) {
			return;
		}
		actionBar.show();
		actionBar.setTitle(titleRes);
		actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
		actionBar.setDisplayShowHomeEnabled(showHome);
	}

	/**
	 * 显示或隐藏ActionBar
	 */
	protected void setActionbar(boolean show) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) {
			return;
		}
		if (show) {
			actionBar.show();
		} else {
			actionBar.hide();
		}
	}

	/**
	 * 是否显示ActionBar图标
	 */
	protected void setActionbarIcon(boolean show) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(show);
		}
	}

	/**
	 * 是否显示返回箭头
	 */
	protected void setActionbarArrowView(boolean show) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(show);
		}
	}

	/**
	 * 使用自定义的标题栏
	 */
	protected void setCustomeActionbar(int gravity, View view) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) {
			return;
		}
		actionBar.show();
		// Home icon and title are switched off so only the custom view shows, stretched to fill
		// the bar and placed by the given gravity.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, gravity));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled through setActionbar lands here and just finishes the activity
		// rather than navigating to a parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
