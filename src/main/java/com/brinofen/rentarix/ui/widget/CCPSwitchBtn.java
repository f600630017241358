/*
 * A two-state toggle drawn entirely on a canvas: a rounded track fills the view and a white thumb
 * covers one half of it, left for off and right for on. onLayout derives all geometry from the
 * laid-out size, and onDraw blends the on color over the off color according to the thumb's left
 * edge. onTouchEvent either drags the thumb or starts SlideBarAnimation toward a side. The end of
 * that animation commits the state through setSwitch and posts the listener callback. While the
 * animation runs, touches are swallowed.
 */
package com.brinofen.rentarix.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.utils.LogUtil;

/**
 * 自定义的滑动控件
 *
 */
public class CCPSwitchBtn extends View {

	private int maxWidth;
	private int maxHeight;
	private int mSlideBarColor;
	private int mSwitchOffColor;
	private int mSwitchOnColor;
	private int mLeftPadding;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mSlideBarRectF = new RectF();
	private RectF mSlipRect = new RectF();
	/**
	 * True from the start of a snap animation until setSwitch or the animation's end; while it is
	 * set, onTouchEvent ignores every event.
	 */
	private boolean mHandlerTouchEvent = false;
	private boolean mSliding = false;

	private boolean mSwitch;

	/**
	 * Press length in milliseconds below which a release counts as a tap and toggles, whatever the
	 * finger did meanwhile.
	 */
	private int mixDuration;
	private int mSlideBarWidth;
	private int mSlideBarMaxHeight;
	private int mSlideBarRadius;
	/**
	 * A quarter of the view width; a drag released with the thumb's left edge beyond it snaps on,
	 * otherwise off.
	 */
	private int mSlideColorChangeWidth;
	/**
	 * Animation time in milliseconds for a travel of mSlideBarWidth; shorter distances scale down
	 * linearly.
	 */
	private int mSpeed;
	private float mRadius;

	private float mTouchX;
	private float mTouchY;
	private long mTouchTime;
	private int scaledTouchSlop;
	private SlideBarAnimation mSlideBarAnimation;
	private OnSwitchChangeListener mSwitchChangeListener;

	public CCPSwitchBtn(Context context) {
		super(context);
		mixDuration = 300;
		mSpeed = 80;
		init();
	}

	public CCPSwitchBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		mixDuration = 300;
		mSpeed = 80;
		init();
	}

	public CCPSwitchBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mixDuration = 300;
		mSpeed = 80;
		init();
	}

	private void init() {
		mSlideBarAnimation = new SlideBarAnimation(this);
		mLeftPadding = getResources().getDimensionPixelSize(R.dimen.OneDPPadding);
		mRadius = getResources().getDimensionPixelSize(R.dimen.SmallerPadding);
		mSlideBarRadius = getResources().getDimensionPixelSize(R.dimen.SmallestPadding);

		mSlideBarColor = getResources().getColor(R.color.white);
		mSwitchOffColor = getResources().getColor(R.color.switch_btn_off_color);
		mSwitchOnColor = getResources().getColor(R.color.color_4ca5f7);

		scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// Matches the default false value of mSwitch before any call to setSwitch.
		setContentDescription(false);
	}

	/**
	 * Places the thumb for the current mSwitch and relies on sizes set by onLayout. With width 100
	 * and padding 2, off gives left 2 and right 50, and on gives left 50 and right 98, the same
	 * width requestSlideBarRect keeps.
	 */
	private void switchSlideBarPosition() {
		if (mSlideBarMaxHeight < maxHeight) {
			mSlideBarRectF.top = (maxHeight - mSlideBarMaxHeight) / 2 + mLeftPadding;
			mSlideBarRectF.bottom = (mSlideBarRectF.top + mSlideBarMaxHeight - 2 * mLeftPadding);
		} else {
			mSlideBarRectF.top = mLeftPadding;
			mSlideBarRectF.bottom = (maxHeight - mLeftPadding);
		}
		if (mSwitch) {
			mSlideBarRectF.left = mSlideBarWidth;
			mSlideBarRectF.right = (maxWidth - mLeftPadding);
		} else {
			mSlideBarRectF.left = mLeftPadding;
			mSlideBarRectF.right = mSlideBarWidth;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = mPaint;
		paint.setColor(mSwitchOffColor);
		paint.setAlpha(255);
		canvas.drawRoundRect(mSlipRect, mRadius, mRadius, paint);
		paint.setColor(mSwitchOnColor);
		// Opacity of the on color grows with the thumb's left edge and is capped at 255; with
		// width 100 and padding 2, a left of 26 gives 255*26/48 = 138.
		paint.setAlpha(Math.min(255, (int) ((255 * mSlideBarRectF.left) / (mSlideBarWidth - mLeftPadding))));
		canvas.drawRoundRect(mSlipRect, mRadius, mRadius, paint);
		paint.setColor(mSlideBarColor);
		canvas.drawRoundRect(mSlideBarRectF, mSlideBarRadius, mSlideBarRadius, paint);
		LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "onDraw mSlideBarRectF =" + mSlideBarRectF.left + " "
		        + mSlideBarRectF.right + " ,mSlideBarRadius =" + mSlideBarRadius);
	}

	/**
	 * Recomputes all geometry from the new bounds and puts the thumb back at its committed side,
	 * so a layout pass during a drag undoes the drag.
	 */
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		maxWidth = right - left;
		maxHeight = bottom - top;
		mSlideBarWidth = maxWidth / 2;
		mSlideColorChangeWidth = mSlideBarWidth / 2;
		mSlideBarMaxHeight = getResources().getDimensionPixelSize(R.dimen.CheckBoxMaxHeight);
		if (mSlideBarMaxHeight < maxHeight) {
			mSlipRect.top = (maxHeight - mSlideBarMaxHeight) / 2;
			mSlipRect.bottom = mSlipRect.top + mSlideBarMaxHeight;
		} else {
			mSlipRect.top = 0;
			mSlipRect.bottom = maxHeight;
		}
		mSlipRect.left = 0;
		mSlipRect.right = maxWidth;
		switchSlideBarPosition();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mSwitchOffColor);
	}

	public boolean getSwitch() {
		return mSwitch;
	}

	/**
	 * Moves the thumb without animation and cancels any running one; it never calls the listener,
	 * which is only notified after an animation ends.
	 */
	public void setSwitch(boolean isSwitch) {
		if (mSwitch != isSwitch) {
			clearAnimation();
			mSwitch = isSwitch;
			switchSlideBarPosition();
			mHandlerTouchEvent = false;
			setContentDescription(mSwitch);
			invalidate();
		}
	}

	private void setContentDescription(boolean isSwitch) {
		setContentDescription(isSwitch ? getContext().getString(R.string.common_switch_check_desc) : getContext()
		        .getString(R.string.common_switch_un_check_desc));
	}

	/**
	 * Returns true for every event so the whole gesture stays with this view.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (mHandlerTouchEvent) {
			return true;
		}

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			clearAnimation();
			mTouchX = event.getX();
			mTouchY = event.getY();
			mTouchTime = SystemClock.elapsedRealtime();
			mSliding = false;
		// ACTION_DOWN falls through here with dx and dy of zero, so a press alone never starts
		// sliding and only stores the reference point.
		case MotionEvent.ACTION_MOVE:
			if (mSliding) {
				disallowInterceptTouchEvent(true);
				float dl = event.getX() - mTouchX;
				mSlideBarRectF.left += dl;
				requestSlideBarRect();
				LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "MotionEvent.ACTION_MOVE = " + mSlideBarRectF.left);
			} else {
				float dx = event.getX() - mTouchX;
				float dy = event.getY() - mTouchY;
				boolean sli = false;

				// 移动距离超过触摸阈值的十分之一后，按dx/dy的比值判断是否开始滑动
				if (!(Math.abs(dx) < (float) scaledTouchSlop / 10)) {
					// Avoids division by zero on a purely horizontal move by treating dy as one
					// pixel.
					if (dy == 0) {
						dy = 1;
					}
					float flag = Math.abs(dx / dy);
					// Sliding starts only when horizontal motion is at least three times the
					// vertical, leaving steeper moves to the parent.
					if (flag >= 3) {
						sli = true;
					} else {
						sli = false;
					}
				}
				if (sli) {
					mSliding = true;
					disallowInterceptTouchEvent(true);
				}
				LogUtil.v(LogUtil.getLogUtilsTag(getClass()), " dx= " + dx + " , dy=" + dy);
			}
			// Each event becomes the reference for the next, so dl above is an increment, not a
			// total.
			mTouchX = event.getX();
			mTouchY = event.getY();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A press shorter than mixDuration toggles even if it was a drag; longer drags settle
			// by position in dispatchSlideOver, and a long press without sliding changes nothing.
			if ((SystemClock.elapsedRealtime() - mTouchTime) < mixDuration) {
				LogUtil.v(LogUtil.getLogUtilsTag(getClass()), "mTouchTime " + (SystemClock.elapsedRealtime() - mTouchTime));
				repaintSlideBarRect(!mSwitch);
			} else if (mSliding) {
				dispatchSlideOver();
			}
			mSliding = false;
			disallowInterceptTouchEvent(false);
			break;
		}
		if (mSliding) {
			invalidate();
		}
		return true;
	}

	/**
	 * Clamps the thumb's left edge to [mLeftPadding, mSlideBarWidth] and keeps its width fixed by
	 * recomputing the right edge.
	 */
	private void requestSlideBarRect() {
		if (mSlideBarRectF.left < mLeftPadding) {
			mSlideBarRectF.left = mLeftPadding;
		}
		if (mSlideBarRectF.left > mSlideBarWidth) {
			mSlideBarRectF.left = mSlideBarWidth;
		}
		mSlideBarRectF.right = mSlideBarRectF.left + mSlideBarWidth - mLeftPadding;
		LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "requestSlideBarRect mSlideBarRectF.right = "
		        + mSlideBarRectF.right);
	}

	private void disallowInterceptTouchEvent(boolean value) {
		ViewParent parent = getParent();
		if (parent == null) {
			return;
		}
		parent.requestDisallowInterceptTouchEvent(value);
	}

	/**
	 * With width 100 the threshold is 25, so a release at left 30 animates on and one at left 20
	 * animates off.
	 */
	private void dispatchSlideOver() {
		if (mSlideBarRectF.left > mSlideColorChangeWidth) {
			repaintSlideBarRect(true);
		} else {
			boolean state = false;
			repaintSlideBarRect(false);
			LogUtil.v(LogUtil.getLogUtilsTag(getClass()), "dispatchSlideOver switch " + state);
		}
	}

	/**
	 * 重回SlideBar的绘制
	 * 
	 * @param isToright
	 */
	private void repaintSlideBarRect(boolean isToright) {
		// Blocks touches until the animation ends; reset lets the same instance be started again.
		mHandlerTouchEvent = true;
		mSlideBarAnimation.reset();
		if (isToright) {
			// Distance to travel: to mSlideBarWidth on the right, or down to zero on the left,
			// where clamping stops the thumb at the padding.
			mSlideBarAnimation.mAvailableSpace = (long) mSlideBarWidth - (long) mSlideBarRectF.left;
			mSlideBarAnimation.direction = 1;
		} else {
			mSlideBarAnimation.mAvailableSpace = (long) mSlideBarRectF.left;
			mSlideBarAnimation.direction = 0;
		}
		LogUtil.v(LogUtil.getLogUtilsTag(getClass()),
		        "mSlideBarAnimation.direction = " + mSlideBarAnimation.direction + " ,mAvailableSpace="
		                + mSlideBarAnimation.mAvailableSpace);
		mSlideBarAnimation.mLeftPadding = mSlideBarRectF.left;
		// Integer arithmetic: with mSlideBarWidth 50 and 49 pixels to go, 80*49/50 gives 78 ms.
		mSlideBarAnimation.setDuration(mSpeed * mSlideBarAnimation.mAvailableSpace / mSlideBarWidth);
		startAnimation(mSlideBarAnimation);
	}

	/**
	 * Reads mSwitch when it runs, so the listener sees the state committed at the animation's end.
	 */
	private final Runnable OnSwitchChangeRunnable = new Runnable() {

		@Override
		public void run() {
			if (mSwitchChangeListener != null) {
				mSwitchChangeListener.onSwitchChanged(mSwitch);
			}
		}
	};

	public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
		this.mSwitchChangeListener = listener;
	}

	/**
	 * Moves the thumb's left edge from its start by mAvailableSpace times the eased time, in the
	 * direction chosen by repaintSlideBarRect.
	 */
	public final class SlideBarAnimation extends Animation {
		CCPSwitchBtn view;
		int direction = 0; //0:Left, 1:Right;
		float mLeftPadding = 0;
		long mAvailableSpace = 0;

		public SlideBarAnimation(CCPSwitchBtn view) {
			this.view = view;
			setInterpolator(new AccelerateDecelerateInterpolator());
			setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mHandlerTouchEvent = false;
					// Commits the side the thumb moved toward; setSwitch also releases the touch
					// lock and redraws.
					setSwitch(direction != 0 ? true : false);
					// Clearing the press time keeps a later release without a fresh press from
					// counting as a tap.
					mTouchTime = 0;
					// Posted rather than called so the listener runs after this callback returns.
					SlideBarAnimation.this.view.post(OnSwitchChangeRunnable);
				}
			});
		}

		@Override
		public void applyTransformation(float interpolatedTime, Transformation t) {
			if (direction == 0) {
				view.mSlideBarRectF.left = mLeftPadding - mAvailableSpace * interpolatedTime;
			} else {
				view.mSlideBarRectF.left = mLeftPadding + mAvailableSpace * interpolatedTime;
			}
			requestSlideBarRect();
			view.mSliding = false;
			view.invalidate();
		}
	}

	/**
	 * Called from the end-of-animation callback, even when the animation ends on the side that was
	 * already committed.
	 */
	public interface OnSwitchChangeListener {
		public void onSwitchChanged(boolean switchValue);
	}
}
