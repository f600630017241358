// Stand-in for the VoIP/IM cloud SDK's native engine (com.CCP.phone). There is no native engine here.
package com.CCP.phone;

public class NativeInterface {

	/** The native engine's trace: nothing to trace here. */
	public static void setTraceFlag(boolean on) {
	}
}
