package com.brinofen.rentarix.ui.base.preference;

/**
 * 设置界面的列表: 按 key 取设置项, 加入/删除设置项, 刷新显示
 */
public interface IPreferenceScreen {

	/**
	 * @return key 对应的设置项, 没有时 null
	 */
	Preference getBasePreference(String key);

	/**
	 * 把 XML 设置文件中的设置项加到列表末尾
	 */
	void addPreferencesFromResource(int resId);

	/**
	 * 把设置项插入到 index 处 (index 越界时加到末尾)
	 */
	void addItemFromInflater(Preference preference, int index);

	void removeAll();

	/**
	 * Both removals return a boolean reporting the outcome; the key form identifies the item as
	 * getBasePreference does.
	 */
	boolean removePreference(Preference preference);

	boolean removePreference(String key);

	/**
	 * @return key 对应的设置项在列表中的位置, 没有时 -1
	 */
	int indexOf(String key);

	/**
	 * 隐藏(hide 为 true)或重新显示 key 对应的设置项; 隐藏的项仍在列表中占位
	 */
	void syncPreferenceGroup(String key, boolean hide);

	/**
	 * Redraws the list after items are added, removed or changed.
	 */
	void notifyDataSetChanged();
}
