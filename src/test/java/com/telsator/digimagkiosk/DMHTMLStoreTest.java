/*
 * Robolectric tests for the HTML store tab. They drive the page's calls through StorePage and
 * check the JSON answers the app sends back. Setup installs the billing stub, starts DigiMag and
 * waits for the market connection before each test runs. The tests cover the opening URL and the
 * configuration, issue, settings and login answers. They also cover the error answers once the
 * content server stops, the effect of log-in and log-off on the account tab, the navigation calls,
 * offline handling, and the settings sent again after rotation.
 */
package com.telsator.digimagkiosk;

import static com.telsator.digimagkiosk.StorePage.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.alralor.si.AppHost;
import com.alralor.si.DigiMag;
import com.telsator.digimagsolution.R;
import com.telsator.mainframe.MainFrame;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cds.ContentServer;
import market.MarketBillingService;

@RunWith(RobolectricTestRunner.class)
public class DMHTMLStoreTest {

	/**
	 * This is the store page on the local stub server; the tab opens here and loads it again when
	 * the connection returns.
	 */
	private static final String HOME = "http://localhost:8089/store/index.html";

	private DigiMag digiMag;
	private StorePage page;

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
		// The billing stub is installed before AppHost.start, so it is in place when the store
		// connects.
		MarketBillingService.install();
		digiMag = AppHost.start(null);
		page = new StorePage(digiMag);
		// No test begins until the store's marketConnected flag turns true.
		AppHost.idleUntil("the market is connected", () -> page.store.marketConnected);
	}

	@Test
	public void storeTabOpensOnTheStorePage() {
		// The store activity is registered under id 3, the id StorePage reads the store from.
		assertEquals("3", digiMag.getActivityManager().getCurrentId());
		assertEquals(HOME, page.url());
	}

	@Test
	public void pageCallsAnswerWithTheJsonTheCodeBuilds() throws Exception {
		JSONObject configuration = page.call("configuration/get").getJSONObject("result");
		assertEquals("http://localhost:8089/pages/my-account.html", configuration.getJSONObject("subscriptionUrls").getString("myAccount"));
		assertEquals("No", configuration.getJSONObject("config").getString("developmentDevice"));
		// newest first
		assertEquals("[5,3,2,1]", ids(page.call("issues/get").getJSONObject("result").getJSONArray("issues")));
		assertTrue(page.call("settings/get").getJSONObject("result").getJSONObject("settings").getBoolean("enable_filter"));
		// In a freshly reset host nobody is logged on, so loggedOn is false.
		assertFalse(page.call("store/isloggedon").getJSONObject("result").getBoolean("loggedOn"));
		assertEquals("online", page.call("store/hasconnection").getJSONObject("result").getString("state"));
	}

	@Test
	public void logInAnswersTheSubscriptionAndEnablesTheAccountTab() throws Exception {
		// the page has listed the issues when the user logs in; it encodes the user name
		page.call("issues/get");
		// The answer for this user lists only issue 3 among the subscription issues.
		JSONObject result = page.call("subscriptions/get/reader%40example.com/secret/true").getJSONObject("result");
		assertEquals("[3]", ids(result.getJSONArray("subscriptionIssues")));
		// A successful log-in enables the My Account tab image.
		assertTrue(digiMag.findViewById(R.id.myaccountImageView).isEnabled());
		assertTrue(page.store.accountStore.isRemembered(digiMag));
		// the password goes neither to the page nor to the log
		JSONObject state = page.call("store/isloggedon").getJSONObject("result");
		assertTrue(state.getBoolean("loggedOn"));
		// The whole state JSON is checked as a string, so the password cannot sit in any field.
		assertFalse(state.toString().contains("secret"));
		// Every message Robolectric captured in the log is scanned as well.
		assertFalse(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains("secret")));
	}

	@Test
	public void callsThatFailAnswerTheError() throws Exception {
		ContentServer.stop();
		// Once the server is stopped, both calls answer with an error object carrying code 1007
		// instead of a result.
		assertEquals(1007, page.call("configuration/get").getJSONObject("error").getInt("code"));
		assertEquals(1007, page.call("issues/get").getJSONObject("error").getInt("code"));
	}

	@Test
	public void wrongPasswordAnswersTheErrorAndForgetsTheAccount() throws Exception {
		page.call("subscriptions/get/reader%40example.com/secret/true");
		JSONObject answer = page.call("subscriptions/get/reader%40example.com/wrong/true");
		// A failed log-in after a good one answers code 4011, empties the stored user name and
		// drops the remembered account.
		assertEquals(4011, answer.getJSONObject("error").getInt("code"));
		assertEquals("", page.store.accountStore.getUsername());
		assertFalse(page.store.accountStore.isRemembered(digiMag));
	}

	@Test
	public void logOffSignsOut() throws Exception {
		page.call("subscriptions/get/reader%40example.com/secret/true");
		// store/logoff answers with the literal null, which call turns into a Java null.
		assertNull(page.call("store/logoff"));
		assertFalse(digiMag.findViewById(R.id.myaccountImageView).isEnabled());
		assertTrue(ShadowToast.showedToast("You are signed out."));
	}

	@Test
	public void backGoesToTheReaderLibraryToTheLibraryAndOtherCallsAreIgnored() throws Exception {
		AppHost.installIssue(1, "basic");
		digiMag.openIssueById(1);
		digiMag.selectTab(MainFrame.TAB_STORE);
		page.send("store/back");
		// send does not wait for an answer; the effect of back is checked through the current
		// activity id.
		assertEquals(String.valueOf(MainFrame.READER), digiMag.getActivityManager().getCurrentId());

		// library/goto answers null and switches to activity 4, the library.
		assertNull(page.call("library/goto"));
		assertEquals("4", digiMag.getActivityManager().getCurrentId());

		String before = page.url();
		// shop/open is one of the ignored calls: after 300 ms of idling, the last loaded URL is
		// unchanged.
		page.send("shop/open");
		AppHost.idle(300);
		assertEquals(before, page.url());
	}

	@Test
	public void offlineStateShownAndPageReloadedWhenTheConnectionIsBack() throws Exception {
		ConnectivityManager connectivity = digiMag.getSystemService(ConnectivityManager.class);
		NetworkInfo wifi = connectivity.getActiveNetworkInfo();
		// Clearing the active network and broadcasting the change makes the store load an offline
		// page through loadDataWithBaseURL instead of a URL.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		digiMag.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.idle(100);
		assertTrue(shadowOf(page.web).getLastLoadDataWithBaseURL().data.contains("There is no internet connection."));
		assertEquals("offline", page.call("store/hasconnection").getJSONObject("result").getString("state"));

		// Restoring the saved Wi-Fi info and broadcasting again makes the store load HOME.
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		digiMag.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.idle(100);
		assertEquals(HOME, page.url());
	}

	@Test
	public void rotationSendsTheSettingsAgain() throws Exception {
		View frame = digiMag.findViewById(R.id.mainframe);
		// Measuring the frame at 800 wide by 480 high makes it landscape. The store then pushes a
		// settingsChanged answer without being asked; answer waits for it by that id and finds
		// orientation 90.
		frame.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		assertEquals(90, page.answer("settingsChanged").getJSONObject("result").getJSONObject("settings").getInt("orientation"));
	}
}
