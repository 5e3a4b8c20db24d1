/*
 * Checks that a finished issue download is registered with the content server, and that a
 * registration which fails stays in the issue store's download queue until a later download sends
 * it. Both tests go through startAndDownload, which starts the app and the server, loads the issue
 * list and starts a download. They then wait on the static IssueSync.syncing flag together with
 * the server's per-issue count of registrations.
 */
package com.telsator.digimagkiosk.issuesync;

import static org.junit.Assert.assertEquals;

import com.alralor.si.AppHost;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cds.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class IssueSyncTest {

	/**
	 * Reassigned each time a test starts the server, so registered reads the counts of the
	 * instance that is running at that moment.
	 */
	private ContentServer server;

	@Before
	public void setUp() {
		AppHost.reset();
		// Each test begins with the server stopped, and startAndDownload starts a fresh instance.
		ContentServer.stop();
	}

	/** Starts DigiMag and starts the download of a free issue, as the store does. */
	private Issue startAndDownload(int id) throws Exception {
		AppHost.start(null);
		server = ContentServer.start();
		// A one-slot array, because the lambda may only capture an effectively final local; the
		// callback fills the slot and idleUntil waits until it is non-null.
		Collection[] loaded = new Collection[1];
		KioskFacade.getInstance().loadIssues(false, true, (issues, e) -> loaded[0] = issues);
		AppHost.idleUntil("the issues are loaded", () -> loaded[0] != null);
		Issue issue = KioskFacade.findIssueById(id, loaded[0]);
		KioskFacade.getInstance().getDownloadManager().download(issue);
		return issue;
	}

	private int registered(int id) {
		Integer count = server.registeredDownloads.get(id);
		// An issue that was never registered has no map entry, so null counts as zero.
		return count == null ? 0 : count;
	}

	@Test
	public void finishedDownloadIsRegisteredWithTheServer() throws Exception {
		startAndDownload(1);
		AppHost.idleUntil("the download is registered", () -> !IssueSync.syncing && registered(1) == 1);
		assertEquals(Collections.emptyList(), KioskFacade.getInstance().getIssueStore().getDownloadQueue());
	}

	@Test
	public void failedRegistrationStaysQueuedAndGoesOutWithTheNextDownload() throws Exception {
		Issue issue = startAndDownload(1);
		// the main looper stands still, so the completion of the install waits for it
		for (int i = 0; i < 500 && !issue.getIssueState().equals("installing"); i++) {
			Thread.sleep(20);
		}
		ContentServer.stop();
		AppHost.idleUntil("the issue is installed", () -> issue.getIssueState().equals("installed"));
		AppHost.idleUntil("the registration has failed", () -> !IssueSync.syncing);
		assertEquals(Arrays.asList(1), KioskFacade.getInstance().getIssueStore().getDownloadQueue());
		server = ContentServer.start();
		// Downloading the same issue again starts a sync that sends the queued registration along
		// with the new one, so the count reaches 2 and the queue empties.
		KioskFacade.getInstance().getDownloadManager().download(issue);
		AppHost.idleUntil("both downloads are registered", () -> !IssueSync.syncing && registered(1) == 2);
		assertEquals(Collections.emptyList(), KioskFacade.getInstance().getIssueStore().getDownloadQueue());
	}
}
