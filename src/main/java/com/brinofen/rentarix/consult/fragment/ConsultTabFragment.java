/*
 * Abstract base for patient-list tabs. It builds a pull-to-refresh list, fetches the doctor's
 * patients over HTTPS, stores them in the local database and shows the rows for the selected tab.
 * A refresh starts in querySickList, either from a pull-down or from the delayed WHAT_LOAD message
 * posted in onResume. onSuccess replaces the stored patients and posts WHAT_UPDATE or WHAT_ERROR
 * to mHandler, which dismisses the loading dialog and then reloads the current tab from the
 * database or reports the error. The host activity must be a PatientListsActivity that implements
 * IPatientsCallback, which receives counts, empty-state and error updates.
 */
package com.brinofen.rentarix.consult.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brinofen.rentarix.consult.activity.PatientListsActivity;
import com.brinofen.rentarix.consult.adapter.PatientAdapter;
import com.brinofen.rentarix.consult.bean.Patient;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.cb.IPatientsCallback;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.pullrefresh.base.PullToRefreshBase;
import com.brinofen.rentarix.consult.pullrefresh.base.PullToRefreshListView;
import com.brinofen.rentarix.consult.util.PullRefreshTimeUpdateUtil;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.TabFragment;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class ConsultTabFragment extends TabFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener, HttpResponse,
		PopupWindow.OnDismissListener,PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Message codes handled by mHandler.
	 */
	public static final int WHAT_UPDATE = 0;
	public static final int WHAT_ERROR = 1;
	public static final int WHAT_LOAD = 2;
	protected IPatientsCallback mUICallback = null;
	protected PatientListsActivity mParentActivity = null;
	protected ListView mListView;
	protected ArrayList<Patient> mPatients;
	protected Patient mTempPtn;
	protected PatientAdapter mAdapter;
	protected PopupWindow mPopWin;
	protected CustomProgressDialog mLoadingDialog;
	/**
	 * Selected tab. Values 0 to 3 choose the timestamp key in updateTimeStamp, and loadData passes
	 * the value as the patient type string.
	 */
	protected int mCurrentIndex = 0;
	protected PullToRefreshListView mRefresh;

	/**
	 * A Handler made without a Looper is bound to the constructing thread's looper, so the reload
	 * and error reporting run there rather than inside the network callback.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Dismissing before the switch means every message, whatever its code, ends the
			// loading dialog.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			switch (msg.what) {
			case WHAT_UPDATE:
				updateTimeStamp();
				loadData(mCurrentIndex);
				break;
			case WHAT_ERROR:
				String error = (String) msg.obj;
				if (mUICallback != null) {
					mUICallback.onError(error);
				}
				break;
			case WHAT_LOAD:
				querySickList(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onTabFragmentClick() {
	}

	public void onWhichTabClicked(int which) {
		// 更新选项卡索引
		mCurrentIndex = which;
		// Reloads only from the database; no network request is made when switching tabs.
		loadData(mCurrentIndex);
	}

	protected void onReleaseTabUI() {
	}

	protected int getLayoutId() {
		return 0;
	}

	protected void onUpdateUI(Document doc) throws Exception {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Passing false refreshes without showing the loading dialog, since the pull header
		// already shows progress.
		querySickList(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onDismiss() {
		mPopWin = null;
	}

	@Override
	public void onSuccess(SCRequest response) {
		// 获取需要处理的消息
		if (SCRequest.QUERY_SICK_LIST.equals(response.getAddress())) {
			String error = null;
			try {
				// Null content is reported as an error rather than treated as an empty list.
				if (response.getContent() != null) {
					// 清理原来的数据
					SQLiteManager.getInstance().deletePatientsInfo();
					// 解析服务器返回的病人
					List<Patient> patList = SCParser.getPatients(response
							.getContent());
					// A null parsed list is not an error: WHAT_UPDATE is still sent, but the
					// empty-view state is not updated.
					if (patList != null) {
						// 保存病人信息到数据库
						SQLiteManager.getInstance().savaPatients(patList);

						if (mUICallback != null) {
							mUICallback.onUpdateEmptyView(patList.size() == 0);
						}
					}
				} else {
					error = "服务器返回数据异常，请检查";
				}
			} catch (Exception e) {
				// 获取错误
				error = e.toString();
			} finally {
				// The finally block posts exactly one message for each sick-list response;
				// responses for other addresses are ignored.
				if (!TextUtils.isEmpty(error)) {
					mHandler.sendMessage(mHandler.obtainMessage(WHAT_ERROR,
							error));
				} else {
					// Removing pending updates first means a burst of responses leads to a single
					// reload.
					mHandler.removeMessages(WHAT_UPDATE);
					mHandler.sendEmptyMessage(WHAT_UPDATE);
				}
			}
		}
	}

	@Override
	public void onError(String error) {
		mHandler.sendMessage(mHandler.obtainMessage(WHAT_ERROR, error));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list view is built in code. Pull-up loading is turned off, so only pull-down calls
		// back into onPullDownToRefresh.
		mRefresh = new PullToRefreshListView(getActivity());
		mRefresh.setOnRefreshListener(this);
		mRefresh.setPullLoadEnabled(false);
		mRefresh.setPullRefreshEnabled(true);
		mListView = mRefresh.getRefreshableView();
		mListView.setOnItemClickListener(this);
		return mRefresh;
	}

	/**
	 * Stores the refresh time for the current tab and ends the pull animation. Example: index 2
	 * uses MY_PATIENT_IHU; an index outside 0 to 3 stores no time but still completes the refresh.
	 */
	private void updateTimeStamp() {
		CCPPreferenceSettings config = null;
		if (mCurrentIndex == 0) {
			config = CCPPreferenceSettings.MY_PATIENT_ON_HOSPITAL;
		} else if (mCurrentIndex == 1) {
			config = CCPPreferenceSettings.MY_PATIENT_OUT_HOSPITAL;
		} else if (mCurrentIndex == 2) {
			config = CCPPreferenceSettings.MY_PATIENT_IHU;
		} else if (mCurrentIndex == 3) {
			config = CCPPreferenceSettings.MY_PATIENT_MEMBER;
		}
		
		if (config != null) {
			PullRefreshTimeUpdateUtil.setLastUpdateTime(config, mRefresh);
		}
		
		if (mRefresh != null) {
			mRefresh.onPullDownRefreshComplete();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Failure of either cast is rethrown as a ClassCastException whose message names
			// IPatientsCallback.
			mParentActivity = (PatientListsActivity) activity;
			mUICallback = (IPatientsCallback) activity;
		} catch (Exception e) {
			throw new ClassCastException(toString() + " must implement "
					+ "IPatientsCallback");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mParentActivity = null;
		mUICallback = null;
		// With mHandler cleared, onResume's null check stops a delayed load from being queued
		// after detach.
		mHandler = null;

		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	public void loadData(int index) {
		if (mPopWin != null && mPopWin.isShowing()) {
			mPopWin.dismiss();
		}
		// A negative index only dismisses the popup; nothing is queried.
		if (index >= 0) {
			// The tab index is passed as a string type filter; for example, tab 1 queries type
			// "1".
			mPatients = (ArrayList<Patient>) SQLiteManager.getInstance()
					.queryPatientInfoByType(index + "");
			if (mUICallback != null) {
				if (null != mPatients) {
					mUICallback.onUpdate(mPatients.size());
				}
			}
			// mAdapter is set by subclasses; until then only the callback gets the count.
			if (mAdapter != null) {
				mAdapter.clearData();
				mAdapter.addPatient(mPatients);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	public void querySickList(boolean isload) {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		// isload decides whether a loading dialog is shown; any earlier dialog is dismissed above,
		// so at most one exists.
		if (isload) {
			mLoadingDialog = CustomProgressDialog.createDialog(getActivity(),
					false);
			mLoadingDialog.show();
		}

		String phone = Global.getPhoneNum();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showMessage("医生电话号码不存在!");
			finish();
		}
		// 拉取当前医生的病人列表
		HttpsConnect.getInstance().querySickList(phone, this);
	}

	protected void closePopwin() {
		if (mPopWin != null && mPopWin.isShowing()) {
			mPopWin.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a tab visible to the user schedules a load. Removing a pending WHAT_LOAD first
		// means repeated resumes within 500 ms queue a single load.
		if (getUserVisibleHint() && mHandler != null) {
			mHandler.removeMessages(WHAT_LOAD);
			mHandler.sendEmptyMessageDelayed(WHAT_LOAD, 500);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mPopWin != null && mPopWin.isShowing()) {
			mPopWin.dismiss();
		}
	}
}
