/*
 * Lists notification ringtones for new-message alerts and saves the chosen title under
 * settings.ringtone.name. Row 0 is always a fixed system-default entry, followed by the titles
 * from RingtoneManager. The stored name is matched back to a row by its text, and a tap commits
 * that title and closes the screen.
 */
package com.brinofen.rentarix.ui.setting;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.preference.CCPPreferences;

import java.util.ArrayList;

/**
 * 新消息提示音：选中的铃声名称保存为 settings.ringtone.name
 */
public class SettingsRingtoneUI extends CASActivity {

	private final ArrayList<String> mRingtones = new ArrayList<String>();

	@Override
	protected int getLayoutId() {
		return R.layout.settings_ringtone;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.settings_notification_ringtone);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return true;
			}
		});
		// Added first so it always sits at position 0, which is also the fallback selection.
		mRingtones.add(getString(R.string.settings_notification_ringtone_sys));
		loadRingtones();

		ListView listView = (ListView) findViewById(R.id.ringtone_lv);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, mRingtones));
		// Matching is by title, so a stored title that is no longer listed falls back to row 0,
		// and a repeated title resolves to its first occurrence.
		String current = CCPPreferences.getSharedPreferences().getString("settings.ringtone.name", mRingtones.get(0));
		int index = mRingtones.indexOf(current);
		// indexOf returns -1 when the title is absent, which selects the system-default row.
		listView.setItemChecked(index < 0 ? 0 : index, true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the display title, not a ringtone URI.
				CCPPreferences.getSharedPreferences().edit()
						.putString("settings.ringtone.name", mRingtones.get(position)).commit();
				finish();
			}
		});
	}

	/**
	 * Appends the titles of notification-type ringtones. Any exception is logged and keeps the
	 * entries added so far, so the list still shows at least the system entry.
	 */
	private void loadRingtones() {
		Cursor cursor = null;
		try {
			RingtoneManager manager = new RingtoneManager(this);
			manager.setType(RingtoneManager.TYPE_NOTIFICATION);
			cursor = manager.getCursor();
			while (cursor != null && cursor.moveToNext()) {
				mRingtones.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
