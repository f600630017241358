/*
 * Supplies a ListView as the refreshable content and judges top and bottom from its visible
 * children. It also listens to its own scrolling and, when scroll loading is on, starts a load
 * once scrolling stops at the bottom.
 */
package com.brinofen.rentarix.consult.pullrefresh.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 下拉刷新的ListView，开启滚动加载时滚到底部自动加载更多
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements
		AbsListView.OnScrollListener {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// Registering this as the scroll listener is what makes onScrollStateChanged fire; setting
		// another listener on the ListView replaces it and stops scroll loading.
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		// A list with no adapter or no items counts as at the top, so pull down still works on an
		// empty screen.
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return true;
		}
		View first = listView.getChildAt(0);
		// At the top only when item 0 is visible and its top is not above the top padding, so a
		// partly scrolled first row does not count.
		return listView.getFirstVisiblePosition() == 0
				&& first.getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		// An empty list never counts as at the bottom, so neither pull up nor scroll loading fires
		// without items.
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return false;
		}
		int lastIndex = adapter.getCount() - 1;
		View last = listView.getChildAt(listView.getChildCount() - 1);
		// Needs the last adapter item visible with its bottom inside the bottom padding, e.g. with
		// 20 items, position 19 must be fully shown.
		return listView.getLastVisiblePosition() >= lastIndex
				&& last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checked only when scrolling comes to rest, and skipped while a refresh or load is
		// running.
		if (isScrollLoadEnabled() && scrollState == SCROLL_STATE_IDLE
				&& !isPullLoading() && !isPullRefreshing() && isReadyForPullUp()) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
