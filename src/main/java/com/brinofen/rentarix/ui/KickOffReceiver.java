/*
 * Opens DialogActivity when a kick-off broadcast arrives.
 */
package com.brinofen.rentarix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brinofen.rentarix.consult.activity.DialogActivity;

public class KickOffReceiver extends BroadcastReceiver{
	
	private static final String TAG = KickOffReceiver.class.getSimpleName();
	private Context mContext;

	public static final String KEY_CURRENT_ACTIVITY = "current_activity";

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		// Drops null intents and intents without an action.
		if ((intent == null) || TextUtils.isEmpty(intent.getAction())) {
			return;
		}

		if ("com.brinofen.rentarix.intent.CASIntent.INTETN_INTETN_KICKOFF".equals(intent.getAction())) {
			Intent it = new Intent(context, DialogActivity.class);
			// NEW_TASK is needed because a receiver's context is not an Activity.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		}
	}

}
