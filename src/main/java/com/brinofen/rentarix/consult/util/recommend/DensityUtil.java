/*
 * Adds screen width and height in pixels, read from the context's display metrics, to the
 * inherited dp conversion helpers.
 */
package com.brinofen.rentarix.consult.util.recommend;

import android.content.Context;

/**
 * 
 * @Type DensityUtil
 * @Desc 推荐页的尺寸工具：dp换算同utils.DensityUtil，另取屏幕宽高(px)
 */
public class DensityUtil extends com.brinofen.rentarix.utils.DensityUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
