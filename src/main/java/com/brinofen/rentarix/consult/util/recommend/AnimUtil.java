/*
 * Static animation helpers. They can fade every child of one group out and another in, blink a
 * view, fade a view or a ViewPager out and back in around a swap, or move a view toward a target
 * with a scale change and then run a callback. PER_WIDTH and PER_HEIGHT are shared mutable scale
 * targets read when startAnim(View, Params, Runnable) builds its animators, so callers must set
 * them first; at 0 the view shrinks to nothing before growing back.
 */
package com.brinofen.rentarix.consult.util.recommend;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.brinofen.rentarix.consult.util.recommend.entity.Params;

@SuppressLint("NewApi")
public class AnimUtil {

	public static  float PER_WIDTH = 0;
	public static float PER_HEIGHT = 0;

	public static void startAnimTopView(final ViewGroup curentView,
			final ViewGroup targetView) {
		// Current children fade out over 520 ms at once and target children fade in 500 ms later,
		// so the two fades overlap by 20 ms.
		startAllChildAnim(curentView, 520, 1f, 0f);
		targetView.postDelayed(new Runnable() {

			@Override
			public void run() {
				startAllChildAnim(targetView, 520, 0f, 1f);
			}
		}, 500);
	}

	/**
	 * delay is used as the duration, not a start delay; only values[0] and values[1] are read, so
	 * any further values are ignored.
	 */
	public static void startAllChildAnim(ViewGroup ov,int delay,float... values ) {
		for (int i = 0; i < ov.getChildCount(); i++) {
			View v = ov.getChildAt(i);
			ObjectAnimator oa = ObjectAnimator.ofFloat(v, "alpha", values[0],
					values[1]);
			oa.setDuration(delay);
			oa.start();
		}
	}

	public static void startAnimTopView(View ov) {
		// Fades from opaque to clear over 500 ms after a 20 ms offset, then repeats once in
		// reverse, so the view is back at full alpha after about 1020 ms.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setStartOffset(20);
		alphaAnimation.setDuration(500);
		alphaAnimation.setRepeatCount(1);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		ov.startAnimation(alphaAnimation);
	}

	@SuppressLint("NewApi")
	public static void startAnim(View ov) {
		// Moves the view 3000 px left and up over 1 s; the alpha holder runs from 1 to 1, so
		// transparency does not change.
		PropertyValuesHolder propertyHolderX = PropertyValuesHolder.ofFloat("translationX", 0f,-3000f);
		PropertyValuesHolder propertyHolderY = PropertyValuesHolder.ofFloat("translationY", 0f,-3000f);
		PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f,1f);
		ObjectAnimator.ofPropertyValuesHolder(ov, propertyHolderX, propertyHolderY,alphaHolder).setDuration(1000).start();
	}
	/**
	 * 切换图标  删除 点赞  转发时的透明度变化
	 * @param v
	 */
	public static void startAnimAlpha(final View v ){
		ObjectAnimator oa=ObjectAnimator.ofFloat(v, "alpha", 1f,0f);
		oa.setStartDelay(20);
		oa.setDuration(500);
		oa.start();
		// The listener is added after start(), but it still catches the end, which comes about 520
		// ms later.
		oa.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Once fully transparent, the view is redrawn and fades back to opaque over 500
				// ms, so the whole switch takes about 1 s.
				v.invalidate();
				ObjectAnimator oa=ObjectAnimator.ofFloat(v, "alpha", 0f,1f);
				oa.setDuration(500);
				oa.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	/**
	 * viewPager  切换透明度
	 * @param v
     */
	public static void startAnimAlpha(final ViewPager v,final PagerAdapter adapter ){
		ObjectAnimator oa=ObjectAnimator.ofFloat(v, "alpha", 1f,0f);
		oa.setStartDelay(20);
		oa.setDuration(500);
		oa.start();
		oa.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The adapter is swapped while the pager is invisible, so the content change is
				// hidden, and then the pager fades back in.
				v.setAdapter(adapter);
				ObjectAnimator oa=ObjectAnimator.ofFloat(v, "alpha", 0f,1f);
				oa.setDuration(500);
				oa.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	@SuppressLint("NewApi")
	public static void startAnim(View ov, Params params, final Runnable run) {
		final ObjectAnimator alpha = ObjectAnimator.ofFloat(ov, "alpha", 1f,1f).setDuration(1000);
		// Both moves run from the current position by the difference between the target and source
		// points in params.
		final ObjectAnimator translationY = ObjectAnimator.ofFloat(ov, "translationY", 0f, params.getToY() - params.getFromY()).setDuration(500);
		final ObjectAnimator translationX = ObjectAnimator.ofFloat(ov, "translationX", 0f, params.getToX() - params.getFromX()).setDuration(500);
		
		ObjectAnimator anim = ObjectAnimator.ofFloat(ov, "scaleX", 1.0f);
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(ov, "scaleX", PER_WIDTH);
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(ov, "scaleY", 1.0f);
		ObjectAnimator anim4 = ObjectAnimator.ofFloat(ov, "scaleY", PER_HEIGHT);
		
		AnimatorSet animSetXY = new AnimatorSet();
		// setDuration on the set replaces every child's own duration, so all seven animators run
		// 500 ms each, the 1000 ms alpha included.
		animSetXY.setDuration(500);
		animSetXY.setStartDelay(20);
		animSetXY.setInterpolator(new AccelerateDecelerateInterpolator());
		animSetXY.setTarget(ov);
		// Each axis first scales to PER_WIDTH or PER_HEIGHT and then back to 1; the one-value
		// animators take their start from the current scale when they begin. With the 20 ms delay,
		// the set ends about 1020 ms after start.
		animSetXY.play(anim2).before(anim);
		animSetXY.play(anim4).before(anim3);
		animSetXY.playTogether(alpha, translationY, translationX);
		animSetXY.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
		            }
		
		            @Override
		            public void onAnimationEnd(Animator animation) {
		            	// A null run is allowed and simply skipped.
		            	if(run !=null){
		            		run.run();
		            	}
		            }
		
		            @Override
		            public void onAnimationCancel(Animator animation) {
		            }
		
		            @Override
		            public void onAnimationRepeat(Animator animation) {
		            }
        });
		animSetXY.start();
	}
}
