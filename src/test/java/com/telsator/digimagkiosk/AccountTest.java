/*
 * Robolectric tests of the account: signing in and out from the library, which of the
 * subscription's issues are shown, what is remembered in the preferences, and the account tab's
 * page and its error when the server is down. Each test resets the app's singletons first and
 * starts the app through the Library helpers. Issue 4 only shows while signed in, so its presence
 * is the sign-in check.
 */
package com.telsator.digimagkiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alralor.si.AppHost;
import com.alralor.si.DigiMag;
import com.telsator.digimagkiosk.sharedlibrary.AesCipher;
import com.telsator.digimagkiosk.sharedlibrary.UserSettings;
import com.telsator.digimagsolution.R;
import com.telsator.mainframe.MainFrame;
import com.telsator.settings.DigiMagKioskSettings;

import cds.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		// Static singletons and the cached settings would otherwise carry over from the previous
		// test in the same JVM.
		AppHost.reset();
	}

	/**
	 * The preference file where the remembered email and the encrypted password are kept.
	 */
	private static SharedPreferences remembered() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("DigiMag", Context.MODE_PRIVATE);
	}

	/**
	 * The account tab is enabled only while signed in, as the assertions before and after sign-in
	 * check.
	 */
	private static boolean accountTabEnabled(DigiMag app) {
		return app.findViewById(R.id.myaccountImageView).isEnabled();
	}

	@Test
	public void signInFromTheLibrary() throws Exception {
		DigiMag app = Library.start();
		DMLibrary library = Library.open(app);
		assertNull("the subscription-only issue needs the account", Library.issue(library, 4));
		assertFalse(accountTabEnabled(app));
		WebView store = ((DMHTMLStore) app.getActivityManager().getActivity("3")).webView;
		// Blanking the store first makes the last loaded URL below prove that signing in reloaded
		// the store.
		store.loadUrl("about:blank");

		// The account is saved here, as the preference checks at the end of this test show.
		Dialog login = Library.signIn(library, "reader@example.com", "secret", true);
		assertFalse(login.isShowing());
		assertTrue(accountTabEnabled(app));
		assertEquals("the store is refreshed", "http://localhost:8089/store/index.html", shadowOf(store).getLastLoadedUrl());
		// The subscription's issues arrive on the app's own threads, so the test waits rather than
		// asserting at once.
		AppHost.idleUntil("the subscription's issues show", () -> Library.issue(library, 4) != null);
		assertEquals(app.getString(R.string.sign_out), library.signInButton.getText().toString());
		String password = remembered().getString("subscription_password", "");
		// The password is not stored as typed; it decrypts with the kiosk's shared key back to the
		// typed text.
		assertNotEquals("secret", password);
		assertEquals("secret", AesCipher.decrypt(DigiMagKioskSettings.DigiMagKioskLibrary_SecretKey, password));
		assertEquals("reader@example.com", remembered().getString("subscription_email", ""));
	}

	@Test
	public void signOutFromTheLibrary() throws Exception {
		DigiMag app = Library.start();
		DMLibrary library = Library.open(app);
		Library.signIn(library, "reader@example.com", "secret", true);
		AppHost.idleUntil("signed in", () -> Library.issue(library, 4) != null);

		// While signed in, the same button signs out.
		library.signInButton.performClick();
		assertEquals(app.getString(R.string.logged_out), ShadowToast.getTextOfLatestToast());
		assertFalse(accountTabEnabled(app));
		AppHost.idleUntil("the subscription's issues are gone", () -> Library.issue(library, 4) == null);
		assertEquals(app.getString(R.string.sign_in), library.signInButton.getText().toString());
	}

	@Test
	public void signOutForgetsOnlyThePassword() throws Exception {
		DigiMag first = Library.start();
		DMLibrary library = Library.open(first);
		Library.signIn(library, "reader@example.com", "secret", true);
		AppHost.idleUntil("signed in", () -> Library.issue(library, 4) != null);
		library.signInButton.performClick();

		// Resetting the singletons but not the preferences makes the second start look like a new
		// process for the same user.
		AppHost.reset();
		DigiMag app = Library.start();
		// Gives a remembered sign-in time to happen, so the assertion below shows it really did
		// not.
		AppHost.idle(500);
		assertFalse("no sign-in at the next start", MainFrame.getInstance().getUserSettings().isLoggedOn());
		DMLibrary next = Library.open(app);
		assertEquals(app.getString(R.string.sign_in), next.signInButton.getText().toString());
		next.signInButton.performClick();
		// The login dialog keeps the email and the remember choice after sign-out, but the
		// password field is empty.
		Dialog login = ShadowDialog.getLatestDialog();
		assertEquals("reader@example.com", ((TextView) login.findViewById(R.id.username)).getText().toString());
		assertEquals("", ((TextView) login.findViewById(R.id.password)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.remember)).isChecked());
	}

	@Test
	public void rememberedAccountSignsInAtStart() throws Exception {
		// Saved before the start so the app finds a remembered account at launch and signs in
		// without the dialog.
		UserSettings account = new UserSettings();
		account.setUsername("reader@example.com");
		account.setPassword("secret");
		account.save(RuntimeEnvironment.getApplication());

		DigiMag app = Library.start();
		AppHost.idleUntil("logged on by itself", () -> MainFrame.getInstance().getUserSettings().isLoggedOn());
		DMLibrary library = Library.open(app);
		assertEquals(app.getString(R.string.sign_out), library.signInButton.getText().toString());
		AppHost.idleUntil("the subscription's issues show", () -> Library.issue(library, 4) != null);
	}

	@Test
	public void accountTabShowsTheAccountPage() throws Exception {
		DigiMag app = Library.start();
		Library.signIn(Library.open(app), "reader@example.com", "secret", false);
		app.findViewById(R.id.myaccountImageView).performClick();
		DMMyAccount account = (DMMyAccount) app.getActivityManager().getActivity("6");
		WebView page = (WebView) account.findViewById(R.id.webview);
		AppHost.idleUntil("the account page loads", () -> page.getUrl() != null);
		assertEquals("http://localhost:8089/pages/my-account.html", page.getUrl());
	}

	@Test
	public void accountTabWithoutTheServerShowsTheError() throws Exception {
		DigiMag app = Library.start();
		Library.signIn(Library.open(app), "reader@example.com", "secret", false);
		// Stopping the server makes the account tab's request fail; the finally restarts it even
		// if an assertion fails.
		ContentServer.stop();
		try {
			app.findViewById(R.id.myaccountImageView).performClick();
			// The progress dialog shows first, so the wait ends only when another alert has
			// replaced it.
			AppHost.idleUntil("the error shows", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
			// This is the text ErrorDialog gives to code 1007.
			assertEquals(app.getString(R.string.error_not_get_data),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			ContentServer.start();
		}
	}
}
