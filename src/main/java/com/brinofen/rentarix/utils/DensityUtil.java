package com.brinofen.rentarix.utils;

import android.content.Context;

/**
 * <p>
 * Description: dp 与 px 换算
 * </p>
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values to the nearest pixel; for example, 3dp at density 1.5
		// gives 4.5 + 0.5, which is 5. Negative values round toward zero.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * This and the next two methods all return dip2px.
	 */
	public static int fromDPToPix(Context context, int dp) {
		return dip2px(context, dp);
	}

	public static int getMetricsDensity(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int getDisplayMetrics(Context context, float dp) {
		return dip2px(context, dp);
	}
}
