/*
 * Draws a centered row of page dots, one per page, with the selected one highlighted.
 * focusPageControlIndex sets both count and selection, setSelectIndex moves only the highlight,
 * and both trigger a redraw.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brinofen.rentarix.utils.DensityUtil;

/**
 * 引导页下方的页码圆点
 */
public class CCPPageControlView extends View {

	private int mCount;
	private int mSelectIndex;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CCPPageControlView(Context context) {
		super(context);
	}

	public CCPPageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param count 页数
	 * @param index 当前页
	 */
	public void focusPageControlIndex(int count, int index) {
		mCount = count;
		setSelectIndex(index);
	}

	public void setSelectIndex(int index) {
		mSelectIndex = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A count of zero or less draws nothing.
		if (mCount <= 0) {
			return;
		}
		// Dots have a 4dp radius and sit 16dp apart, center to center. With 3 dots in a 200dp-wide
		// view, the centers span 32dp and start at 84dp, so the row is centered. An index outside
		// 0..count-1 leaves every dot unselected.
		float radius = DensityUtil.fromDPToPix(getContext(), 4);
		float space = radius * 4;
		float start = (getWidth() - space * (mCount - 1)) / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mSelectIndex ? 0xFF4CA5F7 : 0xFFCCCCCC);
			canvas.drawCircle(start + i * space, cy, radius, mPaint);
		}
	}
}
