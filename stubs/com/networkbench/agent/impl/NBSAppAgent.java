/*
 * Stand-in for the NetworkBench (Tingyun) monitoring SDK's com.networkbench.agent.impl.NBSAppAgent
 * (the SDK can't be had here): the agent starts nothing and reports nothing.
 */
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {

	private NBSAppAgent() {
	}

	public static NBSAppAgent setLicenseKey(String key) {
		return new NBSAppAgent();
	}

	public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
		return this;
	}

	public void start(Context context) {
	}
}
