/*
 * Lays out helper-supplied items in a grid inside a vertical LinearLayout, and does all of it in
 * the constructor. Each row is a horizontal LinearLayout holding cols cells, and each cell is
 * inflated from the helper's layout and then filled by the helper.
 */
package com.brinofen.rentarix.consult.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 把条目按列数排进纵向的LinearLayout：每行一个横向LinearLayout，各列等宽
 */
public class ColumnsLinearLayoutUtil<T> {

	/**
	 * Supplies the item count, the cell layout id (read once per cell) and a callback that fills
	 * an inflated cell for a position.
	 */
	public interface ColumnsLinearLayoutHelper {
		int size();

		/**
		 * 填充第position项
		 */
		void getView(View convertView, int position);

		int getLayoutId();
	}

	public ColumnsLinearLayoutUtil(Context context, LinearLayout container, int columns,
			LayoutInflater inflater, ColumnsLinearLayoutHelper helper) {
		// Old rows are removed first, so building again replaces the grid instead of appending to
		// it.
		container.removeAllViews();
		int size = helper.size();
		// Column counts of zero or less are treated as one; with zero the row condition would
		// never end for a non-empty list.
		int cols = Math.max(columns, 1);
		// Rows run while their first position exists: 5 items in 2 columns build rows 0, 1 and 2,
		// and row 2 holds item 4 plus one blank cell.
		for (int row = 0; row * cols < size; row++) {
			LinearLayout rowLayout = new LinearLayout(context);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			for (int col = 0; col < cols; col++) {
				int position = row * cols + col;
				View cell;
				if (position < size) {
					cell = inflater.inflate(helper.getLayoutId(), rowLayout, false);
					helper.getView(cell, position);
				} else {
					// 最后一行不足时用空白占位，保持列宽
					cell = new View(context);
				}
				// Zero width with weight 1 gives every cell, blank or filled, an equal share of
				// the row.
				rowLayout.addView(cell, new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			container.addView(rowLayout, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
}
