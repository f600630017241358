/*
 * Animates a scroll from fromY to toY by reposting itself on the given Handler every ANIMATION_FPS
 * (16) ms. The first run only records the start time; each later run maps the elapsed time through
 * an accelerate-decelerate curve to a Y value passed to ScrollTo. Posting stops once the target is
 * reached or stop() is called, and a null callback makes run do nothing.
 */
package com.brinofen.rentarix.ui.base;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * 
 * 类说明：页面滑动Runnable
 * 
 */
public class SScrollRunnable implements Runnable {

    /** 可接受回调的类 */
    private ScrollCallBack callBack;

    /** 用于延迟投递的Handler */
    private final Handler handler;

    /** 目标Y */
    private final int scrollToY;

    /** 插补 */
    private final Interpolator interpolator;

    /** 起始Y */
    private final int scrollFromY;

    /** 滑动时长 */
    static final int ANIMATION_DURATION_MS = 220;

    /** 最大滑动时长 */
    static final int MAX_ANIMATION_DURATION_MS = 400;

    /** 每帧间隔(毫秒) */
    static final int ANIMATION_FPS = 1000 / 60;

    private int duration = ANIMATION_DURATION_MS;

    /** 是否继续运行 */
    private boolean continueRunning = true;

    /** 起始时间 */
    private long startTime = -1;

    /** 当前的Y */
    private int currentY = -1;

    /**
     * 
     * 构造函数
     *
     * @param callBack
     * @param handler
     * @param fromY
     * @param toY
     */
    public SScrollRunnable(ScrollCallBack callBack, Handler handler, int fromY, int toY) {
        this.callBack = callBack;
        this.handler = handler;
        this.scrollFromY = fromY;
        this.scrollToY = toY;
        // Only a scroll toward a larger Y by more than 180 gets 400 ms; every other pair uses 220
        // ms.
        if (scrollToY - scrollFromY > 180) {

            this.duration = MAX_ANIMATION_DURATION_MS;
        } else {
            this.duration = ANIMATION_DURATION_MS;
        }

        this.interpolator = new AccelerateDecelerateInterpolator();
    }

    @Override
    public void run() {

        if (callBack != null) {

            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {

                // Elapsed time is expressed in thousandths of duration and clamped to 0–1000. For
                // example, scrolling 0→100 over 220 ms, after 110 ms gives 500, the curve returns
                // 0.5, deltaY = round(-100 × 0.5) = -50, and currentY = 50.
                long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / duration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                final int deltaY = Math.round((scrollFromY - scrollToY)
                        * interpolator.getInterpolation(normalizedTime / 1000f));

                currentY = scrollFromY - deltaY;
                callBack.ScrollTo(currentY);
            }

            // At full time the curve returns 1, currentY equals toY, and reposting ends.
            if (continueRunning && scrollToY != currentY) {
                handler.postDelayed(this, ANIMATION_FPS);
            }
        }
    }

    /**
     * 
     * 方法说明: 停止
     *
     */
    public void stop() {
        // Clearing the flag also stops a run already in progress from reposting.
        continueRunning = false;
        handler.removeCallbacks(this);
    }

    public interface ScrollCallBack {

        public void ScrollTo(int y);
    }
}
