/*
 * Single-column text list with one highlighted row, used directly for cities and as the base of
 * the province and department adapters. Data is copied into mDatas, getView asks the overridable
 * getText for each label, and mSelected marks the highlighted row.
 */
package com.brinofen.rentarix.consult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 找医生：选中省份的城市列表（也是省份、科室列表的基类：一行文字，选中的一行高亮）
 */
public class DepartAdapter extends BaseAdapter {

	protected Context mContext;
	protected List<Object> mDatas = new ArrayList<Object>();
	private int mSelected = -1;

	public DepartAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 显示这些数据（替换原有的）
	 */
	public void addData(List<Object> datas) {
		// Unlike setCityData, this keeps the current selected index, so the same row number stays
		// highlighted in the new data.
		mDatas.clear();
		if (datas != null) {
			mDatas.addAll(datas);
		}
		notifyDataSetChanged();
	}

	/**
	 * 显示这些城市（替换原有的）
	 */
	public void setCityData(List<City> citys) {
		mDatas.clear();
		if (citys != null) {
			mDatas.addAll(citys);
		}
		mSelected = -1;
		notifyDataSetChanged();
	}

	/**
	 * 选中的一行，-1 不选
	 */
	public void setSelected(int position) {
		mSelected = position;
		notifyDataSetChanged();
	}

	protected String getText(Object item) {
		if (item instanceof City) {
			return ((City) item).getName();
		}
		// Other items use toString, which for a DepartGroup gives its pname; null shows as empty
		// text.
		return item == null ? "" : item.toString();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.consult_adapter_text, parent, false);
		}
		tv = (TextView) convertView.findViewById(R.id.consult_item_text);
		tv.setText(getText(mDatas.get(position)));
		// Selection state and background are set on every bind because recycled rows keep their
		// previous state.
		tv.setSelected(position == mSelected);
		convertView.setBackgroundResource(position == mSelected ? R.color.color_f3f6f8 : R.color.white);
		return convertView;
	}
}
