/*
 * Stores one enum setting in the app's private shared preferences after checking that the value
 * matches the type of the setting's default. getSharedPreferences opens the file named by
 * CCPAppManager. savePreference builds one editor, puts or removes a single key, and then commits
 * or applies it.
 */
package com.brinofen.rentarix.ui.preference;

import java.io.InvalidClassException;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.ui.CCPAppManager;

/**
 * 应用设置的保存 (文件: 包名_preferences)
 */
public class CCPPreferences {

	/**
	 * Opens the file in private mode on every call; the settings screens in this document also
	 * read and write raw string keys through it.
	 */
	public static SharedPreferences getSharedPreferences() {
		return CASApplication.getInstance().getSharedPreferences(
				CCPAppManager.getSharePreferenceName(), Context.MODE_PRIVATE);
	}

	/**
	 * 保存设置项; 值的类型须与设置项默认值的类型相同
	 * @param setting 设置项
	 * @param value 值
	 * @param commitNow true 立即写入(commit), 否则 apply
	 * @throws InvalidClassException 值的类型不对
	 */
	public static void savePreference(CCPPreferenceSettings setting,
			Object value, boolean commitNow) throws InvalidClassException {
		Object def = setting.getDefaultValue();
		// A null value skips the type check and removes the key below, so the next read falls back
		// to the reader's default.
		if (value != null && def != null
				&& !def.getClass().isInstance(value)) {
			throw new InvalidClassException(setting.getId(), "value "
					+ value.getClass().getName() + " is not "
					+ def.getClass().getName());
		}
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		if (value == null) {
			editor.remove(setting.getId());
		} else if (value instanceof Boolean) {
			editor.putBoolean(setting.getId(), (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(setting.getId(), (Long) value);
		} else if (value instanceof Integer) {
			editor.putInt(setting.getId(), (Integer) value);
		} else if (value instanceof Float) {
			editor.putFloat(setting.getId(), (Float) value);
		} else if (value instanceof String) {
			editor.putString(setting.getId(), (String) value);
		} else {
			throw new InvalidClassException(setting.getId(), "unsupported type "
					+ value.getClass().getName());
		}
		// commit blocks until the write reaches disk, while apply updates memory at once and
		// writes to disk in the background.
		if (commitNow) {
			editor.commit();
		} else {
			editor.apply();
		}
	}
}
