/*
 * Clips the image drawing to a rounded rectangle the size of the view with a 5dp corner radius by
 * clipping the canvas before ImageView draws.
 */
package com.brinofen.rentarix.consult.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brinofen.rentarix.utils.DensityUtil;

/**
 * 圆角头像
 */
public class RoundAngleImageView extends ImageView {

	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private float mRadius;

	public RoundAngleImageView(Context context) {
		super(context);
		init(context);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mRadius = DensityUtil.fromDPToPix(context, 5);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw so it follows size changes; reusing one Path and RectF
		// avoids allocating in onDraw.
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		// Saving before clipPath and restoring after super.onDraw keeps the clip from affecting
		// anything drawn later on the same canvas.
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
