/*
 * Base fragment that inflates a layout chosen by a subclass, offers view lookup and
 * activity-launch helpers, and sends clicks and broadcasts back to overridable hooks. onCreateView
 * takes the layout id from getFragment and inflates it unless isDownPullRefresh returns true. It
 * then loads the consult user info, creates the shared click listener and calls initView, so
 * subclasses can look up views there. Receivers registered through registerReceiver deliver to
 * handleReceiver and are unregistered in onDetach, and one progress dialog field is shared by
 * startProgressDialog and stopProgressDialog.
 */
package com.brinofen.rentarix.consult.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.cb.OnTitleBarBtnClickListener;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.pullrefresh.base.PullToRefreshBase;
import com.brinofen.rentarix.consult.pullrefresh.base.PullToRefreshListView;
import com.brinofen.rentarix.consult.pullrefresh.base.PullToRefreshScrollView;
import com.brinofen.rentarix.consult.util.PullRefreshTimeUpdateUtil;
import com.brinofen.rentarix.consult.util.SCIntent;
import com.brinofen.rentarix.consult.util.SCView;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.utils.Global;

import java.util.Calendar;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment{
	
	protected CustomProgressDialog customProgressDialog = null;

	protected Context context;
	protected ConsultInfo mConsultInfo;
	protected HttpsConnect req = HttpsConnect.getInstance();
	public View mFragmentView;
	private InternalReceiver internalReceiver;
	protected NoDoubleClickListener mClickListener;
	private int mLayoutId;
	protected ScrollView mScrollView;
	/**
	 * When a subclass returns true, onCreateView skips inflation and does not set context.
	 * mFragmentView is then returned as whatever the subclass has put there, possibly null.
	 */
	public boolean isDownPullRefresh() {
		return false;
	}
	
	/**
	 * Subclasses that rely on the default inflation return a layout resource here; the default -1
	 * names no resource.
	 */
	protected int getFragment(){
		return -1;
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutId = getFragment();
		if (!isDownPullRefresh()) {
			mFragmentView = inflater.inflate(mLayoutId, container, false);
			context = getActivity();
		}

		mConsultInfo = Global.consultUserInfo();
		mClickListener = new NoDoubleClickListener();
		// initView runs only after mFragmentView and mClickListener are set, so views looked up
		// there can be given the listener.
		initView();
		return mFragmentView;
	}

	protected void initView() {
		
	}

	protected void handleReceiver(Context context, Intent intent) {

	}
	public void onNoDoubleClick(View v) {
		
	}
	
	/**
	 * Drops clicks that come less than MIN_CLICK_DELAY_TIME ms after the last accepted one. Since
	 * lastClickTime starts at 0, the first click always passes. Example: clicks at 5000, 5600 and
	 * 6000 ms run onNoDoubleClick for 5000 and 6000 (a gap of exactly 1000 passes). 5600 is
	 * dropped and does not move lastClickTime.
	 */
	public class NoDoubleClickListener implements View.OnClickListener {
		public static final int MIN_CLICK_DELAY_TIME = 1000;
		private long lastClickTime = 0;
		public void onClick(View v){
			long currentTime = Calendar.getInstance().getTimeInMillis();
			if(currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME){
				lastClickTime = currentTime;
				onNoDoubleClick(v);
			}
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// unregisterReceiver throws when this receiver was never registered, for example when
			// registerReceiver was not called; the empty catch ignores that.
			getActivity().unregisterReceiver(internalReceiver);
		} catch (Exception e){
			
		}
	}
	

	private OnTitleBarBtnClickListener onTitleBarbtnClick;

	public void setOnTitleBarBtnClickListener(
			OnTitleBarBtnClickListener onTitleBarbtnClick) {
		this.onTitleBarbtnClick = onTitleBarbtnClick;
	}
	
	protected PullToRefreshListView mPullListView;
	protected PullToRefreshScrollView mPullScrollView;

	private class InternalReceiver extends BroadcastReceiver{
		public void onReceive(Context context, Intent intent) {
			handleReceiver(context, intent);
		}
	}
	/**
	 * A null array does nothing. Every call reuses the one InternalReceiver and registers it again
	 * with a new filter built from these actions; an empty array gives a filter with no actions.
	 */
	protected final void registerReceiver(String[] actionArray){
		if(actionArray == null){
			return;
		}
		IntentFilter intentfilter = new IntentFilter();
		for(String action : actionArray){
			intentfilter.addAction(action);
		}
		if(internalReceiver == null){
			internalReceiver = new InternalReceiver();
		}
		getActivity().registerReceiver(internalReceiver, intentfilter);
	}

	/**
	 * Hidden views use GONE, so they take no layout space; the array itself must not be null.
	 */
	protected void setVisible(boolean isShow, View[] views){
		for(View v : views){
			if(isShow){
				v.setVisibility(View.VISIBLE);
			}else {
				v.setVisibility(View.GONE);
			}
		}
	}

	protected <T> T findViewById(int id){
		return  SCView.findViewById(mFragmentView, id);
	}
	
	protected View findView(int id){
		return SCView.findView(mFragmentView, id);
	}
	
	protected void stratActivity(Class<?> cls){
		SCIntent.startActivity(getActivity(), cls);
	}
	
	protected void stratActivity(Class<?> cls, Bundle b){
		SCIntent.stratActivity(getActivity(), cls, b);
	}
	
	/**
	 * The parameter hides the field of the same name, so the refresh is completed on the view
	 * passed in, and its last-update time is stored under configKey.
	 */
	public void setPullDownRefreshComplete(PullToRefreshBase<?> mPullListView, CCPPreferenceSettings configKey){
		mPullListView.onPullDownRefreshComplete();
		PullRefreshTimeUpdateUtil.setLastUpdateTime(configKey, mPullListView);
	}

	/**
	 * A dialog that exists but is no longer showing stays in the field and is shown again by
	 * startProgressDialog.
	 */
	protected void stopProgressDialog() {
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
			customProgressDialog = null;
		}
	}

	protected void startProgressDialog() {
		// Dismissing first means a dialog that is already showing is dropped and replaced rather
		// than shown twice.
		stopProgressDialog();
		if (customProgressDialog == null) {
			customProgressDialog = CustomProgressDialog.createDialog(
					getActivity(), true);
		}
		customProgressDialog.show();
	}
}
