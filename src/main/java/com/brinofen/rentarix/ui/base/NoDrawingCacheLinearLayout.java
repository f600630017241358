/*
 * Overrides both buildDrawingCache overloads as no-ops and both getDrawingCache overloads to
 * return null, so no cached bitmap of this layout is produced or handed out. The one-argument
 * constructor also turns the drawing-cache flag off, and measurement is plain LinearLayout
 * behaviour.
 */
package com.brinofen.rentarix.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that never builds or returns a drawing cache.
 */ 
public class NoDrawingCacheLinearLayout extends LinearLayout {

	public NoDrawingCacheLinearLayout(Context context) {
		super(context);
		setDrawingCacheEnabled(false);
	}

	public NoDrawingCacheLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public NoDrawingCacheLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
	public void buildDrawingCache() {}

	@Override
	public void buildDrawingCache(boolean autoScale) {}

	@Override
	public Bitmap getDrawingCache() {
		return null;
	}

	@Override
	public Bitmap getDrawingCache(boolean autoScale) {
		return null;
	}

}
