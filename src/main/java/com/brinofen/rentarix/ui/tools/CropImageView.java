/*
 * An ImageView subclass that only forwards the three standard view constructors, so it can be
 * declared in layouts or created in code.
 */
package com.brinofen.rentarix.ui.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 裁剪界面中显示原图的控件
 */
public class CropImageView extends ImageView {

	public CropImageView(Context context) {
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
