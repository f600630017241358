/*
 * Static helpers that read display density, colors and color state lists through a context's
 * resources.
 */
package com.brinofen.rentarix.utils.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;

/**
 * <p>
 * Description: 资源读取
 * </p>
 */
public class ResourceHelper {

	/**
	 * 屏幕密度, context 为空时取系统的
	 */
	public static float getDensity(Context context) {
		Resources res = context == null ? Resources.getSystem() : context.getResources();
		return res.getDisplayMetrics().density;
	}

	public static int fromDPToPix(Context context, int dp) {
		// Rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 3 dp gives 4.5, rounded
		// up to 5.
		return Math.round(getDensity(context) * dp);
	}

	public static int getColor(Context context, int resId) {
		// Needs a non-null context, unlike getDensity.
		return context.getResources().getColor(resId);
	}

	public static ColorStateList getColorStateList(Context context, int resId) {
		return context.getResources().getColorStateList(resId);
	}
}
