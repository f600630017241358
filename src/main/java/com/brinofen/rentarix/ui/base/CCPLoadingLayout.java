/*
 * A pull-to-refresh header inflated from a layout that holds a label, a progress bar and an
 * update-time line. The owner drives it through reset, pullToRefresh, releaseToRefresh and
 * refreshing. These swap the label among the three strings given to the constructor and show the
 * progress bar only while refreshing.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinofen.rentarix.R;

/**
 * 下拉刷新的头部控件：提示文字、刷新进度和最后更新时间
 * （更新时间不显示时只隐藏不收起，头部高度不变，CCPPullToRefreshBase 只量一次）
 */
public class CCPLoadingLayout extends FrameLayout {

	private TextView mHeaderText;
	private TextView mUpdateTime;
	private ProgressBar mHeaderProgress;

	private String mPullLabel;
	private String mRefreshingLabel;
	private String mReleaseLabel;

	public CCPLoadingLayout(Context context, int mode, String releaseLabel, String pullLabel, String refreshingLabel) {
		super(context);
		inflate(context, R.layout.ccp_pull_to_refresh_header, this);
		mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mUpdateTime = (TextView) findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);

		mReleaseLabel = releaseLabel;
		mPullLabel = pullLabel;
		mRefreshingLabel = refreshingLabel;
		// Starts in the idle state: pull label shown, progress hidden.
		reset();
	}

	/**
	 * 回到静止状态
	 */
	public void reset() {
		mHeaderText.setText(mPullLabel);
		mHeaderProgress.setVisibility(View.GONE);
	}

	/**
	 * 松开即可刷新
	 */
	public void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
	}

	/**
	 * 下拉中
	 */
	public void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
	}

	/**
	 * 正在刷新
	 */
	public void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * 只显示标题文字，隐藏更新时间和进度
	 * @param headerText 标题
	 * @param pullText 下拉时的提示
	 */
	public void setTextTitle(String headerText, String pullText) {
		// Replacing the pull label means later reset and pullToRefresh calls show pullText.
		// headerText shows only until the next state change.
		mPullLabel = pullText;
		mHeaderText.setText(headerText);
		// INVISIBLE keeps the time line's space, so the header keeps the same height whether or
		// not the time is shown.
		mUpdateTime.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
	}

	/**
	 * 恢复显示更新时间
	 */
	public void displayAll() {
		// Shows the time again only if setUpdatetime left text in it. After hideUpdatetime the
		// text is null and the line stays hidden.
		if (!TextUtils.isEmpty(mUpdateTime.getText())) {
			mUpdateTime.setVisibility(View.VISIBLE);
		}
	}

	public void setUpdatetime(CharSequence text) {
		mUpdateTime.setText(text);
		mUpdateTime.setVisibility(View.VISIBLE);
	}

	public void hideUpdatetime() {
		mUpdateTime.setText(null);
		mUpdateTime.setVisibility(View.INVISIBLE);
	}

	public void setPullLabel(String pullLabel) {
		mPullLabel = pullLabel;
	}

	public void setRefreshingLabel(String refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	public void setReleaseLabel(String releaseLabel) {
		mReleaseLabel = releaseLabel;
	}
}
