/*
 * Drives the login dialog of the library screen. Its three links open pages from the fetched
 * configuration in a web view popup, and a missing server shows an error alert. Sign-in either
 * rejects empty fields, rejects a wrong password while clearing any stored account, or signs in.
 * The stored account is read back from the DigiMag shared preferences to check whether the email
 * and password were kept.
 */
package com.telsator.digimagkiosk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.TextView;

import com.alralor.si.AppHost;
import com.alralor.si.DigiMag;
import com.telsator.digimagkiosk.DMLibrary;
import com.telsator.digimagkiosk.Library;
import com.telsator.digimagsolution.R;

import cds.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

	private DigiMag app;
	private DMLibrary library;

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
		app = Library.start();
		library = Library.open(app);
	}

	private SharedPreferences remembered() {
		return app.getSharedPreferences("DigiMag", Context.MODE_PRIVATE);
	}

	/** The page that the latest popup shows. */
	private static String page() {
		return ((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.adwebview)).getUrl();
	}

	private static String error() {
		// While the request runs, the latest alert is a ProgressDialog; waiting until it is
		// replaced makes the returned message the error one.
		AppHost.idleUntil("an error shows", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void linksOpenTheConfiguredPages() {
		Dialog login = Library.login(library);
		login.findViewById(R.id.forgotpassword).performClick();
		// Only the first link waits for the configuration; the two later clicks are expected to
		// show their pages without another wait.
		AppHost.idleUntil("the configuration is fetched", () -> ShadowDialog.getLatestDialog().findViewById(R.id.adwebview) != null);
		assertEquals("http://localhost:8089/pages/reset-password.html", page());
		login.findViewById(R.id.privacy).performClick();
		assertEquals("http://localhost:8089/pages/privacy.html", page());
		login.findViewById(R.id.license).performClick();
		assertEquals("http://localhost:8089/pages/license.html", page());
	}

	@Test
	public void linkWithoutTheServerShowsTheError() throws Exception {
		Dialog login = Library.login(library);
		ContentServer.stop();
		try {
			login.findViewById(R.id.license).performClick();
			assertEquals(app.getString(R.string.error_not_get_data), error());
		} finally {
			// Restarted in finally, so the server runs again even when the assertion fails.
			ContentServer.start();
		}
	}

	@Test
	public void emptyFieldShowsTheFillInError() {
		Dialog login = Library.signIn(library, "reader@example.com", "", true);
		assertTrue(login.isShowing());
		assertEquals(app.getString(R.string.login_fill_in_error),
				((TextView) login.findViewById(R.id.login_error_msg)).getText().toString());
		// Nothing is stored although remember was asked for, since the sign-in stops at the empty
		// field.
		assertFalse(remembered().contains("subscription_email"));
	}

	@Test
	public void wrongPasswordShowsTheErrorAndClearsTheStoredAccount() {
		Dialog login = Library.signIn(library, "reader@example.com", "wrong", true);
		assertEquals(app.getString(R.string.error_credentials_not_correct), error());
		assertTrue(login.isShowing());
		// Empty is also the default, so these pass both when the keys are removed and when they
		// hold empty strings.
		assertEquals("", remembered().getString("subscription_email", ""));
		assertEquals("", remembered().getString("subscription_password", ""));
		assertEquals(app.getString(R.string.sign_in), ((TextView) library.findViewById(R.id.signInBtn)).getText().toString());
	}

	@Test
	public void accountNotRememberedIsNotKept() {
		Library.signIn(library, "reader@example.com", "secret", false);
		// The account button being enabled is taken as the sign that the sign-in went through.
		assertTrue("signed in", app.findViewById(R.id.myaccountImageView).isEnabled());
		assertEquals("", remembered().getString("subscription_email", ""));
		assertEquals("", remembered().getString("subscription_password", ""));
	}
}
