/*
 * Checks IssueVersionChecker against the version of a built activity, using Issue objects that
 * Jackson parses from JSON holding only minApplicationVersion.
 */
package com.telsator.digimagkiosk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IssueVersionCheckerTest {

	private static boolean supported(String minimum) throws Exception {
		Issue issue = new ObjectMapper().readValue("{\"minApplicationVersion\":\"" + minimum + "\"}", Issue.class);
		return IssueVersionChecker.isAppVersionSupported(Robolectric.buildActivity(Activity.class).setup().get(), issue);
	}

	@Test
	public void dottedVersionsComparePartByPart() throws Exception {
		// the app is 1.10
		assertTrue(supported("1.9"));
		// Parts compare as numbers, so 1.9 is below 1.10 although it sorts above it as text. A
		// shorter version with the same leading parts ranks lower, so 1 passes and 1.10.1 does
		// not.
		assertTrue(supported("1.10"));
		assertTrue(supported("1"));
		assertFalse(supported("1.11"));
		assertFalse(supported("1.10.1"));
	}
}
