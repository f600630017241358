/*
 * Wrappers around View.findViewById that return null for a null parent.
 */
package com.brinofen.rentarix.consult.util;

import android.view.View;

/**
 * 查找控件
 */
public class SCView {

	@SuppressWarnings("unchecked")
	public static <T> T findViewById(View parent, int id) {
		if (parent == null) {
			return null;
		}
		return (T) parent.findViewById(id);
	}

	public static View findView(View parent, int id) {
		if (parent == null) {
			return null;
		}
		return parent.findViewById(id);
	}
}
