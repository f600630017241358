/*
 * Stacks its children vertically, with a loading view inflated above and below them on first
 * layout, and scrolls itself so the top loading view starts hidden above the visible area.
 * dispatchTouchEvent asks the pull and push listeners whether the content is at its top or bottom,
 * then feeds a GestureDetector whose onScroll moves the layout by half the finger distance. On
 * release processVelocity starts a Scroller animation back to a rest position, and computeScroll
 * drives it. When pull or push is disabled, a delayed Handler message then runs the refresh
 * callback (top case only) and settles the position. While mHandled is false, touch events are not
 * passed to the children.
 */
package com.brinofen.rentarix.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.ui.im.ChattingUI;
import com.brinofen.rentarix.utils.LogUtil;

/**
 *         包含多个子View的布局，实现在子View的头部 下拉刷新 和在子View的底部 加载更多
 *         <p/>
 *         监听列表最顶层的子View ，下拉刷新(OnViewTopPullListener)
 *         , 监听列表最底层的子View ，加载更多(setOnViewPushListener
 *         (OnViewBottomPushListener))
 *         <p/>
 *         正常显示这2个子栏目的时候显示下拉刷新，滚动后不显示 <br>
 *
 *         滚动显示 半透明背景
 *
 *         滚动显示 空白背景
 *
 *         上拉加载更多 <br>
 *
 */
public class CCPPullDownView2 extends FrameLayout
		implements
			GestureDetector.OnGestureListener {

	/**
	 * Asked on each dispatched touch while mHandled is true; returning true lets a downward drag
	 * reveal the header (mViewPull).
	 */
	public static interface OnViewTopPullListener {
		/**
		 * 下拉刷新 是否继续 下拉
		 */
		boolean OnViewPullToTop();
	}

	public static interface OnScrollListener {
		public boolean onScroll(float distanceY);

		public void onScrolldone();
	}

	/**
	 * Asked on each dispatched touch like the pull listener; returning true lets an upward drag
	 * push the layout past the bottom (mViewPush).
	 */
	public static interface OnViewBottomPushListener {
		/**
		 * 上拉加载 是否继续 上拉
		 */
		boolean OnViewPushToBottom();
	}

	public static interface OnRefreshListener {
		/**
		 * 当前所需要处理的事件
		 */
		public void OnRefreshing();
	}

	private Context mContext;
	private View mTopLoadingView;
	private View mBottomLoadMoreView;

	private int mTopViewDefaultHeight;
	private int mMoreViewDefaultHeight;

	/**
	 * Scroll position that splits the two background states in onScrollChanged; MIN_VALUE means
	 * not yet set, and it then falls back to the header height.
	 */
	private int mScrollHeight = Integer.MIN_VALUE;

	private boolean mViewPull;
	private boolean mViewPush;

	private boolean mScrollUp;

	/**
	 * Set when a release starts a settle with pull or push disabled; computeScroll consumes it
	 * once to post the delayed Handler message.
	 */
	private boolean mScrollDone;
	private boolean mHideTopView; // 是否隐藏了最顶层的View
	/**
	 * When false, a release in the header area also schedules the refresh callback, and scrolls to
	 * 0 to show the header if it is VISIBLE.
	 */
	private boolean mPullEnabled;
	private boolean mPushEnabled;
	/**
	 * Gates dispatchTouchEvent: false from a disabled-mode settle until computeScroll finds the
	 * Scroller finished.
	 */
	private boolean mHandled;
	private boolean mInflateLoading;

	private boolean mScrollChangedEnable;
	private int mViewBgColor;

	private int mCustomColor;

	private int mVerticalOffset;

	/**
	 * Requested visibility (INVISIBLE until a setter runs, then VISIBLE or GONE), kept so onLayout
	 * can apply it once the views exist.
	 */
	private int mTopLoadViewVisibility;
	private int mBottomLoadViewVisibility;

	private Scroller mScroller;
	private GestureDetector mGestureDetector;

	/**
	 * 0 for the top area, 1 for the bottom; selects what the Handler does after the settle
	 * animation.
	 */
	private int mScrollType;
	private OnViewTopPullListener mPullListener;
	private OnViewBottomPushListener mPushListener;
	private OnRefreshListener mOnRefreshListener;

	private OnScrollListener mScrollListener;

	/**
	 * Fraction of the finger distance the layout moves, so a 30 px drag scrolls 15 px.
	 */
	public static final double SCALE = 0.5;

	private static final int mDeafultColor = Color.parseColor("#00000000");

	public final void setPullEnabled(boolean isPullEnabled) {
		mPullEnabled = isPullEnabled;
	}

	/**
	 * 列表第一项下拉刷新监听
	 */
	public final void setOnViewPullListener(OnViewTopPullListener l) {
		this.mPullListener = l;
	}

	/**
	 * 列表最后一项 上拉加载 监听
	 */
	public final void setOnViewPushListener(OnViewBottomPushListener l) {
		this.mPushListener = l;
	}

	/**
	 * 下拉刷新监听
	 */
	public final void setOnRefreshListener(OnRefreshListener l) {
		this.mOnRefreshListener = l;
	}

	/**
	 * Settles the layout as a release in the header area would, without checking the scroll
	 * position.
	 */
	public final void doTopPullScroll() {
		if (mPullEnabled) {
			// dy is header height minus scrollY, so the end position is header height; e.g.
			// scrollY 40, header 120 gives dy 80.
			mScroller.startScroll(0, getScrollY(), 0, 0 - getScrollY()
					+ mTopViewDefaultHeight, 200);
		} else {
			// An INVISIBLE header is scrolled back out of view; a VISIBLE one is scrolled to 0 so
			// it shows in full.
			if (mTopLoadingView.getVisibility() == View.INVISIBLE) {
				mScroller.startScroll(0, getScrollY(), 0, 0 - getScrollY()
						+ mTopViewDefaultHeight, 200);
			}
			if (mTopLoadingView.getVisibility() == View.VISIBLE) {
				mScroller.startScroll(0, getScrollY(), 0, 0 - getScrollY(), 200);
			}
			mScrollType = 0;
			mScrollDone = true;
			mHandled = false;
		}
		postInvalidate();
	}

	public CCPPullDownView2(Context context) {
		this(context, null);
	}

	public CCPPullDownView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CCPPullDownView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;

		mViewPull = false;
		mViewPush = false;
		mScrollUp = false;
		mScrollDone = false;
		mHideTopView = false;
		mPullEnabled = true;
		mPushEnabled = true;
		mHandled = true;
		mInflateLoading = false;

		mScrollChangedEnable = true;
		mViewBgColor = Color.parseColor("#ffffffff");
		mScrollHeight = Integer.MIN_VALUE;
		mCustomColor = mViewBgColor;

		mTopLoadViewVisibility = View.INVISIBLE;
		mBottomLoadViewVisibility = View.INVISIBLE;
		mScroller = new Scroller(context, new AccelerateInterpolator());
		// This view is its own gesture listener, so onDown and onScroll below receive the
		// detector's callbacks.
		mGestureDetector = new GestureDetector(context, this);

	}

	/**
	 * Called on ACTION_UP and ACTION_CANCEL; a scrollY below header height means the header is
	 * partly shown, one above footer height counts as pulled past the bottom.
	 */
	private void processVelocity() {

		if (mScrollListener != null) {
			mScrollListener.onScrolldone();
		}

		if ((getScrollY() - mTopViewDefaultHeight) < 0) {

			if (!mPullEnabled) {
				if (mTopLoadingView.getVisibility() == View.INVISIBLE) {
					mScroller.startScroll(0, getScrollY(), 0, 0 - getScrollY()
							+ mTopViewDefaultHeight, 200);

				}
				if (mTopLoadingView.getVisibility() == View.VISIBLE) {
					mScroller.startScroll(0, getScrollY(), 0, 0 - getScrollY(),
							200);
				}
				mScrollType = 0;
				mScrollDone = true;
				mHandled = false;
			} else {
				mScroller.startScroll(0, getScrollY(), 0, 0 - getScrollY()
						+ mTopViewDefaultHeight, 200);
			}
			postInvalidate();
		}

		if (getScrollY() > mMoreViewDefaultHeight) {

			if (!mPushEnabled) {
				if (mBottomLoadMoreView.getVisibility() == View.INVISIBLE) {
					mScroller.startScroll(0, getScrollY(), 0,
							mMoreViewDefaultHeight - getScrollY(), 200);
				}
				// dy adds footer height to footer height minus scrollY, so the end position is
				// twice the footer height; e.g. footer 100, scrollY 160 gives dy 40 and ends at
				// 200.
				if (mBottomLoadMoreView.getVisibility() == View.VISIBLE) {
					mScroller.startScroll(
							0,
							getScrollY(),
							0,
							mMoreViewDefaultHeight
									+ (mMoreViewDefaultHeight - getScrollY()),
							200);
				}
				mScrollType = 1;
				mScrollDone = true;
				mHandled = false;
			} else {
				mScroller.startScroll(0, getScrollY(), 0,
						mMoreViewDefaultHeight - getScrollY(), 200);
			}
			postInvalidate();
		}

		mScrollUp = false;

		LogUtil.d(LogUtil.getLogUtilsTag(ChattingUI.class), "processVelocity mActionType = " + mScrollType);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}

		// The 400 ms delay outlasts the 200 ms settle animation, so the Handler runs after the
		// layout has stopped.
		if (mScrollDone) {
			mScrollDone = false;
			mHandler.sendEmptyMessageDelayed(0, 400);
		}
		// Updated on every draw pass, so touch dispatch resumes as soon as no animation is
		// running.
		mHandled = mScroller.isFinished();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (mScrollType) {
				case 0 :
					if (mOnRefreshListener != null) {
						mOnRefreshListener.OnRefreshing();
					}
					// Moves back to header height when the header is VISIBLE or not yet found.
					if ((mTopLoadingView != null && mTopLoadingView
							.getVisibility() == View.VISIBLE)
							|| mTopLoadingView == null)
						scrollTo(0, mTopViewDefaultHeight);
					break;
				case 1 :

					// The bottom case calls no listener; it only moves back to footer height.
					if ((mBottomLoadMoreView != null && mBottomLoadMoreView
							.getVisibility() == View.VISIBLE)
							|| mBottomLoadMoreView == null)
						scrollTo(0, mMoreViewDefaultHeight);
					break;
			}

		}
	};

	public final void setPushEnabled(boolean isPushEnabled) {
		mPushEnabled = isPushEnabled;
	}

	public final void setScrollChanged(boolean isScrollChanged) {
		mScrollChangedEnable = isScrollChanged;
	}

	/**
	 * 是否显示top头部View
	 */
	public final void setPullViewVisibed(boolean parmas) {

		// false maps to GONE, not INVISIBLE, so onLayout skips the header when stacking and
		// dispatchTouchEvent stops toggling it.
		mTopLoadViewVisibility = parmas ? View.VISIBLE : View.GONE;
		if (mTopLoadingView != null) {
			mTopLoadingView.setVisibility(mTopLoadViewVisibility);
		}
	}

	/**
	 * 是否显示bottom底部View
	 */
	public final void setPushVisibed(boolean parmas) {

		mBottomLoadViewVisibility = parmas ? View.VISIBLE : View.GONE;
		if (mBottomLoadMoreView != null) {
			mBottomLoadMoreView.setVisibility(mBottomLoadViewVisibility);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		boolean result = true;

		// While false, the event is dropped and true is returned.
		if (mHandled) {

			if (this.mPullListener == null) {
				mViewPull = false;
			} else {
				mViewPull = mPullListener.OnViewPullToTop();
			}

			if (this.mPushListener != null) {
				mViewPush = mPushListener.OnViewPushToBottom();
			} else {
				mViewPush = false;
			}

			// Only a header requested VISIBLE is toggled: shown while pull is disabled, otherwise
			// INVISIBLE, which still keeps its space.
			if (mTopLoadViewVisibility == View.VISIBLE) {
				if (!mPullEnabled) {
					mTopLoadingView.setVisibility(View.VISIBLE);
				} else {
					mTopLoadingView.setVisibility(View.INVISIBLE);
				}
			}

			if (mBottomLoadViewVisibility == View.VISIBLE) {
				if (!mPushEnabled) {
					mBottomLoadMoreView.setVisibility(View.VISIBLE);
				} else {
					mBottomLoadMoreView.setVisibility(View.INVISIBLE);
				}
			}
			
			LogUtil.d(LogUtil.getLogUtilsTag(CCPPullDownView2.class), "mViewPull : " + mViewPull);

			// The release still reaches the children after the settle starts, so their own
			// handling finishes.
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				processVelocity();
				result = super.dispatchTouchEvent(ev);
			} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
				processVelocity();
			} else {
				// onScroll returns true only when it moved this layout.
				if (mGestureDetector.onTouchEvent(ev)) {
					// 屏蔽ListView 在滚动过程中的其它事件
					ev.setAction(MotionEvent.ACTION_CANCEL);
					result = super.dispatchTouchEvent(ev);
				} else {
					result = super.dispatchTouchEvent(ev);
				}
			}

		}
		return result;
	}

	/**
	 * Stops a running settle so a new touch takes over at the current position; returning false
	 * keeps the down event dispatched unchanged.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * distanceY is positive when the finger moves up; the push branch is tested first, so at most
	 * one branch moves the layout.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		boolean ret = false;

		LogUtil.d(LogUtil.getLogUtilsTag(CCPPullDownView2.class),
				"onScroll distanceX " + distanceX + " , distanceY :"
						+ distanceY);

		// 实际滚动的距离，默认为 -1
		int distance = -1;

		if (mScrollListener != null) {
			mScrollListener.onScroll(distanceY);
		}

		if (distanceY > 0) {
			mScrollUp = true;
		} else {
			mScrollUp = false;
		}

		// Push branch: dragging up at the bottom, or dragging down while still scrolled beyond
		// header height.
		if ((mScrollUp && mViewPush)
				|| (!mScrollUp && getScrollY() - mTopViewDefaultHeight > 0 && mViewPush)) {

			// 加载更多
			int pixelsY = (int) (distanceY * SCALE);
			// A step under 2 px truncates to 0: upward it then moves 0, downward distance keeps
			// its -1 default so slow drags still creep.
			if (pixelsY != 0) {
				distance = pixelsY;
			} else if (distanceY > 0) {
				distance = 0;
			}
			// Dragging down may not go above header height here; e.g. scrollY 130, header 120,
			// distance -25 is cut to -10.
			if (getScrollY() + distance < mTopViewDefaultHeight && !mScrollUp) {
				distance = mTopViewDefaultHeight - getScrollY();
			}
			scrollBy(0, distance);

			ret = true;

			LogUtil.d(LogUtil.getLogUtilsTag(CCPPullDownView2.class),
					"Scroll pixelsY " + distance + " , distanceY :"
							+ distanceY);

		} else if ((!mScrollUp && mViewPull)
				|| (mScrollUp && getScrollY() - mTopViewDefaultHeight < 0 && mViewPull)) {

			// 下拉
			int pixelsY = (int) (distanceY * SCALE);
			// Here a small upward step moves 1 px and a small downward step -1 px, so the header
			// follows slow drags.
			if (pixelsY != 0) {
				distance = pixelsY;
			} else if (distanceY > 0) {
				distance = 1;
			}
			// Never scrolls past header height; e.g. scrollY 100, header 120, distanceY 60 gives
			// 30, cut to 20.
			if (getScrollY() + distance > mTopViewDefaultHeight) {
				distance = mTopViewDefaultHeight - getScrollY();

			}
			scrollBy(0, distance);
			ret = true;
			LogUtil.d(LogUtil.getLogUtilsTag(CCPPullDownView2.class),
					"Scroll pixelsY " + distance + " , distanceY :"
							+ distanceY);

		}

		return ret;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		// 加载Loading view
		if (!mInflateLoading) {
			// 垂直排列
			View header = View.inflate(getContext(), R.layout.loading_view,
					null);
			View footer = View.inflate(getContext(), R.layout.loading_view,
					null);
			// Index 0 and the append make the header the first child and the footer the last,
			// which the getChildAt calls below rely on.
			addView(header, 0, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			addView(footer, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));

			mInflateLoading = true;
		}

		int paddTop = 0;
		int child = getChildCount();
		// Children go top to bottom at their measured sizes, ignoring the given bounds, so the
		// content sits between header and footer.
		for (int i = 0; i < child; ++i) {
			View childView = getChildAt(i);
			int height = childView.getMeasuredHeight();
			if (childView.getVisibility() != View.GONE) {
				childView.layout(0, paddTop, childView.getMeasuredWidth(),
						paddTop + height);
				paddTop += height;
			}
		}

		mTopLoadingView = getChildAt(0);
		mBottomLoadMoreView = getChildAt(getChildCount() - 1);

		// Stored visibilities are reapplied on every layout, overriding changes made in
		// dispatchTouchEvent.
		mTopLoadingView.setVisibility(mTopLoadViewVisibility);
		mBottomLoadMoreView.setVisibility(mBottomLoadViewVisibility);

		mTopViewDefaultHeight = mTopLoadingView.getHeight();
		mMoreViewDefaultHeight = mBottomLoadMoreView.getHeight();

		mScrollHeight = mTopViewDefaultHeight;
		// Runs once, on the first layout with a nonzero header height, to start with the header
		// scrolled out of view.
		if (!mHideTopView && mTopViewDefaultHeight != 0) {
			mHideTopView = true;
			scrollTo(0, mTopViewDefaultHeight);
		}
	}

	public final int getTopViewHeight() {
		return mTopViewDefaultHeight;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (mScrollChangedEnable) {
			if (this.mScrollHeight == Integer.MIN_VALUE) {
				this.mScrollHeight = mTopViewDefaultHeight;
				LogUtil.d(LogUtil.getLogUtilsTag(CCPPullDownView2.class),
						"onScrollChanged static y:" + this.mScrollHeight);
			}

			// The first two conditions reduce to t > mScrollHeight, so this branch runs when
			// scrolled past that line or when the previous call chose transparent; it only records
			// the color and sets no background.
			if ((t > mScrollHeight && mCustomColor != mViewBgColor)
					|| t > mScrollHeight || mCustomColor == mDeafultColor) {
				LogUtil.d(LogUtil.getLogUtilsTag(CCPPullDownView2.class),
						"onScrollChanged white");
				mCustomColor = mViewBgColor;
			} else {
				this.setBackgroundResource(R.drawable.mm_trans);
				mCustomColor = mDeafultColor;
				LogUtil.d(LogUtil.getLogUtilsTag(CCPPullDownView2.class),
						"onScrollChanged full");
			}

		}
	}

	/**
	 * Gets events no child consumed; returning true keeps the gesture coming here, and on release
	 * the pull or push flag is forced from the scroll position before settling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				break;
			case MotionEvent.ACTION_UP :
				if ((getScrollY() - mTopViewDefaultHeight) < 0) {
					mViewPull = true;
				}
				if ((getScrollY() > mMoreViewDefaultHeight)) {
					mViewPush = true;
				}
				processVelocity();
				break;
			default :
				break;
		}
		return true;
	}

	/**
	 * 设置当前View的背景色
	 * 
	 * @param colorString
	 *            <br>
	 *    1 .  #eeeeee <br>
	 *    2 .  #00ff00<br>
	 */
	public final void setViewBgColor(String colorString) {

		// Color.parseColor throws IllegalArgumentException on an unknown string, leaving both
		// fields unchanged.
		mViewBgColor = Color.parseColor(colorString);
		mCustomColor = mViewBgColor;
	}
}
