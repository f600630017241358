/*
 * A popup of text options shown just below an anchor view; each tap dismisses the popup and
 * reports the option's string resource ID. setArrays must be called before show, which builds a
 * new vertical list and a new PopupWindow on every call.
 */
package com.brinofen.rentarix.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinofen.rentarix.R;

/**
 * 在按钮下方弹出的选项条: 点击选项回调它的文字资源ID
 */
public class CCPQuickActionBar {

	/**
	 * 选项被点击
	 */
	public interface OnPopClickListener {
		/**
		 * @param strRes 选项的文字资源ID
		 */
		void onPopClick(int strRes);
	}

	private final View mAnchor;
	private final Context mContext;
	/**
	 * Kept by reference, so changes to the array made after setArrays show up at the next show.
	 */
	private int[] mArrays;
	private PopupWindow mPopupWindow;
	private OnPopClickListener mListener;

	public CCPQuickActionBar(View anchor) {
		mAnchor = anchor;
		mContext = anchor.getContext();
	}

	/**
	 * 选项的文字资源ID
	 */
	public void setArrays(int[] strRes) {
		mArrays = strRes;
	}

	public void setOnPopClickListener(OnPopClickListener l) {
		mListener = l;
	}

	public boolean isShowing() {
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

	public void dismiss() {
		if (isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	public void show() {
		// With no options, nothing is shown.
		if (mArrays == null || mArrays.length == 0) {
			return;
		}
		LinearLayout container = new LinearLayout(mContext);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		int padding = mContext.getResources().getDimensionPixelSize(R.dimen.submenu_item_padding);
		// Each listener captures its own res, so a tap reports the option it was built for.
		for (final int res : mArrays) {
			TextView item = new TextView(mContext);
			item.setText(res);
			item.setPadding(padding, padding, padding, padding);
			item.setTextColor(mContext.getResources().getColor(R.color.normal_text_color));
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses before the callback, so the listener runs with the popup closed.
					dismiss();
					if (mListener != null) {
						mListener.onPopClick(res);
					}
				}
			});
			container.addView(item, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// The last argument makes the window focusable so it takes touches; the field always
		// refers to the popup from the latest show.
		mPopupWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background drawable together with outside-touchable lets a touch outside
		// close the popup.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAsDropDown(mAnchor);
	}
}
