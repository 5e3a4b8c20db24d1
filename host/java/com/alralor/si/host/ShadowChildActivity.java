/*
 * Host fix for Robolectric (host/java): its ShadowActivity answers getParent() with a field that only
 * tests set, so an activity that MainFrame's LocalActivityManager starts would not see its group,
 * as it does on a device. This shadow answers with the parent that Activity.attach was given.
 */
package com.alralor.si.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected Activity getParent() {
		// Reads the field Activity.attach fills in. A child started by LocalActivityManager gets
		// its group, and an activity started without a parent gets null.
		return ReflectionHelpers.getField(activity, "mParent");
	}
}
