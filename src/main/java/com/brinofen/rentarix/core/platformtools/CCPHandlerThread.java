/*
 * Posts a Runnable to the main looper, so it runs later on the UI thread, even when called from
 * that thread.
 */
package com.brinofen.rentarix.core.platformtools;

import android.os.Handler;
import android.os.Looper;

/**
 * <p>Description: 在UI线程执行</p>
 */
public class CCPHandlerThread {

	public static void postRunnOnUI(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
