/*
 * Stand-in for the analytics service (stubs/): it keeps no data and sends nothing, it only logs
 * what it is told.
 */
package com.telsator.analytics;

public final class Analytics {

	private static final Analytics instance = new Analytics();

	private Analytics() {
	}

	public static Analytics getInstance() {
		android.util.Log.i("Analytics", "getInstance");
		return instance;
	}
}
