/*
 * Shows a full-screen, non-focusable overlay window that animates an ElementView when a broadcast
 * asks for it. The service registers a receiver in onCreate. Each STARTELEMENTVIEWANIM broadcast
 * with a serialized Params extra replaces any current overlay, offsets the view to the start point
 * in the params, adds it through the WindowManager and starts AnimUtil. When the animation
 * callback runs, the overlay is removed only if it is still the current one, and onDestroy removes
 * whatever is still shown.
 */
package com.brinofen.rentarix.consult.util.recommend;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.brinofen.rentarix.consult.util.recommend.entity.ElementParams;
import com.brinofen.rentarix.consult.util.recommend.entity.Params;

public class ElementViewFloatingService extends Service {

	public static final String STARTELEMENTVIEWANIM = "ElementViewFloatingService.STARTELEMENTVIEWANIM";
	public static final String PARAMS = "ElementViewFloatingService.PARAMS";

	private FrameLayout frameLayout;
	private ElementView view;
	private WindowManager windowManager;
	/**
	 * Guards removeView so each added frame is removed from the window manager at most once.
	 */
	private boolean mViewAdded = false;
	private StatusBarReceiver mReceiver;

	public void removeView() {
		if (mViewAdded) {
			windowManager.removeView(frameLayout);
			mViewAdded = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mReceiver);
		removeView();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		IntentFilter filter = new IntentFilter();
		filter.addAction(STARTELEMENTVIEWANIM);
		mReceiver = new StatusBarReceiver();
		registerReceiver(mReceiver, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	class StatusBarReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (STARTELEMENTVIEWANIM.equals(intent.getAction())) {

				Params params = (Params) intent.getSerializableExtra(PARAMS);
				createView(params);
			}
		}
	}

	private void createView(Params params) {

		// Clearing first makes a broadcast that arrives mid-animation replace the old overlay
		// instead of stacking a second window.
		removeView();
		ElementParams elementParams = new ElementParams();
		elementParams.isFloting = true;
		elementParams.color = params.getColor();
		elementParams.edge = params.getEdge();

		view = new ElementView(this, elementParams);
		if (windowManager == null)
			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		int screenW = DensityUtil.getScreenWidth(this);
		int screenH = DensityUtil.getScreenHeight(this);

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(screenW, screenH,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(layoutParams);

		FrameLayout.LayoutParams params_dd = new FrameLayout.LayoutParams(screenW, screenH);
		// The y offset subtracts the status bar height, e.g. fromY 300 with statusHeight 60 gives
		// a top margin of 240.
		params_dd.topMargin = params.getFromY() - params.getStatusHeight();
		params_dd.leftMargin = params.getFromX();

		frameLayout.addView(view, params_dd);

		windowManager.addView(frameLayout, layoutParams);
		mViewAdded = true;

		// The callback compares against this captured frame, so an animation that ends after a
		// newer overlay replaced it leaves the newer one in place.
		final FrameLayout added = frameLayout;
		AnimUtil.startAnim(view, params, new Runnable() {

			@Override
			public void run() {
				if (frameLayout == added) {
					removeView();
				}
			}
		});
	}
}
