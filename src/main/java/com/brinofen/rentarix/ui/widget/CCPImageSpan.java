/*
 * An ImageSpan that draws its drawable with its bottom mPadding pixels above the line bottom; the
 * padding is 0 until setPadding changes it.
 */
package com.brinofen.rentarix.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 可上下偏移的图片Span，用于标题中的小图标
 */
public class CCPImageSpan extends ImageSpan {

	private int mPadding;

	public CCPImageSpan(Drawable d) {
		super(d);
	}

	public void setPadding(int padding) {
		mPadding = padding;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		canvas.save();
		// Example: line bottom 40, drawable bounds bottom 24 and padding 4 give transY 12, so the
		// image ends at 36, 4 px above the line bottom.
		int transY = bottom - b.getBounds().bottom - mPadding;
		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}
}
