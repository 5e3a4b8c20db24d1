/*
 * Starts DigiMag through AppHost in various ways and checks how MainFrame responds. It covers the
 * toolbar and starting tab, reopening the last issue from shared preferences, tab switching and
 * the back and menu keys, and popups for the feed, custom and device-warning pages. It also covers
 * the orientation lock and how rotation and network changes reach the store and library tabs. Tabs
 * are looked up by their numeric id turned into a string, the store being "3" and the library "4",
 * and each test resets AppHost first.
 */
package com.telsator.mainframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alralor.si.AppHost;
import com.alralor.si.DigiMag;
import com.alralor.si.Screen;
import com.telsator.digimagsolution.R;
import com.telsator.reader.ReaderActivity;

import java.io.File;
import java.security.InvalidParameterException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * MainFrame in a started DigiMag, on the screen the settings ask for (600x1024 portrait,
 * 240 dpi).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h683dp-port-hdpi")
public class MainFrameTest {

	private DigiMag digiMag;

	@Before
	public void setUp() {
		AppHost.reset();
	}

	private Activity tab(int tab) {
		// The activity manager keys tabs by string, so the MainFrame tab constant is turned into
		// its decimal form.
		return digiMag.getActivityManager().getActivity(Integer.toString(tab));
	}

	private String currentTab() {
		return digiMag.getActivityManager().getCurrentId();
	}

	private void click(int id) {
		Screen.click(digiMag, id);
	}

	private void key(int code) {
		// A down event and an up event make one key press; the idle afterwards lets the resulting
		// work run before the test checks.
		digiMag.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		digiMag.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		AppHost.idle(100);
	}

	private String popupUrl() {
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		// Asserts the popup is showing first, so a URL is never taken from a closed dialog.
		return shadowOf((WebView) popup.findViewById(R.id.adwebview)).getLastLoadedUrl();
	}

	private void openIssue() throws Exception {
		Intent intent = new Intent(MainFrame.INTENT_ACTION_OPEN_EXTERNAL_ISSUE);
		// Issue 7 is installed from the basic content, and both its path and its id are passed,
		// since the external-issue intent needs both extras as the last test shows.
		intent.putExtra(MainFrame.INTENT_EXTRA_ISSUEPATH, AppHost.installIssue(7, "basic"));
		intent.putExtra(MainFrame.INTENT_EXTRA_ISSUEID, 7);
		digiMag = AppHost.start(intent);
	}

	private void lastIssue(String path, int article, int page) {
		// Writes the position MainFrame reads on a start without an intent, committing at once so
		// it is stored before the start.
		RuntimeEnvironment.getApplication().getSharedPreferences(MainFrame.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit()
				.putString(MainFrame.PREFERENCE_SETTING_LAST_ISSUE_PATH, path)
				.putInt(MainFrame.PREFERENCE_SETTING_LAST_ARTICLE_INDEX, article)
				.putInt(MainFrame.PREFERENCE_SETTING_LAST_PAGE_INDEX, page).commit();
	}

	@Test
	public void firstStartShowsTheToolbarItemsAndTheStore() throws Exception {
		digiMag = AppHost.start(null);
		ViewGroup tabBar = (ViewGroup) digiMag.findViewById(R.id.tabbar);
		int[] items = { R.id.coverImageView, R.id.contentsImageView, R.id.helpImageView, R.id.pageviewerImageView,
				R.id.storeImageView, R.id.LibraryImageView, R.id.myaccountImageView };
		assertEquals(items.length, tabBar.getChildCount());
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], tabBar.getChildAt(i).getId());
			// Every item must end within the bar's width, so none is cut off on this screen.
			assertTrue(tabBar.getChildAt(i).getRight() <= tabBar.getWidth());
		}
		assertEquals(View.GONE, digiMag.findViewById(R.id.topbar).getVisibility());
		assertEquals("3", currentTab());
		assertTrue(digiMag.findViewById(R.id.storeImageView).isSelected());
		assertFalse(digiMag.findViewById(R.id.coverImageView).isEnabled());
		// No dialog appears, so this screen does not trigger the device warning that
		// anotherScreenShowsTheDeviceWarning sees on a different one.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void laterStartReopensTheLastIssueWhereItWasLeft() throws Exception {
		openIssue();
		click(R.id.contentsImageView);
		// The test relies on stopping the activity to store the reading position at the contents
		// article before the restart.
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(digiMag);
		AppHost.reset();
		digiMag = AppHost.start(null);
		Screen.settle(digiMag);
		assertEquals(Integer.toString(MainFrame.READER), currentTab());
		assertEquals(1, ReaderActivity.getInstance().getIssue().getArticleIndex());
	}

	@Test
	@Config(qualifiers = "w683dp-h400dp-land-hdpi")
	public void lastIssueReopensOnlyWhileItIsThereAtAClampedPage() throws Exception {
		String path = AppHost.installIssue(7, "basic");
		// Each row is stored article, stored page, expected article, expected page. Row 1,1 opens
		// where it was left, page 5 of article 1 gives page 0, and articles 7 and -1 both fall
		// back to 0,0.
		int[][] stored = { { 1, 1, 1, 1 }, { 1, 5, 1, 0 }, { 7, 1, 0, 0 }, { -1, 1, 0, 0 } };
		for (int[] s : stored) {
			AppHost.reset();
			lastIssue(path, s[0], s[1]);
			digiMag = AppHost.start(null);
			Screen.settle(digiMag);
			assertEquals(s[2], ReaderActivity.getInstance().getIssue().getArticleIndex());
			assertEquals(s[3], ReaderActivity.getInstance().getIssue().getPageOffset());
		}
		// Without magazine.xml the stored path no longer holds an issue, so the start stays on the
		// store tab.
		new File(path, "magazine.xml").delete();
		AppHost.reset();
		digiMag = AppHost.start(null);
		assertEquals("3", currentTab());
	}

	@Test
	public void tabButtonsSwitchTabsAndTheBackKeyReturns() throws Exception {
		digiMag = AppHost.start(null);
		Activity store = tab(MainFrame.TAB_STORE);
		click(R.id.LibraryImageView);
		assertEquals("4", currentTab());
		click(R.id.storeImageView);
		assertSame(store, tab(MainFrame.TAB_STORE));
		// Back walks the tab history, first to the library and then to the store; only a back on
		// the first tab finishes the activity.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("4", currentTab());
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("3", currentTab());
		assertFalse(digiMag.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(digiMag.isFinishing());
	}

	@Test
	public void menuKeyTogglesTheToolbarsInTheReader() throws Exception {
		openIssue();
		View tabBar = digiMag.findViewById(R.id.tabbarWrapper);
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(View.INVISIBLE, tabBar.getVisibility());
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, tabBar.getVisibility());
		assertEquals(View.VISIBLE, digiMag.findViewById(R.id.topbar).getVisibility());
	}

	@Test
	public void feedAndCustomButtonOpenTheirPagesInAPopup() throws Exception {
		// The Feed and Custom Button entries are what put those buttons on the toolbar.
		AppHost.setting("Navigation.ToolbarItems", new Object[] { "Buy", "Feed", "Custom Button" });
		digiMag = AppHost.start(null);
		click(R.id.newsfeedImageView);
		assertEquals("http://localhost:8089/pages/newsfeed.html", popupUrl());
		click(R.id.customImageView);
		assertEquals("http://localhost:8089/pages/custom.html", popupUrl());
	}

	@Test
	@Config(qualifiers = "w800dp-h400dp-land-mdpi")
	public void anotherScreenShowsTheDeviceWarning() throws Exception {
		digiMag = AppHost.start(null);
		// This 800x400 mdpi screen differs from the one the settings ask for, so the warning popup
		// appears. Without a configured URL it shows the bundled asset page; with one it shows
		// that URL.
		assertEquals("file:///android_asset/devicewarning/warning.html", popupUrl());
		AppHost.reset();
		AppHost.setting("Metrics.Device metrics warning URL", "http://localhost:8089/pages/warning.html");
		digiMag = AppHost.start(null);
		assertEquals("http://localhost:8089/pages/warning.html", popupUrl());
	}

	@Test
	public void orientationLockFixesTheOrientation() throws Exception {
		AppHost.setting("Navigation.Orientation lock", "Landscape");
		openIssue();
		// The lock holds landscape although the test screen is portrait, and the cover then counts
		// two pages, as it does in landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, digiMag.getRequestedOrientation());
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, digiMag.getDisplayMode());
		assertEquals(2, ReaderActivity.getInstance().getIssue().getCurrentArticle().getPageCount());
	}

	@Test
	public void rotationReachesTheStore() throws Exception {
		digiMag = AppHost.start(null);
		WebView store = (WebView) tab(MainFrame.TAB_STORE).findViewById(R.id.store_content);
		// The test rotates the screen by changing the qualifiers and dispatching a resize. The
		// idle lets the change reach the store's web view, which then gets a settingsChanged
		// callback.
		RuntimeEnvironment.setQualifiers("w683dp-h400dp-land-hdpi");
		((ShadowViewRootImpl) Shadow.extract(digiMag.getWindow().getDecorView().getViewRootImpl())).callDispatchResized();
		AppHost.idle(200);
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, digiMag.getDisplayMode());
		assertTrue(shadowOf(store).getLastLoadedUrl().startsWith("javascript:storeCallback(\"settingsChanged\""));
	}

	@Test
	public void networkChangeReachesTheStoreAndTheLibrary() throws Exception {
		digiMag = AppHost.start(null);
		click(R.id.LibraryImageView);
		// Keeps the library adapter's issues object so the wait below can tell, by identity, when
		// the library has loaded a new one.
		Object issues = ReflectionHelpers.getField(ReflectionHelpers.getField(tab(MainFrame.TAB_LIBRARY), "adapter"), "issues");
		WebView store = (WebView) tab(MainFrame.TAB_STORE).findViewById(R.id.store_content);
		ConnectivityManager connectivity = (ConnectivityManager) digiMag.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network plus the connectivity broadcast stands for losing the connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		digiMag.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.idleUntil("the library reloads", () -> issues != ReflectionHelpers.getField(
				ReflectionHelpers.getField(tab(MainFrame.TAB_LIBRARY), "adapter"), "issues"));
		assertTrue(shadowOf(store).getLastLoadDataWithBaseURL().data.contains(digiMag.getString(R.string.error_no_internet_connection)));
	}

	@Test(expected = InvalidParameterException.class)
	public void externalIssueIntentWithoutExtrasFails() throws Exception {
		AppHost.start(new Intent(MainFrame.INTENT_ACTION_OPEN_EXTERNAL_ISSUE));
	}
}
