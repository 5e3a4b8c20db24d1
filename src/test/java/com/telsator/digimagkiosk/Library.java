package com.telsator.digimagkiosk;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alralor.si.AppHost;
import com.alralor.si.DigiMag;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagsolution.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test helper: DigiMag's library tab as the user sees and touches it.
 */
public final class Library {

	private Library() {
	}

	/** Starts DigiMag as from the launcher, with external storage mounted as on a device. */
	public static DigiMag start() throws Exception {
		// The app keeps issues on external storage, so storage has to look mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return AppHost.start(null);
	}

	/** Clicks the library tab and waits until it shows the issues it loaded. */
	public static DMLibrary open(DigiMag app) {
		app.findViewById(R.id.LibraryImageView).performClick();
		final DMLibrary library = (DMLibrary) app.getActivityManager().getActivity("4");
		// Issues load asynchronously; a non-empty adapter means the load has reached the grid.
		AppHost.idleUntil("the library shows issues", () -> library.adapter.getCount() > 0);
		return library;
	}

	/** The issue as the library lists it (null when it does not). */
	public static Issue issue(DMLibrary library, int issueId) {
		for (int i = 0; i < library.adapter.getCount(); i++) {
			if (((Issue) library.adapter.getItem(i)).getId() == issueId) {
				// Selecting the position scrolls the grid to it, so a view exists once the screen
				// is laid out.
				library.container.setSelection(i);
				return (Issue) library.adapter.getItem(i);
			}
		}
		return null;
	}

	/**
	 * Scrolls the grid to the issue, lays the screen out as a frame would and returns the issue's
	 * view (or null).
	 */
	public static View view(DMLibrary library, int issueId) {
		Issue issue = issue(library, issueId);
		View screen = library.getParent().getWindow().getDecorView();
		// Measuring and laying out at the current size makes the grid create the item views; each
		// one is tagged with its Issue.
		screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, screen.getWidth(), screen.getHeight());
		return issue == null ? null : library.container.findViewWithTag(issue);
	}

	/** Taps the issue in the grid. */
	public static void tap(DMLibrary library, int issueId) {
		View view = view(library, issueId);
		// The issue id is passed as the item id.
		library.container.performItemClick(view, library.container.getPositionForView(view), issueId);
	}

	/** Clicks the sign-in button and returns the login dialog it shows. */
	public static Dialog login(DMLibrary library) {
		library.signInButton.performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks the sign-in button, fills in the login dialog and submits it; returns the dialog. */
	public static Dialog signIn(DMLibrary library, String user, String password, boolean remember) {
		Dialog dialog = login(library);
		((TextView) dialog.findViewById(R.id.username)).setText(user);
		((TextView) dialog.findViewById(R.id.password)).setText(password);
		((CheckBox) dialog.findViewById(R.id.remember)).setChecked(remember);
		dialog.findViewById(R.id.submit).performClick();
		// Submitting may show a loading dialog; if the latest dialog is still the login dialog,
		// nothing started and there is nothing to wait for.
		Dialog loading = ShadowDialog.getLatestDialog();
		if (loading != dialog) {
			AppHost.idleUntil("the login ends", () -> !loading.isShowing());
		}
		return dialog;
	}
}
