/*
 * Generic list adapter built on the view-holder pattern. A subclass supplies the row layout, init
 * looks up a new row's views once into a holder H, and process fills that holder for a position
 * every time the row is shown.
 */
package com.brinofen.rentarix.consult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：T为数据，H为条目的控件持有者（缓存在条目的tag中）
 */
public abstract class AdapterBase2<T, H> extends BaseAdapter {

	protected List<T> mDatas = new ArrayList<T>();
	protected Context mContext;

	protected AdapterBase2(Context context) {
		mContext = context;
	}

	public void setDatas(List<T> datas) {
		// The given list is kept itself, not copied; null becomes an empty list so getCount never
		// fails.
		mDatas = datas == null ? new ArrayList<T>() : datas;
		notifyDataSetChanged();
	}

	/**
	 * 条目布局
	 */
	protected abstract int getItemLayout();

	/**
	 * 新建条目时查找控件
	 */
	protected abstract H init(int position, View v);

	/**
	 * 填充第position项
	 */
	protected abstract void process(int position, H h);

	@SuppressWarnings("unchecked")
	protected <W> W find(int id, View v) {
		return (W) v.findViewById(id);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		H h;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(getItemLayout(), parent, false);
			h = init(position, convertView);
			convertView.setTag(h);
		} else {
			// Recycled rows reuse the holder stored in their tag, so process must set every view,
			// or values from another position show through.
			h = (H) convertView.getTag();
		}
		process(position, h);
		return convertView;
	}
}
