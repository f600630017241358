/*
 * A bottom-anchored dialog listing string resource IDs: an optional unclickable title, the special
 * item first and highlighted, the normal items, then cancel last. A tap dismisses the dialog and
 * gives the listener the item's index and resource ID, except for cancel, which only closes. The
 * item list is fixed in the constructor, and the views are built in onCreate.
 */
package com.brinofen.rentarix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从底部弹出的选项列表: 标题、推荐项(special)、普通项、取消;
 * 点击选项时回调它的文字资源ID, 取消只关闭
 */
public class CCPPushDialog extends Dialog {

	/**
	 * 选项被点击
	 */
	public interface OnPushItemClickListener {
		/**
		 * @param resourceId 被点击选项的文字资源ID
		 */
		void onItemClick(ListView listView, View itemView, int itemPosition,
				int resourceId);
	}

	private final int mTitle;
	private final int mCancel;
	/**
	 * Resource IDs in display order; both the adapter and the click handler index into this list.
	 */
	private final List<Integer> mItems = new ArrayList<Integer>();
	/**
	 * getView compares by value, so any item with the same ID as special is highlighted.
	 */
	private final int mSpecial;
	private OnPushItemClickListener mListener;
	private ListView mListView;

	/**
	 * @param title 标题, 0 为没有
	 * @param normal 普通选项, 可为 null
	 * @param special 推荐选项, 0 为没有
	 * @param cancel 取消, 0 为没有
	 */
	public CCPPushDialog(Context context, int title, int[] normal, int special,
			int cancel) {
		super(context, R.style.ccpalertdialog);
		mTitle = title;
		mSpecial = special;
		mCancel = cancel;
		// With special a, normal {b, c} and cancel d, the list becomes [a, b, c, d].
		if (special != 0) {
			mItems.add(special);
		}
		if (normal != null) {
			for (int res : normal) {
				mItems.add(res);
			}
		}
		if (cancel != 0) {
			mItems.add(cancel);
		}
	}

	public void setOnPushItemClickListener(OnPushItemClickListener l) {
		mListener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = new ListView(getContext());
		mListView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
		if (mTitle != 0) {
			TextView titleView = createItemView();
			titleView.setText(mTitle);
			titleView.setTextColor(getContext().getResources().getColor(R.color.grey));
			// A non-selectable header keeps the title from firing item clicks.
			mListView.addHeaderView(titleView, null, false);
		}
		mListView.setAdapter(new PushAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count the header view, so with a title present, position 1 is index 0.
				// Taps outside the items are ignored.
				int index = position - mListView.getHeaderViewsCount();
				if (index < 0 || index >= mItems.size()) {
					return;
				}
				int resourceId = mItems.get(index);
				// Dismisses before the callback, so the listener runs with the dialog already
				// closed.
				dismiss();
				// Compared by value, so any item whose ID equals cancel only closes the dialog.
				if (resourceId != mCancel && mListener != null) {
					mListener.onItemClick(mListView, view, index, resourceId);
				}
			}
		});
		setContentView(mListView);
		// A touch outside closes the dialog without calling the listener, like the cancel item.
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	private TextView createItemView() {
		TextView tv = new TextView(getContext());
		int padding = getContext().getResources().getDimensionPixelSize(
				R.dimen.submenu_item_padding);
		tv.setPadding(padding, padding, padding, padding);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(getContext().getResources().getColor(R.color.normal_text_color));
		return tv;
	}

	private class PushAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Integer getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The resource ID also serves as the row ID.
			return mItems.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is reused only if the recycled view is a TextView. The colour is set on every
			// call because a reused row may have been the special one.
			TextView tv = convertView instanceof TextView ? (TextView) convertView
					: createItemView();
			int res = mItems.get(position);
			tv.setText(res);
			tv.setTextColor(getContext().getResources().getColor(
					res == mSpecial ? R.color.highlight : R.color.normal_text_color));
			return tv;
		}
	}
}
