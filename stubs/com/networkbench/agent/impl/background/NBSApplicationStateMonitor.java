/*
 * Stand-in for the NetworkBench (Tingyun) monitoring SDK's
 * com.networkbench.agent.impl.background.NBSApplicationStateMonitor (the SDK can't be had here):
 * activity starts and stops are not recorded.
 */
package com.networkbench.agent.impl.background;

public class NBSApplicationStateMonitor {

	private static NBSApplicationStateMonitor instance;

	private NBSApplicationStateMonitor() {
	}

	public static synchronized NBSApplicationStateMonitor getInstance() {
		if (instance == null) {
			instance = new NBSApplicationStateMonitor();
		}
		return instance;
	}

	public void activityStarted() {
	}

	public void activityStopped() {
	}
}
