/*
 * One-line text list for the area and department picker popup. setData stores a list together with
 * a type constant, and getText casts each item according to that type to get its label.
 * setSelected highlights one row, and setLeft chooses left-aligned or centered text.
 */
package com.brinofen.rentarix.consult.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.City;
import com.brinofen.rentarix.consult.bean.Depart;
import com.brinofen.rentarix.consult.bean.DepartGroup;
import com.brinofen.rentarix.consult.bean.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区/科室选择弹窗的列表
 */
public class AdapterPPWListView extends BaseAdapter {

	public static final int TYPE_PROVINCE = 0;
	public static final int TYPE_CITY = 1;
	public static final int TYPE_DEPART_GROUP = 2;
	public static final int TYPE_DEPART = 3;

	private Context mContext;
	private List<Object> mDatas = new ArrayList<Object>();
	/**
	 * Decides how items are cast in getText; an item of a different class than the type names
	 * causes a ClassCastException.
	 */
	private int mType = TYPE_PROVINCE;
	private int mSelected = -1;
	/** 文字靠左（否则居中） */
	private boolean isLeft = false;

	public AdapterPPWListView(Context context) {
		mContext = context;
	}

	public void setLeft(boolean left) {
		isLeft = left;
	}

	/**
	 * 选中的一行，-1 不选
	 */
	public void setSelected(int position) {
		mSelected = position;
		notifyDataSetChanged();
	}

	/**
	 * @param type TYPE_PROVINCE / TYPE_CITY / TYPE_DEPART_GROUP / TYPE_DEPART
	 */
	public void setData(List<?> datas, int type) {
		mType = type;
		mDatas.clear();
		if (datas != null) {
			mDatas.addAll(datas);
		}
		// A new list drops the selection, since the old index would point at a different item.
		mSelected = -1;
		notifyDataSetChanged();
	}

	private String getText(Object item) {
		switch (mType) {
		case TYPE_PROVINCE:
			return ((Province) item).getName();
		case TYPE_CITY:
			return ((City) item).getName();
		case TYPE_DEPART_GROUP:
			return ((DepartGroup) item).getPname();
		case TYPE_DEPART:
			return ((Depart) item).getName();
		default:
			// An unknown type falls back to the item's string form, which is "null" for a null
			// item.
			return String.valueOf(item);
		}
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.consult_adapter_text, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.consult_item_text);
		tv.setText(getText(mDatas.get(position)));
		// Gravity and highlight are set on every bind because a recycled row keeps the settings of
		// the row it last showed.
		tv.setGravity((isLeft ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL) | Gravity.CENTER_VERTICAL);
		tv.setSelected(position == mSelected);
		// For example, after setSelected(2) row 2 gets the color_f3f6f8 background and the
		// selected text state, and every other row gets white.
		convertView.setBackgroundResource(position == mSelected ? R.color.color_f3f6f8 : R.color.white);
		return convertView;
	}
}
