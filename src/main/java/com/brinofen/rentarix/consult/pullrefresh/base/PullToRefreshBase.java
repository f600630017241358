/*
 * Stacks a header tips row, the content view created by the subclass and a footer tips row in a
 * vertical LinearLayout, and turns vertical drags into changes of header or footer height. A drag
 * is taken over only when the subclass reports the content at its top or bottom and the matching
 * mode is enabled and idle. Releasing at or past mTriggerHeight starts refreshing or loading and
 * calls the listener. mPullRefreshing and mPullLoading stay set until the caller calls
 * onPullDownRefreshComplete or onPullUpRefreshComplete, which collapse the rows again.
 */
package com.brinofen.rentarix.consult.pullrefresh.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.utils.DensityUtil;

/**
 * 下拉刷新、上拉加载的容器：头部提示 + 可刷新的View + 底部提示。
 * 下拉松开后回调onPullDownToRefresh，上拉（或滚动到底部）回调onPullUpToRefresh，
 * 完成时调用onPullDownRefreshComplete / onPullUpRefreshComplete
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Finger travel is halved before it becomes tips height, e.g. a 120px drag gives a 60px
	 * offset.
	 */
	private static final float OFFSET_RADIO = 2.0f;

	private T mRefreshableView;
	private OnRefreshListener<T> mRefreshListener;

	private LinearLayout mHeader;
	private TextView mHeaderText;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	private LinearLayout mFooter;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;

	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;

	private final int mTouchSlop;
	/**
	 * The offset a pull must reach to trigger, and also the height a tips row holds while
	 * refreshing or loading.
	 */
	private final int mTriggerHeight;
	private float mLastY = -1;
	private float mDownY = -1;
	/**
	 * Set once a drag has been claimed, so the following move events resize the tips rows instead
	 * of going to the content.
	 */
	private boolean mIsHandledTouchEvent = false;
	/**
	 * Signed tips height for the current drag: positive grows the header, negative the footer.
	 */
	private int mPullOffset = 0;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTriggerHeight = DensityUtil.fromDPToPix(context, 60);

		mHeader = createTipsLayout(context);
		// Children are fetched by the index createTipsLayout adds them at: 0 progress, 1 label, 2
		// time.
		mHeaderText = (TextView) mHeader.getChildAt(1);
		mHeaderTime = (TextView) mHeader.getChildAt(2);
		mHeaderProgress = (ProgressBar) mHeader.getChildAt(0);
		mHeaderTime.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		// The header and footer start at height 0 and only grow through setTipsHeight; the content
		// takes the remaining space with weight 1.
		addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

		// The abstract factory runs inside the superclass constructor, so subclass fields are not
		// yet initialized when createRefreshableView is called.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		mFooter = createTipsLayout(context);
		mFooterText = (TextView) mFooter.getChildAt(1);
		mFooterProgress = (ProgressBar) mFooter.getChildAt(0);
		mFooter.getChildAt(2).setVisibility(View.GONE);
		addView(mFooter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	private LinearLayout createTipsLayout(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		layout.addView(progress);
		layout.addView(new TextView(context));
		TextView time = new TextView(context);
		time.setPadding(DensityUtil.fromDPToPix(context, 8), 0, 0, 0);
		layout.addView(time);
		return layout;
	}

	/**
	 * 创建可刷新的View
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 是否已滚动到顶部，可以下拉刷新
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * 是否已滚动到底部，可以上拉加载
	 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mRefreshListener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		mPullRefreshEnabled = enabled;
	}

	public void setPullLoadEnabled(boolean enabled) {
		mPullLoadEnabled = enabled;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		mScrollLoadEnabled = enabled;
	}

	protected boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	protected boolean isPullRefreshing() {
		return mPullRefreshing;
	}

	protected boolean isPullLoading() {
		return mPullLoading;
	}

	/**
	 * 设置最后更新时间
	 */
	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderTime.setText(label);
		mHeaderTime.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * 下拉刷新完成
	 */
	public void onPullDownRefreshComplete() {
		mPullRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		setTipsHeight(mHeader, 0);
	}

	/**
	 * 上拉加载完成
	 */
	public void onPullUpRefreshComplete() {
		mPullLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		setTipsHeight(mFooter, 0);
	}

	/**
	 * 开始刷新（如进入界面时自动刷新）
	 */
	public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
		// After delayMillis, runs startRefreshing on this view's message queue; that call does
		// nothing if a refresh is already running.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	private void startRefreshing() {
		// The guard keeps the listener from being called twice for one refresh, e.g. an automatic
		// refresh and a pull release together.
		if (mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
		mHeaderProgress.setVisibility(View.VISIBLE);
		// Holds the header open at trigger height until onPullDownRefreshComplete sets it back to
		// 0.
		setTipsHeight(mHeader, mTriggerHeight);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	/**
	 * 开始加载更多
	 */
	protected void startLoading() {
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterText.setText(R.string.pull_to_refresh_refreshing_label);
		mFooterProgress.setVisibility(View.VISIBLE);
		// Holds the footer open until onPullUpRefreshComplete collapses it.
		setTipsHeight(mFooter, mTriggerHeight);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void setTipsHeight(View tips, int height) {
		ViewGroup.LayoutParams lp = tips.getLayoutParams();
		// Negative heights are clamped to 0; the row already has layout params from addView in the
		// constructor.
		lp.height = Math.max(0, height);
		tips.setLayoutParams(lp);
	}

	private boolean canPullDown() {
		// Pulling down needs refreshing enabled, no refresh in progress and the content scrolled
		// to its top; canPullUp mirrors this for loading and the bottom.
		return mPullRefreshEnabled && !mPullRefreshing && isReadyForPullDown();
	}

	private boolean canPullUp() {
		return mPullLoadEnabled && !mPullLoading && isReadyForPullUp();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With both modes off, touches go straight to the content.
		if (!mPullRefreshEnabled && !mPullLoadEnabled) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			mDownY = mLastY;
			// Each gesture starts unclaimed with zero offset, so a new drag never reuses the
			// previous gesture's state.
			mIsHandledTouchEvent = false;
			mPullOffset = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getY() - mDownY;
			// A drag is claimed only after it passes the touch slop and only in a direction
			// currently allowed, e.g. an upward drag at the top with loading disabled stays with
			// the content.
			if (Math.abs(deltaY) > mTouchSlop) {
				if (deltaY > 0 && canPullDown()) {
					mIsHandledTouchEvent = true;
				} else if (deltaY < 0 && canPullUp()) {
					mIsHandledTouchEvent = true;
				}
			}
			break;
		default:
			// UP, CANCEL and other actions release the claim.
			mIsHandledTouchEvent = false;
			break;
		}
		// Returning true takes the rest of the gesture from the child, and onTouchEvent then
		// resizes the tips rows.
		return mIsHandledTouchEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			mDownY = mLastY;
			// 子View没有处理按下时（如列表为空），由这里处理拖动
			return canPullDown() || canPullUp();
		case MotionEvent.ACTION_MOVE:
			// Moves that arrive before a claim are checked again here; until one passes, they are
			// consumed without effect.
			if (!mIsHandledTouchEvent) {
				float deltaY = event.getY() - mDownY;
				if (Math.abs(deltaY) > mTouchSlop
						&& ((deltaY > 0 && canPullDown()) || (deltaY < 0 && canPullUp()))) {
					mIsHandledTouchEvent = true;
				} else {
					return true;
				}
			}
			// The offset is measured from the down point, not the last move, e.g. a finger 150px
			// below it gives 75px; the label switches to release at mTriggerHeight.
			mPullOffset = (int) ((event.getY() - mDownY) / OFFSET_RADIO);
			mLastY = event.getY();
			// The sign picks the row: positive offsets resize the header, zero or negative ones
			// the footer.
			if (mPullOffset > 0) {
				mHeaderText.setText(mPullOffset >= mTriggerHeight
						? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
				setTipsHeight(mHeader, mPullOffset);
			} else {
				mFooterText.setText(-mPullOffset >= mTriggerHeight
						? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
				setTipsHeight(mFooter, -mPullOffset);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Gestures that were never claimed are not consumed here.
			if (!mIsHandledTouchEvent) {
				return false;
			}
			mIsHandledTouchEvent = false;
			// The final offset decides: mTriggerHeight or more downward refreshes, that much
			// upward loads, otherwise each row goes back to 0, or stays at trigger height while
			// its refresh or load is still running.
			if (mPullOffset >= mTriggerHeight) {
				startRefreshing();
			} else if (-mPullOffset >= mTriggerHeight) {
				startLoading();
			} else {
				setTipsHeight(mHeader, mPullRefreshing ? mTriggerHeight : 0);
				setTipsHeight(mFooter, mPullLoading ? mTriggerHeight : 0);
			}
			mPullOffset = 0;
			return true;
		default:
			return false;
		}
	}
}
