/*
 * Loads the issue list through KioskFacade with and without a logged-on account and checks the
 * issue types, the list size and the error code passed to the callback. A logged-on forced load
 * yields five issues with subscription types, while a plain or failed load yields four. The cache
 * test then stops the server and advances the shadow system clock. This shows that a non-forced
 * load is still served within the configured cache time and fails once that time has passed.
 */
package com.telsator.digimagkiosk.kioskfacade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alralor.si.AppHost;
import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.mainframe.MainFrame;

import java.time.Duration;
import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import cds.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class IssueLoadTest {

	private Collection issues;
	private RPCException error;

	@Before
	public void setUp() {
		AppHost.reset();
	}

	/** Loads the list as the tabs do and waits for the callback. */
	private void load(boolean force) {
		// Cleared first so the wait below does not end at once on the previous list.
		issues = null;
		KioskFacade.getInstance().loadIssues(force, true, (loaded, e) -> {
			error = e;
			issues = loaded;
		});
		AppHost.idleUntil("the issues are loaded", () -> issues != null);
	}

	private int type(int id) {
		return KioskFacade.findIssueById(id, issues).getType();
	}

	/** Logs on as the login dialog does, before its forced load. */
	private static void logOn(String password) {
		MainFrame.getInstance().getUserSettings().setUsername("reader@example.com");
		MainFrame.getInstance().getUserSettings().setPassword(password);
	}

	@Test
	public void loggedOnLoadMarksTheSubscriptionAndKeepsTheListForTheCacheTime() throws Exception {
		AppHost.setting("Store.Subscriptions.Library cache time", 60);
		AppHost.start(null);
		logOn("secret");
		load(true);
		assertNull(error);
		assertEquals(5, issues.size());
		assertEquals(0, type(1));
		assertEquals(2, type(3));
		assertEquals(3, type(4));
		assertTrue(MainFrame.getInstance().getUserSettings().isLoggedOn());
		ContentServer.stop();
		// 59 s after the load is inside the 60 s cache time, so the list comes back without the
		// server; 2 s later, at 61 s, the time has passed and the load reports code 1007.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
		load(false);
		assertNull(error);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		load(false);
		assertEquals(1007, error.getCode());
	}

	@Test
	public void logOnAfterAnEarlierLoadMarksTheSubscription() throws Exception {
		AppHost.start(null);
		load(false);
		assertEquals(0, type(3));
		logOn("secret");
		load(true);
		assertEquals(2, type(3));
		assertEquals(3, type(4));
	}

	@Test
	public void wrongPasswordGives4011AndKeepsThePlainList() throws Exception {
		AppHost.start(null);
		logOn("wrong");
		load(true);
		assertEquals(4011, error.getCode());
		assertEquals(4, issues.size());
		assertEquals(0, type(3));
	}
}
