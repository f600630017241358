/*
 * Fragment showing a preference list layout. Once the activity exists, it opens the app's
 * default-named SharedPreferences file and locates the list view. onUpdateUI does nothing.
 */
package com.brinofen.rentarix.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.Document;

import java.util.LinkedHashMap;

public class CCPPreferenceActivity extends CASFragment {
	private ListView mListView;
	private int mcount;
	private SharedPreferences sharedPreferences;

	@Override
	protected int getLayoutId() {
		return R.layout.ccp_preference_list_content;
	}
	


	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A package "com.example" gives "com.example_preferences", the default file name Android's
		// PreferenceManager uses.
		String pregerence = new StringBuilder(getActivity().getPackageName()).append("_preferences").toString();

		sharedPreferences = getActivity().getSharedPreferences(pregerence, Context.MODE_PRIVATE);
		mListView = (ListView) findViewById(android.R.id.list);
	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {

	}

	public static class PreferenceAdapter extends BaseAdapter {
		/**
		 * Keys are Integers in insertion order. getItem looks up the position as a key, so
		 * positions match items only when the keys are 0 to size minus 1.
		 */
		LinkedHashMap<Integer, Preference> preferenceMap = new LinkedHashMap<Integer, Preference>();

		@Override
		public int getCount() {
			return preferenceMap.size();
		}

		@Override
		public Object getItem(int position) {
			return preferenceMap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}

	}

}
