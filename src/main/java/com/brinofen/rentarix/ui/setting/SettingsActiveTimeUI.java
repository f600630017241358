/*
 * Lets the user choose when new-message alerts are active: all day, or between a begin time and an
 * end time. The all-day flag and the four hour and minute values are stored as raw keys in the
 * CCPPreferences file, and each is committed as soon as it changes. updateTimeViews rereads them,
 * formats both times and hides the time rows while all day is checked. Every change path calls it
 * afterwards.
 */
package com.brinofen.rentarix.ui.setting;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.preference.CCPPreferences;

import java.util.Locale;

/**
 * 消息提醒时段：全天或开始/结束时间，由Global.getNewMessageNotifyFlags读取
 */
public class SettingsActiveTimeUI extends CASActivity {

	private CheckBox mFullCb;
	private TextView mBeginTv;
	private TextView mEndTv;

	@Override
	protected int getLayoutId() {
		return R.layout.settings_active_time;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.settings_active_time);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return true;
			}
		});
		final SharedPreferences sp = CCPPreferences.getSharedPreferences();
		mFullCb = (CheckBox) findViewById(R.id.active_time_full_cb);
		mBeginTv = (TextView) findViewById(R.id.active_time_begin_tv);
		mEndTv = (TextView) findViewById(R.id.active_time_end_tv);

		// All day defaults to true when nothing is stored, so the time rows start hidden.
		mFullCb.setChecked(sp.getBoolean("settings_active_time_full", true));
		mFullCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saved at once; updateTimeViews then shows or hides the time rows based on the
				// checkbox.
				sp.edit().putBoolean("settings_active_time_full", isChecked).commit();
				updateTimeViews();
			}
		});
		mBeginTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The begin time defaults to 8:00 and the end time to 23:00. The same defaults
				// appear in updateTimeViews, so the dialog and the label agree when nothing is
				// stored.
				showTimePicker("settings_active_begin_time_hour", 8, "settings_active_begin_time_min");
			}
		});
		mEndTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker("settings_active_end_time_hour", 23, "settings_active_end_time_min");
			}
		});
		updateTimeViews();
	}

	/**
	 * Opens a 24-hour picker seeded from the stored values, or from defHour and minute 0 when
	 * unset. On confirm both keys are committed together and the labels refresh. Cancelling stores
	 * nothing.
	 */
	private void showTimePicker(final String hourKey, int defHour, final String minKey) {
		SharedPreferences sp = CCPPreferences.getSharedPreferences();
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				CCPPreferences.getSharedPreferences().edit().putInt(hourKey, hourOfDay)
						.putInt(minKey, minute).commit();
				updateTimeViews();
			}
		}, sp.getInt(hourKey, defHour), sp.getInt(minKey, 0), true).show();
	}

	private void updateTimeViews() {
		SharedPreferences sp = CCPPreferences.getSharedPreferences();
		mBeginTv.setText(getString(R.string.settings_active_begin_time, formatTime(
				sp.getInt("settings_active_begin_time_hour", 8), sp.getInt("settings_active_begin_time_min", 0))));
		mEndTv.setText(getString(R.string.settings_active_end_time, formatTime(
				sp.getInt("settings_active_end_time_hour", 23), sp.getInt("settings_active_end_time_min", 0))));
		// Visibility follows the checkbox's current state rather than a fresh read of the stored
		// flag.
		int visibility = mFullCb.isChecked() ? View.GONE : View.VISIBLE;
		mBeginTv.setVisibility(visibility);
		mEndTv.setVisibility(visibility);
	}

	/**
	 * Pads both numbers to two digits with a fixed locale, so the digits stay ASCII; for example,
	 * hour 8 and minute 5 give 08:05.
	 */
	private String formatTime(int hour, int min) {
		return String.format(Locale.US, "%02d:%02d", hour, min);
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
