/*
 * Builds each row fresh on every getView call and then fills it; subclasses supply the row, its
 * data and the id of its SwipeLayout.
 */
package com.brinofen.rentarix.consult.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 带SwipeLayout列表项的适配器：generateView创建条目并绑定事件，fillValues填充数据
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

	/**
	 * @return 条目中SwipeLayout的id
	 */
	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// generateView按位置绑定点击事件，条目不复用，以免事件对应到别的位置
		View v = generateView(position, parent);
		// convertView is never passed on, so rows are not reused and each call creates new views.
		fillValues(position, v);
		return v;
	}
}
