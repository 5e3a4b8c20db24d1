/*
 * Host fix for Robolectric 4.18.1 on SDK 35 (host/java): ActivityThread.performLaunchActivity asks
 * SdkSandboxActivityAuthority with a null system context when LocalActivityManager starts a child
 * activity (MainFrame's tabs). No activity of this app is an SDK sandbox activity.
 */
package com.alralor.si.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Answers without reading the context, which is null here. False sends every launch down
		// the ordinary activity path.
		return false;
	}
}
