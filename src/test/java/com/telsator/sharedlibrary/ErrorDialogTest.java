/*
 * Shows ErrorDialog for an error code in a bare activity and reads the message of the latest alert
 * dialog: a server code, an app failure code, and an unknown code that falls back to a generic
 * message.
 */
package com.telsator.sharedlibrary;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ErrorDialogTest {

	private String shownFor(int code) {
		// A new activity for each call; the latest alert dialog is the one just shown, so several
		// calls in one test each read their own message.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new ErrorDialog(activity).showError(code);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void serverCodeShowsItsMessage() {
		assertEquals("Your user name or password is not correct.", shownFor(4011));
	}

	@Test
	public void appFailureAndUnknownCodes() {
		assertEquals("Could not get the data. Please try again later.", shownFor(1007));
		assertEquals("An unknown error occurred.", shownFor(123));
	}
}
