/*
 * Starts an Activity for a class, with optional extras copied from a Bundle.
 */
package com.brinofen.rentarix.consult.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动界面
 */
public class SCIntent {

	public static void startActivity(Context context, Class<?> cls) {
		stratActivity(context, cls, null);
	}

	public static void stratActivity(Context context, Class<?> cls, Bundle b) {
		// A null context or class is ignored silently instead of throwing.
		if (context == null || cls == null) {
			return;
		}
		Intent intent = new Intent(context, cls);
		if (b != null) {
			intent.putExtras(b);
		}
		context.startActivity(intent);
	}
}
