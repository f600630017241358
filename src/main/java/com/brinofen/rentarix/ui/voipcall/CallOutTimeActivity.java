/*
 * Shows the duration of the last call, read from the "timeStr" entry of the private "time"
 * preferences. An OK button closes the screen.
 */
package com.brinofen.rentarix.ui.voipcall;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.CASActivity;

/**
 * 通话结束后显示本次通话时长（CallOutActivity 存在 "time" 偏好的 "timeStr" 里）
 */
public class CallOutTimeActivity extends CASActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.voip_call_time_title);
		SharedPreferences sp = getSharedPreferences("time", MODE_PRIVATE);
		// "00:00" is shown when no duration has been stored.
		String timeStr = sp.getString("timeStr", "00:00");
		((TextView) findViewById(R.id.call_time_tv)).setText(getString(R.string.voip_call_time, timeStr));
		findViewById(R.id.call_time_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.call_out_time;
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
