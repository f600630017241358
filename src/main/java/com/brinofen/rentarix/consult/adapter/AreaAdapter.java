/*
 * Province list adapter: it reuses DepartAdapter's rows and selection, labels Province items by
 * name and leaves other items to the parent's labelling.
 */
package com.brinofen.rentarix.consult.adapter;

import android.content.Context;

import com.brinofen.rentarix.consult.bean.Province;

/**
 * 找医生：省份列表
 */
public class AreaAdapter extends DepartAdapter {

	public AreaAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getText(Object item) {
		if (item instanceof Province) {
			return ((Province) item).getName();
		}
		return super.getText(item);
	}
}
