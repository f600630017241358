/*
 * Reveals a menu behind a list item by sliding the last child left with translationX, while the
 * first child is laid out against the right edge. Touch handling claims horizontal drags past the
 * touch slop, stops the parent from intercepting, and clamps the slide between 0 and minus the
 * menu width. On release it animates to whichever end is nearer. With fewer than two children none
 * of this applies.
 */
package com.brinofen.rentarix.consult.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 左滑显示菜单的列表项：第一个子View是后面的菜单（靠右），最后一个子View是表面
 */
public class SwipeLayout extends FrameLayout {

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mStartTranslation;
	private boolean mDragging = false;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private View getSurfaceView() {
		return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
	}

	private int getMenuWidth() {
		return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (getChildCount() > 1) {
			// 菜单靠右，被表面盖住
			View menu = getChildAt(0);
			int width = right - left;
			// Keeps the menu's vertical bounds from FrameLayout's layout and only moves it
			// horizontally, e.g. width 400 with a 120px menu places it from 280 to 400.
			menu.layout(width - menu.getMeasuredWidth(), menu.getTop(), width, menu.getBottom());
		}
	}

	/**
	 * 收起菜单
	 */
	public void close() {
		View surface = getSurfaceView();
		if (surface != null) {
			surface.animate().translationX(0).setDuration(200).start();
		}
	}

	/**
	 * 展开菜单
	 */
	public void open() {
		View surface = getSurfaceView();
		if (surface != null) {
			surface.animate().translationX(-getMenuWidth()).setDuration(200).start();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View surface = getSurfaceView();
		if (surface == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartTranslation = surface.getTranslationX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// A drag is claimed only when horizontal motion exceeds both the slop and the vertical
			// motion, so vertical list scrolling is left alone.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				mDragging = true;
				// Stops the enclosing list from taking the rest of the gesture once the swipe has
				// started.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View surface = getSurfaceView();
		if (surface == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Down reaches here when no child consumed it, so the start values are recorded again.
			mStartTranslation = surface.getTranslationX();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The position follows the finger from the translation at down, so dragging an open
			// item continues from minus the menu width, e.g. menu 120, start -120 and finger +50
			// give -70.
			float tx = mStartTranslation + ev.getX() - mDownX;
			surface.setTranslationX(Math.max(-getMenuWidth(), Math.min(0, tx)));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// Past half the menu width opens, otherwise closes; with a 120px menu, -61 opens and
			// -60 closes.
			if (-surface.getTranslationX() > getMenuWidth() / 2f) {
				open();
			} else {
				close();
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
