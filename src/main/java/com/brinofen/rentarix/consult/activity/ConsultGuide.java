/*
 * Shows the first-use consult guide. It records the guide as seen as soon as the screen binds, not
 * on the start tap, so leaving by back also counts.
 */
package com.brinofen.rentarix.consult.activity;

import android.view.View;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.LogUtil;

/**
 * 医患首次使用引导，看过后不再显示（CONSULT_GUIDE）
 */
public class ConsultGuide extends AbstractActivity {

	@Override
	protected int getLayoutID() {
		return R.layout.consult_guide;
	}

	@Override
	protected void bindView() {
		setActionbar(false);
		try {
			// A failed save is only logged, so the guide may show again next time.
			CCPPreferences.savePreference(CCPPreferenceSettings.CONSULT_GUIDE, Boolean.TRUE, true);
		} catch (Exception e) {
			LogUtil.e(LogUtil.getLogUtilsTag(ConsultGuide.class), "save guide " + e);
		}
		findViewById(R.id.consult_guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
