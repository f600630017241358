// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the SDK's entry. init answers
// onInitialized on the SDK thread, createDevice registers a Device in the in-process switch, shutdown releases
// every device of the process.
package com.brinofen.phone.core.voice;

import android.content.Context;

import java.util.Map;

public class CCPCall {

	public interface InitListener {

		void onInitialized();

		void onError(Exception exception);
	}

	private static Context sContext;

	public static void init(Context context, final InitListener listener) {
		Context app = context.getApplicationContext();
		sContext = app != null ? app : context;
		Device.post(new Runnable() {
			@Override
			public void run() {
				listener.onInitialized();
			}
		});
	}

	/** params: ccp_key_sid is the VoIP account the device registers under. */
	public static Device createDevice(DeviceListener listener, Map<String, String> params) {
		if (sContext == null) {
			throw new IllegalStateException("CCPCall.init was not called");
		}
		return new Device(sContext, listener, params);
	}

	public static void shutdown() {
		Device.releaseAll();
	}
}
