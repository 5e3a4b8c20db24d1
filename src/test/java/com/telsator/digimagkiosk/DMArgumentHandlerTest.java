/*
 * Robolectric tests for starting DigiMag with the intent that asks to download and open an issue
 * by id, run against the stub server in cds.ContentServer. The first test follows the whole path:
 * the library activity appears, the reader opens on the issue's directory, the issue's files land
 * on disk and the stored state becomes installed. The second starts with the server down and a
 * purchase already stored. It lets one issue load fail, brings the server back, and shows that a
 * later load still opens the issue.
 */
package com.telsator.digimagkiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alralor.si.AppHost;
import com.alralor.si.DigiMag;
import com.telsator.digimagkiosk.communication.CdsConnector;
import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.digimagkiosk.sharedlibrary.IssueDatabase;
import com.telsator.mainframe.MainFrame;
import com.telsator.reader.ReaderActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import cds.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class DMArgumentHandlerTest {

	@Before
	public void setUp() {
		// Each test starts from a reset host and a stopped server, so no host or server state
		// carries over from an earlier test.
		AppHost.reset();
		ContentServer.stop();
	}

	@Test
	public void intentShowsLibraryDownloadsAndOpensTheIssue() throws Exception {
		Intent intent = new Intent(MainFrame.INTENT_ACTION_DOWNLOAD_OPEN_ISSUE_BY_ID).putExtra(MainFrame.INTENT_EXTRA_ISSUEID, 1);
		DigiMag digiMag = AppHost.start(intent);
		// Id 4 is the activity the Library helper casts to DMLibrary, so the intent shows the
		// library before the reader opens.
		assertNotNull(digiMag.getActivityManager().getActivity("4"));
		AppHost.idleUntil("the issue opens", () -> ReaderActivity.getInstance() != null);
		// The reader's issuePath field is read by reflection and must equal the directory
		// CdsConnector gives for issue 1.
		assertEquals(CdsConnector.getIssueDirectory(1), ReflectionHelpers.getField(ReaderActivity.getInstance(), "issuePath"));
		assertTrue(new File(CdsConnector.getIssueDirectory(1), "magazine.xml").isFile());
		assertEquals("installed", KioskFacade.getInstance().getIssue(1).getIssueState());
		// The server must have recorded exactly one download token for the whole run.
		assertEquals(1, ContentServer.start().downloadTokens.size());
	}

	@Test
	public void intentWithAccountWaitsForALoadWithoutError() throws Exception {
		Issue bought = new Issue();
		bought.setId(1);
		bought.setIssueState("purchased");
		// The purchase is written straight into the issue database before the activity is built,
		// so the app finds issue 1 already purchased.
		new IssueDatabase(RuntimeEnvironment.getApplication()).saveIssue(bought);
		Intent intent = new Intent(MainFrame.INTENT_ACTION_DOWNLOAD_OPEN_ISSUE_BY_ID).putExtra(MainFrame.INTENT_EXTRA_ISSUEID, 1)
				.putExtra(MainFrame.INTENT_EXTRA_EMAIL, "reader@example.com").setClass(RuntimeEnvironment.getApplication(), DigiMag.class);
		// the content server is not running
		Robolectric.buildActivity(DigiMag.class, intent).setup();
		// A one-element array lets the callback lambda store the error, because a lambda can only
		// capture effectively final locals.
		RPCException[] error = new RPCException[1];
		// With the server down, this load must end with an RPCException handed to the callback.
		KioskFacade.getInstance().loadIssues(false, true, (issues, e) -> error[0] = e);
		AppHost.idleUntil("the load fails", () -> error[0] != null);
		ContentServer.start();
		// a list never loaded without error counts as expired; Robolectric's clock starts at the epoch
		ShadowSystemClock.advanceBy(Duration.ofDays(2));
		// After the clock has moved two days, this load finds the list expired and reaches the
		// server; the reader opening issue 1 shows the account intent waited for this error-free
		// load.
		KioskFacade.getInstance().loadIssues(false, true, null);
		AppHost.idleUntil("the issue opens", () -> ReaderActivity.getInstance() != null);
	}
}
