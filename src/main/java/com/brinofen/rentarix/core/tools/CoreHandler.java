/*
 * A main-thread timer. sendEmptyMessageDelayed(delay) drops any pending tick and schedules a new
 * one. Each tick calls the callback and reschedules with the same delay only when repeat is set
 * and the callback returns true.
 */
package com.brinofen.rentarix.core.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * <p>Description: UI线程定时回调；repeat 时回调返回 true 则按同一间隔再次回调</p>
 */
public class CoreHandler extends Handler {

	private static final int WHAT_TIMER = 0x1ce;

	public interface HandlerCallbck {
		/**
		 * @return true to be called again (if repeating)
		 */
		boolean dispatchMessage();
	}

	private final HandlerCallbck mCallback;
	private final boolean mRepeat;
	private long mDelay;

	public CoreHandler(HandlerCallbck callback, boolean repeat) {
		super(Looper.getMainLooper());
		mCallback = callback;
		mRepeat = repeat;
	}

	public void sendEmptyMessageDelayed(long delay) {
		mDelay = delay;
		// Removing first means a second call restarts the timer instead of running two at once.
		removeMessages(WHAT_TIMER);
		sendEmptyMessageDelayed(WHAT_TIMER, delay);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == WHAT_TIMER && mCallback != null) {
			if (mCallback.dispatchMessage() && mRepeat) {
				sendEmptyMessageDelayed(WHAT_TIMER, mDelay);
			}
		}
	}
}
