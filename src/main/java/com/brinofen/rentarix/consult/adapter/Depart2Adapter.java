/*
 * Department list adapter: it reuses DepartAdapter's rows and selection, labels DepartGroup items
 * by their pname and leaves other items to the parent's labelling.
 */
package com.brinofen.rentarix.consult.adapter;

import android.content.Context;

import com.brinofen.rentarix.consult.bean.DepartGroup;

/**
 * 找医生：科室列表
 */
public class Depart2Adapter extends DepartAdapter {

	public Depart2Adapter(Context context) {
		super(context);
	}

	@Override
	protected String getText(Object item) {
		if (item instanceof DepartGroup) {
			return ((DepartGroup) item).getPname();
		}
		return super.getText(item);
	}
}
