/*
 * Stand-in for the analytics service's video tracking (stubs/): it only logs what it is told.
 */
package com.telsator.analytics;

public final class VideoAnalytics {

	private VideoAnalytics() {
	}

	public static void trackInitialView(String videoId, String name) {
		android.util.Log.i("VideoAnalytics", "initial view " + videoId + " " + name);
	}

	public static void trackPlay(String videoId) {
		android.util.Log.i("VideoAnalytics", "play " + videoId);
	}

	public static void trackPause(String videoId, int position) {
		android.util.Log.i("VideoAnalytics", "pause " + videoId + " at " + position);
	}

	public static void trackClose(String videoId) {
		android.util.Log.i("VideoAnalytics", "close " + videoId);
	}
}
