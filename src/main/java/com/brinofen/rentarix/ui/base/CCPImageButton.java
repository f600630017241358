/*
 * An ImageButton subclass with only the standard constructors, so layouts can declare it.
 * CCPTitleViewBase casts its title buttons to this type.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 标题栏上的图片按钮
 */
public class CCPImageButton extends ImageButton {

	public CCPImageButton(Context context) {
		super(context);
	}

	public CCPImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CCPImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
