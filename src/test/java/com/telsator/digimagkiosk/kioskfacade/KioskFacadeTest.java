/*
 * Downloads and installs issue 1, then deletes it from the library tab with a long click and the
 * first item of the dialog that opens. It checks that the issue directory and its cover file are
 * removed and that the issue goes back to notPurchased. The library is tab "4", reached through
 * its toolbar button.
 */
package com.telsator.digimagkiosk.kioskfacade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.alralor.si.AppHost;
import com.alralor.si.DigiMag;
import com.telsator.digimagkiosk.communication.CdsConnector;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagsolution.R;

import java.io.File;
import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KioskFacadeTest {

	@Before
	public void setUp() {
		AppHost.reset();
		// Reports external storage as mounted for the file steps of the test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void deletingAnIssueInTheLibraryRemovesItsFilesAndCover() throws Exception {
		DigiMag digiMag = AppHost.start(null);
		Collection[] loaded = new Collection[1];
		KioskFacade.getInstance().loadIssues(false, true, (issues, e) -> loaded[0] = issues);
		AppHost.idleUntil("the issues are loaded", () -> loaded[0] != null);
		Issue issue = KioskFacade.findIssueById(1, loaded[0]);
		KioskFacade.getInstance().getDownloadManager().download(issue);
		AppHost.idleUntil("the issue is installed", () -> issue.getIssueState().equals("installed"));

		digiMag.findViewById(R.id.LibraryImageView).performClick();
		GridView grid = (GridView) digiMag.getActivityManager().getActivity("4").findViewById(R.id.grid);
		AppHost.idleUntil("the library shows the issues", () -> grid.getAdapter().getCount() > 0);
		int position = 0;
		// Scans from position 0 until the item id is 1, rather than assuming where the issue sits
		// in the grid.
		while (grid.getAdapter().getItemId(position) != 1) {
			position++;
		}
		View view = grid.getAdapter().getView(position, null, grid);
		File directory = new File(CdsConnector.getIssueDirectory(1));
		File cover = CdsConnector.getCoverFile(1, "cover_");
		// The cover file has to exist before the delete; otherwise the later check that it is gone
		// would pass without proving anything.
		AppHost.idleUntil("the cover is shown", cover::exists);
		// The id argument 1 matches the item found above, and the click on item 0 of the alert
		// dialog that opens leads to the removal checked below.
		grid.getOnItemLongClickListener().onItemLongClick(grid, view, position, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppHost.idleUntil("the files are removed", () -> !directory.exists() && !cover.exists());
		assertEquals("notPurchased", issue.getIssueState());
		assertNull(KioskFacade.getInstance().getIssue(1));
	}
}
