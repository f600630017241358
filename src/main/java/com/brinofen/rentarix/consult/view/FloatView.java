/*
 * Shows a full-width banner in a WindowManager window over the app; tapping it reopens the call
 * screen. One shared instance is used: callers must call setContext first, then show(from). show
 * stores which call screen to open, removes any banner already attached and rebuilds it in init. A
 * tap starts ConsultCallOut when from is 0 and ConsultCallIn otherwise, then removes the banner.
 * handleTouchEvent and update can move the window so it is centred on a touch point, using the
 * size measured in init.
 */
package com.brinofen.rentarix.consult.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.ConsultCallIn;
import com.brinofen.rentarix.consult.activity.ConsultCallOut;

import java.lang.reflect.Field;

/**
 * 通话提示悬浮框
 */
public class FloatView {
    private Context mContext;
    private RelativeLayout mRoot;
    public WindowManager windowManager;
    public WindowManager.LayoutParams wLayoutParams;
    /**
     * The banner's natural size, measured in init. update uses it to centre the window on a point.
     */
    private float mViewW, mViewH;
    /**
     * The raw position from the last ACTION_DOWN, used to measure how far a gesture has moved.
     */
    private float mLastX, mLastY;
    /**
     * Set to true by init. update does nothing until it is true.
     */
    public boolean isViewLoad = false;
    /**
     * Stays -1 until show runs. Only the value 0 opens the outgoing-call screen.
     */
    private int which_from = -1; 

    private FloatView() {
    };

    private static FloatView instance = null;

    /**
     * Creates the single instance the first time it is requested. Later calls return the same
     * object along with its context and views.
     */
    public static FloatView getInstance() {
	if (instance == null) {
	    instance = new FloatView();
	}
	return instance;
    }
    
    public void setContext(Context c) {
	mContext = c;
    }

    public void init() {
	// Needs the context from setContext; with no context set, this call fails.
	windowManager = (WindowManager) mContext
		.getSystemService(Context.WINDOW_SERVICE);
	mRoot = new RelativeLayout(mContext);
	mRoot.setBackgroundResource(R.color.consult_call_tip_bg);
	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.MATCH_PARENT,
		RelativeLayout.LayoutParams.WRAP_CONTENT);
	mRoot.setLayoutParams(params);
	mRoot.setClickable(true);

	TextView tip = new TextView(mContext);
	tip.setTextColor(Color.WHITE);
	tip.setTextSize(15);
	tip.setText(R.string.consult_call_tip_txt);
	RelativeLayout.LayoutParams tip_params = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.WRAP_CONTENT,
		RelativeLayout.LayoutParams.WRAP_CONTENT);
	tip_params.addRule(RelativeLayout.CENTER_IN_PARENT);
	mRoot.addView(tip, tip_params);

	ImageView icon = new ImageView(mContext);
	icon.setClickable(true);
	icon.setBackgroundResource(R.drawable.consult_call_tip_icon);
	RelativeLayout.LayoutParams icon_params = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.WRAP_CONTENT,
		RelativeLayout.LayoutParams.WRAP_CONTENT);
	icon_params.addRule(RelativeLayout.CENTER_VERTICAL);
	icon_params.setMargins(30, 30, 30, 30);
	mRoot.addView(icon, icon_params);
	
	mRoot.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
	    	Intent i = new Intent();
	    	if(which_from == 0){//主叫
	    		i.setClass(mContext, ConsultCallOut.class);
	    	}else{//被叫
	    		i.setClass(mContext, ConsultCallIn.class);
	    	}
	    	mContext.startActivity(i);
	    	remove();
	    }
	});

	// Measuring with UNSPECIFIED gives the banner its natural width and height before it is
	// attached.
	mRoot.measure(View.MeasureSpec.UNSPECIFIED,
		View.MeasureSpec.UNSPECIFIED);
	mViewW = mRoot.getMeasuredWidth();
	mViewH = mRoot.getMeasuredHeight();

	wLayoutParams = new WindowManager.LayoutParams();
	// TYPE_APPLICATION ties the window to the app's window. NOT_FOCUSABLE keeps key input going to
	// the window below, and NOT_TOUCH_MODAL lets touches outside the banner reach windows behind
	// it.
	wLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
	wLayoutParams.format = PixelFormat.RGBA_8888;
	wLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
	// With LEFT|TOP gravity, x and y are offsets from the top-left corner, which is what update
	// relies on.
	wLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
	wLayoutParams.x = 0;
	wLayoutParams.y = 0;
	wLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
	wLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

	isViewLoad = true;
	windowManager.addView(mRoot, wLayoutParams);
    }

    private boolean handleTouchEvent(MotionEvent e) {
	float x = e.getRawX();
	// getRawY is measured from the top of the screen. Subtracting the status bar height gives a y
	// below the status bar.
	float y = e.getRawY() - getStatusBarHeight(mContext);

	boolean isHandle = false;
	switch (e.getAction()) {
	case MotionEvent.ACTION_DOWN:
	    mLastX = x;
	    mLastY = y;
	    break;

	case MotionEvent.ACTION_MOVE:
	    // Movement of more than 8 px on either axis counts as a drag: the window follows the touch
	    // and the event is reported as handled.
	    if (Math.abs(x - mLastX) > 8 || Math.abs(y - mLastY) > 8) {
		update((int) x, (int) y);
		isHandle = true;
	    }
	    break;

	case MotionEvent.ACTION_UP:
	    // A release after a drag of more than 8 px is reported as handled. A release within 8 px
	    // is not.
	    if (Math.abs(x - mLastX) > 8 || Math.abs(y - mLastY) > 8) {
		isHandle = true;
	    }
	    break;
	}
	return isHandle;
    }

    private void update(int x, int y) {
	if (isViewLoad) {
	    // Centres the banner on the touch point. For example, touch x 500 with width 1080 gives x
	    // = 500 - 540 = -40.
	    wLayoutParams.x = (int) (x - mViewW / 2);
	    wLayoutParams.y = (int) (y - mViewH / 2);

	    windowManager.updateViewLayout(mRoot, wLayoutParams);
	}
    }

    public void remove() {
	// getParent is non-null only while the banner is attached, so calling remove a second time, or
	// before init, does nothing.
	if (mRoot != null && mRoot.getParent() != null) {
	    mRoot.removeAllViews();
	    windowManager.removeView(mRoot);
	}
    }

    public void show(int from) {
    	// The call type is stored first, then any old banner is detached before init builds and
    	// adds a new one, so two banners are never attached at once.
    	which_from = from;
	remove();
	init();
    }

    private int getStatusBarHeight(Context context) {
	int x = 0, height = 0;
	try {
	    // Reads the platform's internal status_bar_height dimen through reflection. If any step
	    // throws, the stack trace is printed and 0 is returned.
	    Class<?> c = Class.forName("com.android.internal.R$dimen");
	    Object o = c.newInstance();
	    Field field = c.getField("status_bar_height");
	    x = (Integer) field.get(o);
	    height = context.getResources().getDimensionPixelSize(x);
	} catch (Exception e) {

	    e.printStackTrace();
	}
	return height;
    }

    public DisplayMetrics getDisplayMetric() {
	return mContext.getResources().getDisplayMetrics();
    }
}
