/*
 * Hosts an AbsListView in a vertical LinearLayout, with an optional loading header kept above the
 * top by a negative top padding, and shows the header by scrolling the layout when the list is
 * pulled down from its first item. onInterceptTouchEvent detects a downward drag and claims the
 * gesture. onTouchEvent then calls pullEvent on each move, which scrolls the layout and switches
 * between pull and release states by comparing the pull with the header height. Releasing past
 * that height starts a refresh and calls the listener, and onRefreshComplete scrolls back to zero.
 * setRefreshableView must run before touches arrive.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.utils.DensityUtil;

/**
 * 基于LinearLayout实现的下拉刷新控件，通过继承实现一个新的UI控件。
 * 头部为CCPLoadingLayout，内容为AbsListView。
 */
public abstract class CCPPullToRefreshBase<T extends AbsListView> extends
        LinearLayout implements AbsListView.OnScrollListener, SScrollRunnable.ScrollCallBack {

    /**
     * Set from setRefreshableView's flag or from its setter. When it is true, setRefreshableView
     * adds the header, and both touch handlers consume every event while a refresh runs, unless
     * disableScroll is set.
     */
    private boolean control_Refresh_Loading = false;

    /**
     * 刷新模式
     */
    public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
    public static final int MODE_PULL_UP_TO_REFRESH = 0x2;
    public static final int MODE_BOTH = 0x3;


    /**
     * Divides finger travel into scroll distance, so a 150px downward drag scrolls the header by
     * 75px.
     */
    static final float FRICTION = 2.0f;
    public static final int LOAD_ID = 100;

    /**
     * PULL_TO_REFRESH covers idle and a pull no further than the header height, and
     * RELEASE_TO_REFRESH a pull past it. Both refreshing values count in isRefreshing.
     */
    private static final int PULL_TO_REFRESH = 0x0;
    private static final int RELEASE_TO_REFRESH = 0x1;
    private static final int REFRESHING = 0x2;
    private static final int MANUAL_REFRESHING = 0x3;

    private boolean disableScrollingWhileRefreshing = true;
    private boolean disableScroll = false;
    // -----------------Header风格控件------------------------------
    private CCPLoadingLayout headerLayout;// 头控件
    /**
     * Measured height of the default header in px. It is both the pull threshold and the scroll
     * that keeps the header open while refreshing, and it stays 0 unless addHeaderView creates the
     * header.
     */
    private int headerHeight;

    private boolean isBeingDragged = false;
    private float lastMotionX;
    private float lastMotionY;
    private float initialMotionY;
    private final Handler handler = new Handler();// 滚动
    private int state = PULL_TO_REFRESH;// 状态
    private int mode = MODE_PULL_DOWN_TO_REFRESH;// 方式
    /**
     * Direction of the active pull. addHeaderView sets it for single modes, and in MODE_BOTH the
     * drag start sets it. It is 0 until one of these runs.
     */
    private int currentMode;
    private OnRefreshListener onRefreshListener;// 刷新监听
    private OnFViewClick mOnFViewClick;// 按下时的回调
    private SScrollRunnable currentSmoothScrollRunnable;// 滚动类
    /**
     * setRefreshableView makes this view the list's scroll listener, so outside listeners go
     * through setOnScrollListener and get both callbacks forwarded.
     */
    private AbsListView.OnScrollListener onScrollListener;// list滚动事件监听
    private int touchSlop;// 被认为是滑动的最小距离
    T refreshableView;// 列表
    private Context context;

    // 刷新回调接口，供外部处理刷新事件
    public interface OnRefreshListener {
        public void onRefresh();
    }

    public interface OnFViewClick {
        void onFViewClick();
    }

    /*
     * 构造方法
     */
    public CCPPullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public CCPPullToRefreshBase(Context context, int mode) {
        super(context);
        init(context, null);
    }

    public CCPPullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /*
     * get中间View. 也就是ListView
     */
    public final T getAdapterView() {
        return refreshableView;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    /*
     * 后面参数是否添加头控件
     */
    public final void setRefreshableView(T refreshableView, boolean flag) {
        // Replaces any previous list and adds the new one filling the layout. The header is built
        // only when flag is true, and resetHeader then returns the scroll to zero.
        if (this.refreshableView != null) {
            removeView(this.refreshableView);
        }
        this.refreshableView = refreshableView;
        addView(this.refreshableView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        refreshableView.setOnScrollListener(this);
        control_Refresh_Loading = flag;
        if (control_Refresh_Loading) {
        	addHeaderView();
		}
        resetHeader();
    }

    public void hideHeaderLayout(String headerText, String pullText) {
        if (headerLayout != null) {
            headerLayout.setTextTitle(headerText, pullText);
        }
    }

    public void disHeaderLayout() {
        if (headerLayout != null) {
            headerLayout.displayAll();
        }
    }

    public void setUpdatetime(CharSequence text) {
        if (headerLayout != null) {
            headerLayout.setUpdatetime(text);
        }
    }

    public void hideUpdatetime() {
        if (headerLayout != null) {
            headerLayout.hideUpdatetime();
        }
    }

    public void setOnFViewClick(OnFViewClick onFViewClick) {
        mOnFViewClick = onFViewClick;
    }



    /**
     * 对Header进行初始化
     */
    private void addHeaderView() {
        final String pullLabel = context
                .getString(R.string.pull_to_refresh_pull_label);
        final String refreshingLabel = context
                .getString(R.string.pull_to_refresh_refreshing_label);
        final String releaseLabel = context
                .getString(R.string.pull_to_refresh_release_label);

        // An existing child with LOAD_ID is reused as it is. Only a header created here is
        // measured, so a reused one leaves headerHeight unchanged.
        headerLayout = (CCPLoadingLayout) this.findViewById(LOAD_ID);

        // 只有本身作为刷新模式时或者混合模式才加载Header
        if (MODE_PULL_DOWN_TO_REFRESH == mode || MODE_BOTH == mode) {
        	// 如果自定义Header不存在，就加载默认样式
            if (headerLayout == null) {

                headerLayout = new CCPLoadingLayout(context,
                        MODE_PULL_DOWN_TO_REFRESH, releaseLabel, pullLabel,
                        refreshingLabel);
                headerLayout.setId(LOAD_ID);
                addView(headerLayout, 0,
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                // 计算适当的高宽
                measureView(headerLayout);
                headerHeight = headerLayout.getMeasuredHeight();
            }
        }
        // A top padding of -headerHeight hides the header above the visible area, and scrolling to
        // -headerHeight exposes it exactly.
        setPadding(0, -headerHeight, 0, 0);
        if (MODE_BOTH != mode) {
            currentMode = mode;
        }
    }

    /*
     * 重置静止
     */
    protected void resetHeader() {
        // Returns to the idle state and animates the scroll to 0, which hides the header behind
        // the padding again.
        state = PULL_TO_REFRESH;
        isBeingDragged = false;


        if (headerLayout != null) {
            headerLayout.reset();
        }

        smoothScrollTo(0);
    }

    public final void onRefreshComplete() {
        // Any non-idle state is reset, including a pull still past the threshold. An idle view is
        // left untouched.
        if (state != PULL_TO_REFRESH) {
            resetHeader();
        }
    }

    /*
     * 添加刷新监听事件
     */
    public final void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /*
     * 是否在刷新
     */
    public final boolean isRefreshing() {
        return state == REFRESHING || state == MANUAL_REFRESHING;
    }

    public void setRefreshingInternal(boolean doScroll) {
        // Entering this state makes both touch handlers consume all touches when
        // control_Refresh_Loading is set.
        state = REFRESHING;


        if (headerLayout != null) {
            headerLayout.refreshing();
        }


        if (doScroll) {
            // For a pull-down the scroll settles at -headerHeight, which leaves the full header
            // visible. Any other currentMode scrolls to +headerHeight.
            smoothScrollTo(currentMode == MODE_PULL_DOWN_TO_REFRESH ? -headerHeight
                    : headerHeight);
        }

    }

    /*
     * 计算当前size
     */
    private void measureView(View child) {
        // Measures the header before layout so its height is known. Missing params default to
        // match-parent width and wrap-content height.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A positive fixed height is measured exactly. Wrap or match heights are measured
        // unspecified, so the view reports its natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    // 接管触摸事件
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
    	//记录是否处理了事件
        boolean handled = false;
        if (disableScroll) {
            return false;
        }

        // While a refresh runs with header control on, every event is consumed, so the list cannot
        // be dragged.
        if (control_Refresh_Loading && isRefreshing() && disableScrollingWhileRefreshing) {

            return true;
        }

        // 按下位置在屏幕边缘时不处理
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && event.getEdgeFlags() != 0) {
            return false;
        }

        switch (event.getAction()) {

        case MotionEvent.ACTION_MOVE:

            if (isBeingDragged) {
                lastMotionY = event.getY();
                pullEvent();
                handled = true;
            }
            break;

        // A down that lands while the list is at its top is consumed, so this view keeps receiving
        // the gesture.
        case MotionEvent.ACTION_DOWN:
        	//如果在最初的位置，要实现滑动事件。
            if (isReadyForPullDown()) {
                initialMotionY = event.getY();
                lastMotionY = initialMotionY;
                handled = true;
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A release past the threshold, with a listener set, starts the refresh and holds the
            // header open before onRefresh runs. Any other release scrolls back to 0.
            if (isBeingDragged) {
                isBeingDragged = false;
                if (state == RELEASE_TO_REFRESH && onRefreshListener != null) {
                    setRefreshingInternal(true);
                    onRefreshListener.onRefresh();
                } else {
                    smoothScrollTo(0);
                }
                handled = true;
            }
            break;
        }
        return handled;
    }

    // 自动触发刷新
    public void automaticallyRefresh() {
        // Jumps straight to -headerHeight without animation, then refreshes as a release past the
        // threshold would. A refresh listener must already be set.
        setHeaderScroll(-headerHeight);
        setRefreshingInternal(true);
        onRefreshListener.onRefresh();
    }

    // 拦截判断
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
    	//记录是否拦截事件
        boolean intercepted = false;
        if (disableScroll) {
            return false;
        }
        final int action = event.getAction();

        if (control_Refresh_Loading && isRefreshing() && disableScrollingWhileRefreshing) {
            return true;
        }
        // Once a drag has been intercepted, later events go straight to onTouchEvent. Up and
        // cancel therefore reach here only for gestures this view did not take.
        if (action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        /**
         * 要滑动
         */
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {

            // While a drag is flagged, any non-down event is intercepted and the header is put
            // back in its pull state.
            if (headerLayout != null) {
                headerLayout.pullToRefresh();
            }

            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE :
                // A drag starts only from the top of the list, after a move that exceeds
                // touchSlop, is more vertical than horizontal, and goes downward. For example,
                // 20px down and 5px across with a slop of 8 starts a pull, while 20px up never
                // does.
                if (isReadyForPullDown()) {
                    float y = event.getY();
                    float x = event.getX();
                    final float diff;
                    final float oppositeDiff = Math.abs(x - lastMotionX);
                    diff = y - lastMotionY;
                    final float absDiff = Math.abs(diff);
                    if (absDiff > touchSlop
                            && (mode == MODE_PULL_DOWN_TO_REFRESH || mode == MODE_BOTH)) {
                        if (absDiff > oppositeDiff && diff >= 0.0001f
                                && isReadyForPullDown()) {
                            lastMotionY = y;
                            isBeingDragged = true;
                            if (mode == MODE_BOTH) {
                                currentMode = MODE_PULL_DOWN_TO_REFRESH;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN :
                if (isReadyForPullDown()) {
                    lastMotionY = initialMotionY = event.getY();
                    lastMotionX = event.getX();
                    isBeingDragged = false;

                    if (mOnFViewClick != null) {
                        mOnFViewClick.onFViewClick();
                    }
                }
                break;
        }
        intercepted = isBeingDragged;
        return intercepted;
    }
    /**
     * 返回是否有下拉事件
     * @return
     */
    public boolean isBeingDragged(){
        return isBeingDragged;
    }

    public final void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public final void setOnScrollListener(AbsListView.OnScrollListener l) {
        onScrollListener = l;
    }

    protected boolean isReadyForPullDown() {
        return isFirstItemVisible();
    }

    /**
     * True for an empty list. Otherwise it is true only when position 0 is shown and the first
     * child's top is not less than the list's own getTop value. It is false when no child is laid
     * out yet.
     */
    private boolean isFirstItemVisible() {
        // List还没有数据时可以下拉
        if (refreshableView.getCount() == 0) {
            return true;
        } else if (refreshableView.getFirstVisiblePosition() == 0) {

            final View firstVisibleChild = refreshableView.getChildAt(0);
            if (firstVisibleChild != null) {
                return firstVisibleChild.getTop() >= (refreshableView.getTop());
            }
        }
        return false;
    }

    protected final void setHeaderScroll(int value) {
        scrollTo(0, value);
    }

    /**
     * Stops any running scroll first, so two runnables do not move the view at once. Nothing new
     * is posted when the view is already at the target.
     */
    protected final void smoothScrollTo(int scrollValue) {
        if (null != currentSmoothScrollRunnable) {
            currentSmoothScrollRunnable.stop();
        }
        if (this.getScrollY() != scrollValue) {
            currentSmoothScrollRunnable = new SScrollRunnable(this, handler,
                    this.getScrollY(), scrollValue);

            handler.post(currentSmoothScrollRunnable);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.getTouchSlop();
        // 初始状态刷新还没有设置
        disableScroll = false;
    }

    private boolean pullEvent() {

        // Cap on the pull, compared after converting the scroll to dip.
        float heightHeader = 100;
        int oldHeight = getScrollY();
        // Only downward travel counts, because min turns upward moves into 0, and FRICTION halves
        // the rest. For example, a start of 100 and a finger at 300 give round(-200 / 2) = -100.
        int newHeight = Math.round(Math.min(initialMotionY - lastMotionY, 0)
                / FRICTION);

        // A pull past the cap is held at the cap converted back to px.
        if (DensityUtil.px2dip(context, -newHeight) > heightHeader) {
            newHeight = -DensityUtil.dip2px(context, heightHeader);
        }
        setHeaderScroll(newHeight);
        if (newHeight != 0) {
            // Crossing headerHeight switches to release state and tells a pull-down header, and
            // dropping back under it switches back. With headerHeight 60, a scroll of -75 enters
            // release and a scroll of -50 returns to pull.
            if (state == PULL_TO_REFRESH && headerHeight < Math.abs(newHeight)) {
                state = RELEASE_TO_REFRESH;
                switch (currentMode) {
                    case MODE_PULL_DOWN_TO_REFRESH :
                        if (headerLayout != null) {
                            headerLayout.releaseToRefresh();
                        }
                        break;
                    case MODE_PULL_UP_TO_REFRESH :
                        break;
                }
                return true;
            } else if (state == RELEASE_TO_REFRESH
                    && headerHeight >= Math.abs(newHeight)) {
                state = PULL_TO_REFRESH;
                switch (currentMode) {
                    case MODE_PULL_DOWN_TO_REFRESH :
                        if (headerLayout != null) {
                            headerLayout.pullToRefresh();
                        }
                        break;
                    case MODE_PULL_UP_TO_REFRESH :
                        break;
                }
                return true;
            }
        }
        // Otherwise returns true when the scroll value changed.
        return oldHeight != newHeight;
    }

    @Override
    public void setLongClickable(boolean longClick) {
        // The long-click setting goes to the list, not this layout, so the list must already be
        // set.
        getRefreshableView().setLongClickable(longClick);
    }
    

    
    /**
     * Callback from SScrollRunnable.ScrollCallBack; each step is applied at once through
     * setHeaderScroll.
     */
    @Override
    public void ScrollTo(int value) {
        setHeaderScroll(value);
    }


    public boolean isDisableScroll() {
        return disableScroll;
    }


    public void setDisableScroll(boolean disableScroll) {
        this.disableScroll = disableScroll;
    }


    public boolean isControl_Refresh_Loading() {
        return control_Refresh_Loading;
    }


    public void setControl_Refresh_Loading(boolean control_Refresh_Loading) {
        this.control_Refresh_Loading = control_Refresh_Loading;
    }
    
    
    


}
