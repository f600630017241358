/*
 * Lays every item of a GridView in one row by making the column count equal the item count and
 * widening the view to fit, with fixed 48dp columns and 4dp spacing.
 */
package com.brinofen.rentarix.consult.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

import com.brinofen.rentarix.utils.DensityUtil;

/**
 * 横向排成一行的列表（放在HorizontalScrollView中），每项固定宽度
 */
public class HorizontalListView extends GridView {

	private final int mItemWidth;
	private final int mSpacing;

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemWidth = DensityUtil.fromDPToPix(context, 48);
		mSpacing = DensityUtil.fromDPToPix(context, 4);
		setColumnWidth(mItemWidth);
		setHorizontalSpacing(mSpacing);
		setStretchMode(GridView.NO_STRETCH);
		setNumColumns(1);
	}

	/**
	 * 按项数设置列数和宽度，使所有项排成一行
	 */
	public void setGridViewParams(int count) {
		int num = Math.max(count, 1);
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Width counts one spacing per item, e.g. 5 items at 48dp plus 4dp give 260dp; a count of
		// 0 is treated as 1. The width only changes once the view has layout params from its
		// parent.
		int width = num * (mItemWidth + mSpacing);
		if (lp != null) {
			lp.width = width;
			setLayoutParams(lp);
		}
		setNumColumns(num);
	}
}
