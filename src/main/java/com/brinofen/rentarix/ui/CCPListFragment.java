/*
 * Tab fragment that hosts a pull-to-refresh ListView together with empty and loading views.
 * onCreateView joins the list layout into the pull control and wires refresh to
 * doRefreshPullDownListView and item clicks to onListItemClick; onDestroyView drops every view
 * reference. The adapter, empty text and shown flag live in fields that outlive the views. Setters
 * called while no view exists are therefore stored and applied when the list is next joined, and
 * each method that touches views does nothing while they are null.
 */
package com.brinofen.rentarix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.ui.base.CCPLoadingLayout;
import com.brinofen.rentarix.ui.base.CCPPullToRefreshBase;
import com.brinofen.rentarix.ui.base.CCPPullToRefreshListView;
import com.brinofen.rentarix.utils.DateUtil;

/**
 * 带下拉刷新列表的选项卡Fragment，用法同ListFragment。
 * 布局中的下拉控件id为pull_refresh_list，空提示id为empty_list_tv，加载中id为loading_progress_area
 */
public abstract class CCPListFragment extends TabFragment {

	private CCPPullToRefreshListView mPullView;
	private ListView mListView;
	private ListAdapter mAdapter;
	private TextView mEmptyView;
	private View mProgressView;
	private CharSequence mEmptyText;
	private boolean mListShown = true;

	private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			onListItemClick((ListView) parent, v, position, id);
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.ccp_list_fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Joins the default list layout only while no pull view is bound, so a view is never
		// joined twice.
		if (mPullView == null) {
			doJoinPullDownListView(view, R.layout.ccp_listview);
		}
		return view;
	}

	/**
	 * 将列表布局（根为ListView）放入rootView中的下拉控件
	 */
	protected final ListView doJoinPullDownListView(View rootView, int listLayoutId) {
		// The root layout must contain pull_refresh_list; without it the calls that follow throw.
		mPullView = (CCPPullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		boolean pullEnabled = isPullRefreshEnabled();
		mPullView.setListView(getActivity(), listLayoutId, pullEnabled);
		// When pull refresh is off, scrolling of the pull control is disabled as well.
		mPullView.setDisableScroll(!pullEnabled);
		mPullView.setOnRefreshListener(new CCPPullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				doRefreshPullDownListView();
			}
		});
		mListView = mPullView.getRefreshableView();
		mListView.setOnItemClickListener(mOnClickListener);
		mEmptyView = (TextView) rootView.findViewById(R.id.empty_list_tv);
		mProgressView = rootView.findViewById(R.id.loading_progress_area);
		// Empty text and an adapter that were set before this view existed are applied here.
		if (mEmptyView != null) {
			mEmptyView.setText(mEmptyText);
			mListView.setEmptyView(mEmptyView);
		}
		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
		}
		return mListView;
	}

	@Override
	public void onDestroyView() {
		if (mListView != null) {
			mListView.setOnItemClickListener(null);
		}
		// The adapter and empty text are kept, so the next onCreateView applies them again.
		mPullView = null;
		mListView = null;
		mEmptyView = null;
		mProgressView = null;
		super.onDestroyView();
	}

	/**
	 * 是否允许下拉刷新
	 */
	protected boolean isPullRefreshEnabled() {
		return true;
	}

	/**
	 * 下拉刷新时调用，子类发起请求，结束时调用stopPullDownListView
	 */
	protected void doRefreshPullDownListView() {
	}

	/**
	 * 结束下拉刷新
	 */
	public final void stopPullDownListView() {
		stopPullDownListView(false);
	}

	/**
	 * 结束下拉刷新
	 * @param updateTime 是否同时把更新时间设为现在
	 */
	public final void stopPullDownListView(boolean updateTime) {
		if (mPullView == null) {
			return;
		}
		if (updateTime) {
			setUpdatetime(System.currentTimeMillis());
		}
		mPullView.onRefreshComplete();
	}

	public final void setUpdatetime(long time) {
		if (mPullView != null) {
			mPullView.setUpdatetime(DateUtil.getDateString(time, 3));
		}
	}

	public final void hideUpdatetime() {
		if (mPullView != null) {
			mPullView.hideUpdatetime();
		}
	}

	public final void setPullNormalLabel(String label) {
		CCPLoadingLayout header = getLoadingLayout();
		if (header != null) {
			header.setPullLabel(label);
			// Only this setter resets the header after changing its label.
			header.reset();
		}
	}

	public final void setPullReleaseLabel(String label) {
		CCPLoadingLayout header = getLoadingLayout();
		if (header != null) {
			header.setReleaseLabel(label);
		}
	}

	public final void setPullRefreshingLabel(String label) {
		CCPLoadingLayout header = getLoadingLayout();
		if (header != null) {
			header.setRefreshingLabel(label);
		}
	}

	private CCPLoadingLayout getLoadingLayout() {
		if (mPullView == null) {
			return null;
		}
		// The header is looked up inside the pull view by CCPPullToRefreshBase.LOAD_ID; the result
		// is null when no view is bound.
		return (CCPLoadingLayout) mPullView.findViewById(CCPPullToRefreshBase.LOAD_ID);
	}

	public final CCPPullToRefreshListView getPullBaseView() {
		return mPullView;
	}

	public ListView getListView() {
		return mListView;
	}

	public void setListAdapter(ListAdapter adapter) {
		boolean hadAdapter = mAdapter != null;
		mAdapter = adapter;
		if (mListView != null) {
			mListView.setAdapter(adapter);
			// Shows the list only for the first adapter set while loading is shown. For example,
			// setListShown(false) followed by setListAdapter(a) shows the list, but replacing a
			// with b while the list is hidden does not.
			if (!mListShown && !hadAdapter) {
				setListShown(true);
			}
		}
	}

	public ListAdapter getListAdapter() {
		return mAdapter;
	}

	public void setSelection(int position) {
		if (mListView != null) {
			mListView.setSelection(position);
		}
	}

	public void setEmptyText(CharSequence text) {
		mEmptyText = text;
		if (mEmptyView != null) {
			mEmptyView.setText(text);
		}
	}

	/**
	 * 显示列表或者加载中
	 */
	public void setListShown(boolean shown) {
		// The flag is stored even without views, so setListAdapter can check it later.
		mListShown = shown;
		if (mProgressView != null) {
			mProgressView.setVisibility(shown ? View.GONE : View.VISIBLE);
		}
		if (mPullView != null) {
			mPullView.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
		// Hiding the list also hides the empty view. Showing it attaches the empty view again, so
		// the ListView displays it whenever the adapter is empty.
		if (mEmptyView != null && !shown) {
			mEmptyView.setVisibility(View.GONE);
		} else if (mListView != null && mEmptyView != null) {
			mListView.setEmptyView(mEmptyView);
		}
	}

	public void setListShownNoAnimation(boolean shown) {
		// Identical to setListShown.
		setListShown(shown);
	}

	/**
	 * 列表项点击
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
	}
}
