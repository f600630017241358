/*
 * A base settings activity that shows the items of an XML preference resource as a list. onCreate
 * builds a PreferenceAdapter over getSharedPreferences, fills it from
 * getPreferencesFromResourceId, and attaches a click handler. A click first runs the item's own
 * onClick, which may change and save its value, and then hands the item to the subclass's
 * onPreferenceClick.
 */
package com.brinofen.rentarix.ui.base.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.LogUtil;

/**
 * 设置界面的基类: 把 getPreferencesFromResourceId() 的 XML 设置项显示为列表,
 * 点击的设置项交给 onPreferenceClick; 设置值保存在应用的设置文件中
 */
public abstract class CCPPreference extends CASActivity {

	private ListView mListView;
	private PreferenceAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = (ListView) findViewById(android.R.id.list);
		mAdapter = new PreferenceAdapter(this, getSharedPreferences());
		mAdapter.addPreferencesFromResource(getPreferencesFromResourceId());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List headers come before the adapter rows, so with one header a click at
				// position 3 is item 2. Header clicks and out-of-range positions are ignored.
				int index = position - mListView.getHeaderViewsCount();
				if (index < 0 || index >= mAdapter.getCount()) {
					return;
				}
				Preference preference = mAdapter.getItem(index);
				// Disabled items get neither their own onClick nor the subclass callback.
				if (!preference.isEnabled()) {
					return;
				}
				LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "click " + preference);
				preference.onClick();
				onPreferenceClick(mAdapter, preference);
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ccp_preference_list_content;
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}

	/**
	 * 设置值的保存位置 (应用的设置文件)
	 */
	public SharedPreferences getSharedPreferences() {
		return CCPPreferences.getSharedPreferences();
	}

	public IPreferenceScreen getIPreferenceScreen() {
		return mAdapter;
	}

	/**
	 * @return 设置项的 XML (R.xml)
	 */
	protected abstract int getPreferencesFromResourceId();

	/**
	 * 设置项被点击 (开关项此时已切换并保存)
	 * @return 是否已处理
	 */
	protected abstract boolean onPreferenceClick(IPreferenceScreen screen,
			Preference preference);
}
