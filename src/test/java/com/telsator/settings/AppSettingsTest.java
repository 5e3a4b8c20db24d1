/*
 * Starts the app with no intent, then reads the assets' settings plist through dotted key paths:
 * nested dictionaries, a boolean, a string array, and the fallbacks for paths that lead to no
 * value of the asked type.
 */
package com.telsator.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alralor.si.AppHost;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings plist of the assets, as DigiMag reads it through IssueCollector.loadPlist.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
		AppHost.start(null);
	}

	@Test
	public void readsNestedKeysArraysAndDefaults() {
		assertEquals(44, AppSettings.getInt("Hotzones.Touch areas.left area width", 0));
		assertEquals("Fit screen", AppSettings.getString("Metrics.Fitting.Fit mode", ""));
		assertTrue(AppSettings.isEnabled("Hotzones.Tap sides to navigate"));
		assertEquals(Arrays.asList("Home", "TOC", "Help", "FlipView", "Buy", "Library", "Account"),
				AppSettings.getVector("Navigation.ToolbarItems"));
		// A missing key gives the default passed in, a missing group gives an empty string, a path
		// through an array gives false, and Newsfeed URL gives an empty vector.
		assertEquals(7, AppSettings.getInt("Hotzones.Touch areas.no such area", 7));
		assertEquals("", AppSettings.getString("No such group.key"));
		assertFalse(AppSettings.getBoolean("Navigation.ToolbarItems.Home"));
		assertTrue(AppSettings.getVector("Navigation.Newsfeed URL").isEmpty());
	}
}
