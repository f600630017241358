/*
 * A ViewPager whose paging can be switched off with setSlideEnabled. While it is off, both touch
 * hooks return false without calling the superclass, so swipes neither change pages nor get
 * intercepted from the children.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止左右滑动的ViewPager
 */
public class CCPCustomViewPager extends ViewPager {

	private boolean mSlideEnabled = true;

	public CCPCustomViewPager(Context context) {
		super(context);
	}

	public CCPCustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlideEnabled(boolean enabled) {
		mSlideEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mSlideEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mSlideEnabled && super.onTouchEvent(ev);
	}
}
