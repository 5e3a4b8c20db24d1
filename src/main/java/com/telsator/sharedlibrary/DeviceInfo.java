package com.telsator.sharedlibrary;

import android.content.Context;
import android.provider.Settings;

/**
 * Identifies this device to the content server.
 */
public final class DeviceInfo {

	private DeviceInfo() {
	}

	public static String getDeviceId(Context context) {
		// ANDROID_ID changes on a factory reset, so the server then sees a new device.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
