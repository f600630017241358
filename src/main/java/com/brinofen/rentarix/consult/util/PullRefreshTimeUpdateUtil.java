/*
 * When Global.IsActive is set, saves the current time under the given preference and shows it as
 * the pull-to-refresh view's last-updated label, formatted with DateUtil style 3.
 */
package com.brinofen.rentarix.consult.util;

import com.brinofen.rentarix.consult.pullrefresh.base.PullToRefreshBase;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.DateUtil;
import com.brinofen.rentarix.utils.Global;

import java.io.InvalidClassException;

public class PullRefreshTimeUpdateUtil {

	public static void setLastUpdateTime(CCPPreferenceSettings pref,final PullToRefreshBase<?> ptrBase) {
		if (Global.IsActive) {
			 @SuppressWarnings("unused")
			long long_TemptCurrentTime = CCPPreferences.getSharedPreferences().getLong(pref.getId(),  (Long)pref.getDefaultValue());
			
				final long currentTimeMillis = System.currentTimeMillis();
				try {
					// A failed save is only logged; the label below is still updated with the new
					// time.
					CCPPreferences.savePreference(pref, currentTimeMillis, true);
				} catch (InvalidClassException e) {
					e.printStackTrace();
				}
				
				// The label is set through post, so the change runs on the view's UI message queue
				// instead of the calling thread.
				ptrBase.post(new Runnable() {

					@Override
					public void run() {
						ptrBase.setLastUpdatedLabel(DateUtil.getDateString(currentTimeMillis, 3));
					}
				});
		}
	
	}
}
