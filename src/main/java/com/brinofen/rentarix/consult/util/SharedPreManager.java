package com.brinofen.rentarix.consult.util;

import android.content.SharedPreferences;

/**
 * SharedPreferences 的存取
 */
public class SharedPreManager {

	/**
	 * 删除一项
	 * @param key 项名
	 * @param sp 所在的 SharedPreferences
	 */
	public static void delete(String key, SharedPreferences sp) {
		if (sp == null || key == null) {
			return;
		}
		// commit writes synchronously and blocks until the value is stored.
		sp.edit().remove(key).commit();
	}
}
