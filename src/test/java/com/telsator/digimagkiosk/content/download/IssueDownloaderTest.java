/*
 * Robolectric tests for downloading and installing issues, driven by taps on the library grid or
 * by direct DownloadManager.download calls. The helpers start DigiMag, open the library, find an
 * issue by its adapter id and mark it purchased through the facade. tap clicks the grid entry
 * holding that same Issue object. The tests check a full install, a paused download that comes
 * back as purchased at the next start, and that each failure shows an error dialog and leaves the
 * issue purchased and not downloading.
 */
package com.telsator.digimagkiosk.content.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alralor.si.AppHost;
import com.alralor.si.DigiMag;
import com.telsator.digimagkiosk.communication.CdsConnector;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.kioskfacade.DownloadManager;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.digimagsolution.R;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cds.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class IssueDownloaderTest {

	/**
	 * Set by startWithLibrary and used by tap, so tap works only after a start.
	 */
	private GridView grid;

	@Before
	public void setUp() {
		AppHost.reset();
	}

	/** Starts DigiMag, shows the library and returns the issue as it shows it. */
	private Issue startWithLibrary(int id) throws Exception {
		DigiMag digiMag = AppHost.start(null);
		digiMag.findViewById(R.id.LibraryImageView).performClick();
		grid = (GridView) digiMag.getActivityManager().getActivity("4").findViewById(R.id.grid);
		AppHost.idleUntil("the library shows the issues", () -> grid.getAdapter().getCount() > 0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// The adapter's item id is compared with the issue id.
			if (grid.getAdapter().getItemId(i) == id) {
				return (Issue) grid.getAdapter().getItem(i);
			}
		}
		throw new AssertionError("issue " + id + " is not shown");
	}

	/** Starts DigiMag with the issue purchased, as a completed purchase leaves it. */
	private Issue startWithPurchased(int id) throws Exception {
		Issue issue = startWithLibrary(id);
		// The purchase goes through the facade on the same object the grid holds.
		KioskFacade.getInstance().purchaseIssues(Collections.singleton(issue));
		return issue;
	}

	/** Taps the issue in the library's grid. */
	private void tap(Issue issue) {
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The comparison is by identity, so the issue must be the very object the adapter
			// holds, as the start helpers return it.
			if (adapter.getItem(i) == issue) {
				// A view built by getView is passed to the click, with the issue id as row id.
				grid.performItemClick(adapter.getView(i, null, grid), i, issue.getId());
				return;
			}
		}
		throw new AssertionError("issue " + issue.getId() + " is not shown");
	}

	@Test
	public void tapOnPurchasedIssueDownloadsAndInstallsIt() throws Exception {
		Issue issue = startWithPurchased(1);
		tap(issue);
		AppHost.idleUntil("the issue is installed", () -> issue.getIssueState().equals("installed"));
		// The delta of 0 demands exactly 100.
		assertEquals(100, issue.getProgress(), 0);
		File directory = new File(CdsConnector.getIssueDirectory(1));
		assertTrue(new File(directory, "magazine.xml").isFile());
		assertTrue(new File(directory, "pages/a1p1.png").isFile());
		// No tmp directory is left behind once the install ends.
		assertFalse(new File(directory, "tmp").exists());
		assertEquals("installed", KioskFacade.getInstance().getIssue(1).getIssueState());
	}

	@Test
	public void pausedDownloadIsPurchasedAgainAtTheNextStartAndDownloadsAgain() throws Exception {
		Issue issue = startWithPurchased(1);
		ContentServer server = ContentServer.start();
		// Holding the server's monitor holds its answers back until both taps are made, so the
		// second tap lands while the first download is still waiting.
		synchronized (server) {
			// the server holds its answers back while the second tap pauses the download
			tap(issue);
			tap(issue);
		}
		assertFalse(KioskFacade.getInstance().getDownloadManager().isDownloading(issue));
		// The download is paused, yet the stored state stays downloading.
		assertEquals("downloading", KioskFacade.getInstance().getIssue(1).getIssueState());
		File partial = new File(CdsConnector.getIssueDirectory(1), "tmp/1.zip");
		AppHost.idleUntil("the paused download has ended", partial::exists);
		// partial::exists waits for tmp/1.zip to appear, and a length of 0 shows nothing was
		// written to it.
		assertEquals(0, partial.length());

		// The reset stands for a new start; the issue left downloading comes back purchased, both
		// in the grid and in the store, and a tap then installs it.
		AppHost.reset();
		Issue again = startWithLibrary(1);
		assertEquals("purchased", again.getIssueState());
		assertEquals("purchased", KioskFacade.getInstance().getIssue(1).getIssueState());
		tap(again);
		AppHost.idleUntil("the issue is installed", () -> again.getIssueState().equals("installed"));
	}

	/** Waits for the error dialog, closes it and returns its text. */
	private static String errorShown(Issue issue) {
		// The wait skips ProgressDialog because ProgressDialog is itself an AlertDialog.
		AppHost.idleUntil("an error is shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.dismiss();
		// The reset means the next wait sees only a dialog shown after this one.
		ShadowAlertDialog.reset();
		assertEquals("purchased", issue.getIssueState());
		assertEquals("purchased", KioskFacade.getInstance().getIssue(issue.getId()).getIssueState());
		assertFalse(KioskFacade.getInstance().getDownloadManager().isDownloading(issue));
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void refusedDownloadShowsItsErrorAndLeavesTheIssueDownloadable() throws Exception {
		// purchased on the device, but the server has no transaction for it
		Issue issue = startWithPurchased(2);
		tap(issue);
		assertEquals("The issue file is not available.", errorShown(issue));
	}

	@Test
	public void failuresShowTheirErrorAndLeaveTheIssueDownloadable() throws Exception {
		Issue issue = startWithPurchased(1);
		DownloadManager downloads = KioskFacade.getInstance().getDownloadManager();
		// With the server stopped, the download fails with the general download error.
		ContentServer.stop();
		downloads.download(issue);
		assertEquals("An error occurred while downloading.", errorShown(issue));
		ContentServer.start();
		File directory = new File(CdsConnector.getIssueDirectory(1));
		directory.getParentFile().mkdirs();
		// A plain file is created where the issue directory belongs, which makes the download end
		// with the storage error.
		directory.createNewFile();
		downloads.download(issue);
		assertEquals("No storage is available for issues.", errorShown(issue));
		// withdrawn issues that this device still holds
		Issue damaged = new Issue();
		// Issues 6 and 7 are built in memory as purchased, and each gives its own error text.
		damaged.setId(6);
		damaged.setIssueState("purchased");
		downloads.download(damaged);
		assertEquals("The issue package is missing or damaged.", errorShown(damaged));
		Issue lost = new Issue();
		lost.setId(7);
		lost.setIssueState("purchased");
		downloads.download(lost);
		assertEquals("The issue file is not available.", errorShown(lost));
	}
}
