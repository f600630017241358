/*
 * Gallery subclass that adds no behaviour of its own; its three constructors pass straight to
 * Gallery, so it can be built in code or inflated from layout XML.
 */
package com.brinofen.rentarix.ui.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 图片浏览用的画廊控件
 */
public class CCPGestureGallery extends Gallery {

	public CCPGestureGallery(Context context) {
		super(context);
	}

	public CCPGestureGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CCPGestureGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
