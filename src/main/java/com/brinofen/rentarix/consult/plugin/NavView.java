/*
 * Draws STEP_COUNT circles evenly spaced across the width and joined by lines; each step up to and
 * including the selected index is blue, the rest gray. select stores the index and redraws.
 */
package com.brinofen.rentarix.consult.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brinofen.rentarix.utils.DensityUtil;

/**
 * 流程进度条：一排步骤圆点，已到达的步骤高亮
 */
public class NavView extends View {

	private static final int STEP_COUNT = 3;

	private int mSelected = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NavView(Context context) {
		super(context);
	}

	public NavView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 选中第index步
	 */
	public void select(int index) {
		mSelected = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = DensityUtil.fromDPToPix(getContext(), 6);
		float cy = getHeight() / 2f;
		// The first and last centers sit one radius in from each edge, e.g. width 300px and radius
		// 12px give a step of 138px and centers at 12, 150 and 288.
		float step = (getWidth() - radius * 2) / (STEP_COUNT - 1);
		mPaint.setStrokeWidth(radius / 2);
		for (int i = 0; i < STEP_COUNT; i++) {
			float cx = radius + i * step;
			// An index below 0 leaves all steps gray; an index of STEP_COUNT-1 or more highlights
			// all of them.
			mPaint.setColor(i <= mSelected ? 0xFF4CA5F7 : 0xFFCCCCCC);
			if (i > 0) {
				canvas.drawLine(cx - step, cy, cx, cy, mPaint);
			}
			canvas.drawCircle(cx, cy, radius, mPaint);
		}
	}
}
