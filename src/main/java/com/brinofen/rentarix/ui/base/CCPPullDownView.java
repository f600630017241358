/*
 * Hosts a refreshable list under a header that is inflated at index 0 and hidden by a negative top
 * padding equal to headerHeight. onInterceptTouchEvent claims a gesture once the finger moves down
 * more than 7px while the list shows its first item. onTouchEvent then scrolls the whole layout to
 * reveal the header, switching state between PULL_TO_REFRESH and RELEASE_TO_REFRESH by how much
 * header is visible. Releasing in RELEASE_TO_REFRESH enters REFRESHING and animates the header
 * fully into view through SScrollRunnable, and onRefreshComplete resets everything.
 * setRefreshableView must run before touches arrive, since the handlers read headerLayout.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.brinofen.rentarix.utils.DensityUtil;

public class CCPPullDownView<T extends AbsListView> extends LinearLayout
		implements SScrollRunnable.ScrollCallBack {

	/**
	 * isRefreshing treats both REFRESHING and MANUAL_REFRESHING as refreshing, and while
	 * refreshing every touch is intercepted and consumed.
	 */
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int MANUAL_REFRESHING = 3;

	/**
	 * Drag direction, recorded in onInterceptTouchEvent and checked in onTouchEvent.
	 */
	private static final int DIRECT_CENTER = 0;
	private static final int DIRECT_UP = 1;
	private static final int DIRECT_DOWN = 2;

	private boolean isBeingDragged = false;
	private float initialMotionY;
	private float lastMotionY;
	private SScrollRunnable scrollRunnable;
	private final Handler handler = new Handler();
	private OnPullDownListener onPullDownListener;
	private XOnRefreshListener onRefreshListener;
	private ViewGroup headerLayout;
	/**
	 * Pixels hidden above the top by the negative padding; its negation is also the scroll target
	 * while refreshing.
	 */
	private int headerHeight;
	/**
	 * Reused for the header's visible rect on each move rather than allocating per event.
	 */
	private Rect r = new Rect();
	private T pullChildView;
	/**
	 * Threshold in pixels: once the header's visible top drops below this, releasing starts a
	 * refresh.
	 */
	private int height = 50;
	private int direction = DIRECT_CENTER;
	private int state = PULL_TO_REFRESH;

	private Context context;

	public CCPPullDownView(Context context) {
		super(context);
		init(context, null);
	}

	public CCPPullDownView(Context context, int mode) {
		super(context);
		init(context, null);
	}

	public CCPPullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
	}

	public final void setRefreshableView(int layoutid, int hidHeight) {
		addScrollView(layoutid, hidHeight);
		resetScrollView();
	}

	private void addScrollView(int layoutid, int hidHeight) {

		// The header is inflated only once; later calls only update the heights and padding.
		if (headerLayout == null) {
			headerLayout = (ViewGroup) LayoutInflater.from(context).inflate(
					layoutid, null);
			if (headerLayout != null) {
				addView(headerLayout, 0, new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				measureView(headerLayout);
				headerHeight = headerLayout.getMeasuredHeight() / 2;
			}
		}

		// hidHeight is in dp, and the threshold is a third of it by integer division, so 50 gives
		// 16 dp.
		if (hidHeight > 0) {
			headerHeight = DensityUtil.dip2px(context, hidHeight);
			height = DensityUtil.dip2px(context, hidHeight / 3);
		}

		setPadding(0, -headerHeight, 0, 0);
	}

	/**
	 * Clears drag state and animates back to scroll 0, where the padding hides the header again.
	 */
	protected void resetScrollView() {
		state = PULL_TO_REFRESH;
		isBeingDragged = false;
		direction = DIRECT_CENTER;
		smoothScrollTo(0);

		if (onPullDownListener != null) {
			onPullDownListener.onHide();
		}

	}

	private void measureView(View child) {

		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Measures before layout, with an exact height when the params give a positive one and an
		// unconstrained height otherwise, so getMeasuredHeight is usable right after inflation.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);

	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isRefreshing()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!isReadyForPullDown() || !isFirstItemVisible()) {
					return false;
				}
				lastMotionY = initialMotionY = event.getY();
				isBeingDragged = true;
				return true;
			case MotionEvent.ACTION_MOVE:
				float dy = event.getY() - lastMotionY;
				boolean canScroll = true;
				int tempDirect = DIRECT_CENTER;
				if (dy > 0.0f) {
					tempDirect = DIRECT_DOWN;
				} else if (dy < 0.0f) {
					tempDirect = DIRECT_UP;
				}
				// A move against the recorded direction is not applied; after a downward pull,
				// moving up leaves the header where it is, and lastMotionY stays at the last
				// applied position.
				if (tempDirect != direction && tempDirect != DIRECT_CENTER) {
					canScroll = false;
				}

				if (isBeingDragged && canScroll) {
					headerLayout.getLocalVisibleRect(r);
					lastMotionY = event.getY();
					scrollDownEvent(r);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isBeingDragged) {
					isBeingDragged = false;
					// Only an XOnRefreshListener can start a refresh; otherwise the
					// OnPullDownListener hears onHide and the view scrolls back.
					if (state == RELEASE_TO_REFRESH && onRefreshListener != null) {
						setRefreshingInternal(true);
						onRefreshListener.onRefresh();
					} else if (onPullDownListener != null) {
						onPullDownListener.onHide();
					}
					if (!isRefreshing()) {
						smoothScrollTo(0);
					}
					return false;
				}
			default:
				break;
			}
			return false;
		}
		return true;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (isRefreshing()) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (isReadyForPullDown() && isFirstItemVisible()) {
				float y = event.getY();
				float dy = y - lastMotionY;
				// 7px of downward travel is needed before the drag is claimed, so small jitters
				// still reach the list.
				if (dy > 7.0f && isReadyForPullDown()) {
					lastMotionY = y;
					isBeingDragged = true;
					direction = DIRECT_DOWN;
				} else if (dy < 0.0f) {
					direction = DIRECT_UP;
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPullDown() && isFirstItemVisible()) {
				lastMotionY = initialMotionY = event.getY();
				isBeingDragged = false;
			}
			break;
		default:
			break;
		}
		return isBeingDragged;
	}

	public boolean isBeingDragged() {
		return this.isBeingDragged;
	}

	protected boolean isReadyForPullDown() {
		Rect r1 = new Rect();
		headerLayout.getLocalVisibleRect(r1);
		return r1.top <= headerHeight;
	}

	protected boolean isReadyForPullViewDown() {
		// True when no list is set or its first child's top is 0.
		boolean res = true;
		// 自定义的PullDownview
		if (pullChildView != null) {
			View firstVisibleChild = pullChildView.getChildAt(0);
			if (firstVisibleChild.getTop() != 0) {
				res = false;
			}
		}
		return res;
	}

	protected final void setHeaderScroll(int y) {
		scrollTo(0, y);
	}

	protected final void smoothScrollTo(int newScrollValue) {
		// Stopping the running animation keeps two runnables from moving the view at once; nothing
		// starts if the view is already at the target.
		if (scrollRunnable != null) {
			scrollRunnable.stop();
		}
		if (getScrollY() != newScrollValue) {
			scrollRunnable = new SScrollRunnable(this, handler, getScrollY(),
					newScrollValue);
			handler.post(scrollRunnable);
		}
	}

	private boolean scrollDownEvent(Rect r) {
		boolean result = true;
		int oldHeight = getScrollY();
		// Pulling down gives a negative value: initialMotionY 200 and lastMotionY 300 give -100,
		// which is converted to dp and clamped at -headerHeight before it becomes the scroll
		// position.
		int newHeight = Math.round(initialMotionY - lastMotionY);
		int dpHeight = DensityUtil.px2dip(context, newHeight);
		if (dpHeight < 0 && headerHeight < Math.abs(dpHeight)) {
			dpHeight = -headerHeight;
		}

		// Scrolls and reports only while the header's visible top is above zero; onPullDown
		// receives headerHeight minus that top.
		if (r.top > 0) {
			if (onPullDownListener != null) {
				onPullDownListener.onPullDown(headerHeight - r.top);
			}
			setHeaderScroll(dpHeight);
		}
		if (newHeight != 0) {
			if (state == PULL_TO_REFRESH && r.top < height) {
				state = RELEASE_TO_REFRESH;
			} else if (state == RELEASE_TO_REFRESH && r.top >= height) {
				state = PULL_TO_REFRESH;
			}
		}

		if (oldHeight == newHeight) {
			result = false;
		}
		return result;
	}

	@Override
	public void ScrollTo(int y) {
		setHeaderScroll(y);
	}

	public final void setOnPullDownListener(
			OnPullDownListener onPullDownListener) {
		this.onPullDownListener = onPullDownListener;
	}

	public final void onRefreshComplete() {
		// Nothing to reset in PULL_TO_REFRESH; RELEASE_TO_REFRESH also resets.
		if (state == PULL_TO_REFRESH) {
			return;
		}
		resetScrollView();
	}

	public final void setXOnRefreshListener(
			XOnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public final boolean isRefreshing() {
		return state == REFRESHING || state == MANUAL_REFRESHING;
	}

	protected void setRefreshingInternal(boolean doScroll) {
		state = REFRESHING;

		if (onPullDownListener != null) {
			onPullDownListener.onRefresh();
		}
		if (doScroll) {
			// Scrolling to -headerHeight offsets the negative padding so the whole header stays
			// shown during the refresh.
			smoothScrollTo(-headerHeight);
		}
	}

	/**
	 * 滚动view的第一个子view是否显示出来
	 */
	private boolean isFirstItemVisible() {
		// True when there is no list or it is empty; otherwise false unless position 0 is on
		// screen and its top is not above the list's top, and a top of exactly 0 passes.
		boolean res = true;
		if (pullChildView != null && pullChildView.getCount() != 0) {
			if (pullChildView.getFirstVisiblePosition() == 0) {
				View firstVisibleChild = pullChildView.getChildAt(0);
				if (firstVisibleChild != null) {
					if (firstVisibleChild.getTop() < pullChildView.getTop()
							&& firstVisibleChild.getTop() != 0) {
						res = false;
					}
				} else {
					res = false;
				}

			} else {
				res = false;
			}
		}
		return res;

	}

	/**
	 * 下拉刷新列表的监听器
	 * 
	 */
	public interface OnPullDownListener {

		public void onHide();

		/**
		 * 正在刷新的时候调用
		 */
		public void onRefresh();

		/**
		 * 下拉的时候触发
		 */
		public void onPullDown(int height);

	}

	public interface XOnRefreshListener {
		public void onRefresh();
	}

	public T getPullChildView() {
		return pullChildView;
	}

	public void setPullChildView(T listView) {
		this.pullChildView = listView;
	}
}
