/*
 * Robolectric tests for the library tab as a user sees it, built on the Library helper that opens
 * the tab, finds issue views and taps them. Each test starts a fresh host with external storage
 * mounted, seeds issue states with stored, sometimes installs issue files, and then opens the
 * library. The icon, text and greyed helpers read the download icon resource, the caption and the
 * disabled overlay from an issue's view. The tests cover display by state, the segment and bundle
 * filters, pausing a download, deletion, sign-in, returning to an open issue, and caching of
 * covers and previews.
 */
package com.telsator.digimagkiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alralor.si.AppHost;
import com.alralor.si.DigiMag;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.CustomAttributes;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.digimagsolution.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	private DigiMag app;

	@Before
	public void setUp() throws Exception {
		// Resetting before each start keeps issues saved by one test out of the next.
		AppHost.reset();
		app = Library.start();
	}

	/** Keeps the issue in the database as an earlier session left it. */
	private static Issue stored(int id, String name, String state) {
		Issue issue = new Issue();
		issue.setId(id);
		issue.setName(name);
		issue.setIssueState(state);
		KioskFacade.getInstance().getIssueStore().saveIssue(issue);
		// The same object is returned so a caller can change it and save it again, as
		// filtersNarrowTheList does to link a bundle.
		return issue;
	}

	private static int icon(View view) {
		ImageView icon = (ImageView) view.findViewById(R.id.download_image);
		// Gives the resource the icon was created from, or 0 when the icon is hidden, so 0 means
		// no download icon is shown.
		return icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
	}

	private static String text(View view) {
		return ((TextView) view.findViewById(R.id.progress_text)).getText().toString();
	}

	private static boolean greyed(View view) {
		// An issue counts as greyed when its disabled_bg overlay is visible.
		return view.findViewById(R.id.disabled_bg).getVisibility() == View.VISIBLE;
	}

	@Test
	public void showsTheIssuesWithNameAndState() throws Exception {
		stored(1, "Spring Issue", "purchased");
		stored(3, "Autumn Issue", "installed");
		AppHost.installIssue(3, "basic");
		DMLibrary library = Library.open(app);

		// Four issues show: the two stored here and others the library loads, among them issue 2,
		// which this test never stores.
		assertEquals(4, library.container.getCount());
		View notPurchased = Library.view(library, 2);
		assertEquals("Summer Issue", text(notPurchased));
		// Issue 2 has no purchased state here, so it is greyed and shows no download icon.
		assertTrue(greyed(notPurchased));
		assertEquals(0, icon(notPurchased));
		View purchased = Library.view(library, 1);
		assertFalse(greyed(purchased));
		// A purchased issue that is not installed is active and offers the download icon.
		assertEquals(R.drawable.librarydownload, icon(purchased));
		View installed = Library.view(library, 3);
		assertEquals("Autumn Issue", text(installed));
		assertFalse(greyed(installed));
		assertEquals(0, icon(installed));
		// The first argument is the failure message. The expected height is 200 layout units
		// scaled by density; at density 2.0 that is 400 pixels.
		assertEquals("as tall as its layout", (int) (200 * app.getResources().getDisplayMetrics().density), installed.getHeight());
	}

	@Test
	public void filtersNarrowTheList() {
		Issue bundle = stored(10, "Bundle", "purchased");
		// The bundle and its child are each saved a second time after the change, so the library
		// reads the parent flag and the parent id.
		bundle.setisParent(true);
		KioskFacade.getInstance().getIssueStore().saveIssue(bundle);
		Issue child = stored(11, "Bundle part", "purchased");
		child.setParentId(10);
		KioskFacade.getInstance().getIssueStore().saveIssue(child);
		DMLibrary library = Library.open(app);
		// The bundle parent is left out of the grid, which shows five issues.
		assertEquals("bundles are not shown themselves", 5, library.container.getCount());

		Spinner segments = (Spinner) library.findViewById(R.id.segment_filter);
		assertEquals("All segments", segments.getItemAtPosition(0));
		// The last segment entry is Travel, and choosing it leaves only issue 2 in the grid.
		segments.setSelection(segments.getAdapter().getCount() - 1);
		assertEquals("Travel", segments.getSelectedItem());
		assertEquals(1, library.container.getCount());
		assertNotNull(Library.view(library, 2));
		// The segment filter goes back to All segments, so the bundle check starts from the
		// unfiltered list.
		segments.setSelection(0);

		Spinner bundles = (Spinner) library.findViewById(R.id.library_filter);
		// The bundle spinner holds two entries, and the second is the Bundle parent; choosing it
		// shows only its child, 11.
		assertEquals(2, bundles.getAdapter().getCount());
		bundles.setSelection(1);
		assertEquals("Bundle", bundles.getSelectedItem());
		assertEquals(1, library.container.getCount());
		assertNotNull(Library.view(library, 11));
	}

	@Test
	public void tapDownloadsPausesAndOpens() throws Exception {
		stored(1, "Spring Issue", "purchased");
		stored(3, "Autumn Issue", "installed");
		AppHost.installIssue(3, "basic");
		DMLibrary library = Library.open(app);
		View view = Library.view(library, 1);
		Issue issue = (Issue) view.getTag();

		// the second tap comes at once, while the download has just begun
		library.container.performItemClick(view, library.container.getPositionForView(view), 1);
		// The first tap starts the download, so the state already reads downloading with no
		// idling.
		assertEquals("downloading", issue.getIssueState());
		assertTrue(KioskFacade.getInstance().getDownloadManager().isDownloading(issue));
		// A second tap on the same view pauses the download; the manager stops downloading it and
		// the caption keeps a percentage.
		library.container.performItemClick(view, library.container.getPositionForView(view), 1);
		assertFalse(KioskFacade.getInstance().getDownloadManager().isDownloading(issue));
		assertEquals("the paused download offers to resume", R.drawable.librarydownloadrefresh, icon(view));
		assertTrue(text(view).endsWith("%"));

		// Tapping the installed issue 3 switches to activity 9, and the idle lets the opening work
		// run before the test ends.
		Library.tap(library, 3);
		assertEquals("9", app.getActivityManager().getCurrentId());
		AppHost.idle(500);
	}

	@Test
	public void downloadProgressShowsAtOnce() {
		stored(1, "Spring Issue", "purchased");
		DMLibrary library = Library.open(app);
		Library.tap(library, 1);
		View view = Library.view(library, 1);
		// The test waits on the Issue in the view's tag, which the download moves to installed.
		AppHost.idleUntil("the issue is installed", () -> "installed".equals(((Issue) view.getTag()).getIssueState()));
		assertEquals(0, icon(view));
		assertEquals("Spring Issue", text(view));
		// The files land under files/1 in the app's external files directory, with magazine.xml at
		// its top.
		assertTrue(new File(app.getExternalFilesDir(null), "files/1/magazine.xml").exists());
	}

	@Test
	public void longPressDeletesTheIssue() throws Exception {
		stored(3, "Autumn Issue", "installed");
		File folder = new File(AppHost.installIssue(3, "basic"));
		DMLibrary library = Library.open(app);
		View view = Library.view(library, 3);

		// The long-click listener is called directly with the view and its position, as the grid
		// would call it.
		library.container.getOnItemLongClickListener().onItemLongClick(library.container, view, library.container.getPositionForView(view), 3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.issue_options), shadowOf(dialog).getTitle());
		assertEquals(app.getString(R.string.delete_issue), shadowOf(dialog).getItems()[0]);
		// Choosing the first item, the delete entry, starts the deletion, which the test awaits by
		// idling.
		shadowOf(dialog).clickOnItem(0);

		AppHost.idleUntil("the files are gone", () -> !folder.exists());
		// Afterwards the issue is gone from the stored ids and its view is greyed again.
		assertFalse(KioskFacade.getInstance().getIssueStore().getIssueIds().contains(3));
		assertTrue(greyed(Library.view(library, 3)));
	}

	@Test
	public void signInButtonOpensTheLoginAndNeedsAConnection() {
		DMLibrary library = Library.open(app);
		assertEquals(app.getString(R.string.sign_in), library.signInButton.getText().toString());
		library.signInButton.performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		assertNotNull(login.findViewById(R.id.username));
		// The login dialog is closed before the connection is dropped.
		login.findViewById(R.id.closebtn).performClick();

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected Wi-Fi NetworkInfo and the connectivity broadcast make the library disable
		// the sign-in button.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.idleUntil("the button is disabled", () -> !library.signInButton.isEnabled());
	}

	@Test
	public void backToIssueReturnsToTheOpenIssue() throws Exception {
		stored(3, "Autumn Issue", "installed");
		AppHost.installIssue(3, "basic");
		DMLibrary library = Library.open(app);
		Library.tap(library, 3);
		// The library tab is opened while issue 3 is open, and the back-to-issue button then
		// returns to activity 9.
		app.findViewById(R.id.LibraryImageView).performClick();
		assertEquals("4", app.getActivityManager().getCurrentId());
		library.findViewById(R.id.backToIssueButton).performClick();
		assertEquals("9", app.getActivityManager().getCurrentId());
	}

	@Test
	public void coversAndPreviewsAreDownloadedOnceIntoCovers() throws Exception {
		File covers = new File(app.getExternalFilesDir(null), "covers");
		covers.mkdirs();
		// A cover for issue 2 is placed in covers/ before the library opens, so it must be shown
		// from the file; issue 1 has no cover file and must be downloaded.
		Files.copy(new File("stubs/server/data/issues/basic/contents_h.png").toPath(), new File(covers, "cover_2.png").toPath());
		DMLibrary library = Library.open(app);
		Library.view(library, 1);
		// The wait needs both the file cover_1.png and a drawable in issue 1's view.
		AppHost.idleUntil("the covers are downloaded", () -> new File(covers, "cover_1.png").exists()
				&& ((ImageView) Library.view(library, 1).findViewById(R.id.issueImage)).getDrawable() != null);

		// Tapping issue 2, which is not purchased, opens its preview dialog.
		Library.tap(library, 2);
		Dialog preview = ShadowDialog.getLatestDialog();
		assertEquals("Summer Issue", ((TextView) preview.findViewById(R.id.issue)).getText().toString());
		BitmapDrawable cover = (BitmapDrawable) ((ImageView) preview.findViewById(R.id.issueImage)).getDrawable();
		// A width of 60 ties the preview's cover to the file copied into covers/.
		assertEquals("the cover kept in covers/ is shown", 60, cover.getBitmap().getWidth());
		AppHost.idleUntil("the content preview is shown", () -> ((ImageView) preview.findViewById(R.id.contentImage)).getDrawable() != null);
		// The content preview is kept under the name preview_content_v_2.png in covers/.
		assertTrue(new File(covers, "preview_content_v_2.png").exists());
		preview.findViewById(R.id.closeBtnPreview).performClick();
		assertFalse(preview.isShowing());
	}
}
