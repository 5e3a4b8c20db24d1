package com.telsator.digimagkiosk.sharedlibrary;

import android.text.format.Time;

import com.telsator.settings.AppSettings;
import com.telsator.sharedlibrary.Log;

/**
 * This class is responsible for setting, tracking and managing date/times when requests are made. It
 * should also be responsible for deciding, on certain calls if it is up to date or not.
 */
public final class CacheTimer
{
	/**
	 * All fields are static, so every instance shares one timer, and the constructor replaces
	 * currentTime for all callers.
	 */
	private static Time currentTime;
	// This is a millisecond time between updates
	private static int cacheDurationMs = -1;
	//This is the millisecond time of the last update to request timestamps
	private static long lastUpdatedMillis = -1;

	/**
	 * Constructor
	 */
	public CacheTimer()
	{
		currentTime = new Time();

		// The setting is read only once per process. Example: the default 86400 seconds becomes
		// 86400000 ms.
		if( cacheDurationMs == -1 )
		{
			cacheDurationMs = AppSettings.getInt( "Store.Subscriptions.Library cache time", 86400 );
			cacheDurationMs *= 1000;
		}
	}

	/**
	 * Requires a CacheTimer to have been constructed first, since currentTime is only created in
	 * the constructor.
	 */
	public static void markUpdated()
	{
		currentTime.setToNow();
		// Get the time in milliseconds
		lastUpdatedMillis = currentTime.toMillis( true );
	}

	/**
	 * Check if cached requests timestamps have expired
	 * @return boolean, true if requests timestamp is expired false if not
	 */
	public static boolean isExpired()
	{
		long screenTime = lastUpdatedMillis;
		currentTime.setToNow();
		// Get the time in milliseconds
		long currentTimeMillis = currentTime.toMillis( true );

		// Before any markUpdated, the last update is -1, so the difference is huge and the cache
		// reads as expired.
		long diff = currentTimeMillis - screenTime;
		Log.debug( "RequestTimestamps", "timestamp time diff: " + diff );
		// Expiry is strict: a difference exactly equal to the duration still counts as fresh.
		boolean isExpired = ( diff > cacheDurationMs );
		Log.debug( "RequestTimestamps", "getIssuesTimestamp is " + ( isExpired ? "" : "not " ) + "expired" );
		return isExpired;

	}

	public static void refreshTime()
	{
		currentTime.setToNow(); // get the current time and forget it
		currentTime.toMillis( true );
	}
}
