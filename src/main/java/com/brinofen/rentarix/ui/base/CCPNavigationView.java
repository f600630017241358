/*
 * A LinearLayout that always lays out its children in a row. Each constructor sets the orientation
 * after the superclass reads XML, so an orientation attribute is overridden.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 层级导航条，按层级横向排列各级按钮
 */
public class CCPNavigationView extends LinearLayout {

	public CCPNavigationView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public CCPNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}
}
