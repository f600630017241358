package com.brinofen.rentarix.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brinofen.rentarix.ui.CCPAppManager;

/**
 * <p>
 * Description: 提示信息, 可在任意线程调用
 * </p>
 */
public class ToastUtil {

	/**
	 * Bound to the main looper once, so a toast requested from any thread is always shown on the
	 * main thread.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());

	public static void showMessage(int resId) {
		showMessage(resId, Toast.LENGTH_SHORT);
	}

	public static void showMessage(int resId, int duration) {
		Context context = CCPAppManager.getContext();
		if (context != null) {
			showMessage(context.getString(resId), duration);
		}
	}

	public static void showMessage(String msg) {
		showMessage(msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(final String msg, final int duration) {
		final Context context = CCPAppManager.getContext();
		// With no context yet, or no text, nothing is shown and nothing is thrown.
		if (context == null || msg == null) {
			return;
		}
		// Already on the main thread, the toast is shown at once. Any other thread hands it to
		// mHandler instead.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, duration).show();
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, duration).show();
				}
			});
		}
	}
}
