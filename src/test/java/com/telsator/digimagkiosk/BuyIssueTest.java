/*
 * Robolectric tests of buying issues from the store web page against a simulated market billing
 * service and the content server. They cover issues needing a newer app, free, subscriber and paid
 * issues, purchases and refunds the market reports, purchase messages the app never requested, a
 * missing market and an unreachable server. Each test resets the singletons, optionally installs
 * the market, starts the app and clears the server's recorded transactions. Results are read back
 * as the app's stored issue state, toasts, logs, files and dialogs.
 */
package com.telsator.digimagkiosk;

import static com.telsator.digimagkiosk.StorePage.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.alralor.si.AppHost;
import com.alralor.si.DigiMag;
import com.telsator.billing.google.MarketBilling;
import com.telsator.digimagkiosk.communication.CdsConnector;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.digimagsolution.R;
import com.telsator.mainframe.MainFrame;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cds.ContentServer;
import market.MarketBillingService;

@RunWith(RobolectricTestRunner.class)
public class BuyIssueTest {

	/**
	 * Stays null when a test starts without the market.
	 */
	private MarketBillingService market;
	private StorePage page;

	@Before
	public void setUp() {
		AppHost.reset();
	}

	/**
	 * The market is installed before the app starts so the app can connect at launch. The wait is
	 * skipped when there is no market.
	 */
	private void start(boolean withMarket) throws Exception {
		market = withMarket ? MarketBillingService.install() : null;
		page = new StorePage(AppHost.start(null));
		AppHost.idleUntil("the market answers", () -> page.store.marketConnected || !withMarket);
		// Transactions from the app's startup are cleared, so the assertions see only what the
		// test itself causes.
		ContentServer.start().transactions.clear();
	}

	/** The issue's state as the app keeps it. */
	private String state(int id) {
		// An issue the app does not know counts as not purchased, the same string the app keeps
		// for unbought issues.
		Issue issue = page.store.kioskFacade.getIssue(id);
		return issue == null ? "notPurchased" : issue.getIssueState();
	}

	/** Installs the issue as a download would. */
	private String installed(int id) throws Exception {
		String folder = AppHost.installIssue(id, "basic");
		Issue[] loaded = new Issue[1];
		page.store.kioskFacade.loadIssues(false, true, (issues, e) -> loaded[0] = KioskFacade.findIssueById(id, issues));
		AppHost.idleUntil("the issues are loaded", () -> loaded[0] != null);
		page.store.kioskFacade.purchaseIssues(Collections.singletonList(loaded[0]));
		loaded[0].setIssueState("installed");
		page.store.kioskFacade.getIssueStore().saveIssue(loaded[0]);
		return folder;
	}

	/**
	 * Matches the store's log tag against an exact message, used to see the market's answer.
	 */
	private static boolean logged(String message) {
		return ShadowLog.getLogsForTag("DMHTMLStore").stream().anyMatch(item -> item.msg.equals(message));
	}

	private static String errorShown() {
		// The progress dialog appears first, so the wait skips it and returns the message of the
		// next alert.
		AppHost.idleUntil("an error is shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void issueNeedingANewerAppIsNotBought() throws Exception {
		start(true);
		// Issue 5 needs a newer app, so the store refuses it with an error and leaves it unbought.
		page.send("issues/get/5");
		assertEquals("This issue needs a newer version of the app.", errorShown());
		assertEquals("notPurchased", state(5));
	}

	@Test
	public void freeIssueIsMarkedPurchasedAndDownloaded() throws Exception {
		start(true);
		page.send("issues/get/1");
		AppHost.idleUntil("issue 1 is installed", () -> state(1).equals("installed"));
		// The issue's XML in its directory proves the download really ran, beyond the state
		// change.
		assertTrue(new File(CdsConnector.getIssueDirectory(1), "magazine.xml").isFile());
	}

	@Test
	public void installedIssueIsOpened() throws Exception {
		start(true);
		installed(1);
		page.send("issues/get/1");
		AppHost.idleUntil("the reader shows it", () -> String.valueOf(MainFrame.READER).equals(page.store.mainFrame.getActivityManager().getCurrentId()));
	}

	@Test
	public void subscribersIssueIsMarkedPurchasedAndDownloaded() throws Exception {
		start(true);
		// Signs in through the page with a URL-encoded email and password, which makes issue 3
		// free for this subscriber.
		page.call("subscriptions/get/reader%40example.com/secret/false");
		page.send("issues/get/3");
		AppHost.idleUntil("issue 3 is installed", () -> state(3).equals("installed"));
	}

	@Test
	public void paidIssueAsksTheMarketWhichAnswersUnpaid() throws Exception {
		start(true);
		page.send("issues/get/2");
		// The market answers that the user canceled; the extra idle lets any late state change or
		// transaction show up before the checks.
		AppHost.idleUntil("the market answers", () -> logged("User canceled the purchase of item 'com.alralor.si.issue2'."));
		AppHost.idle(300);
		assertEquals("notPurchased", state(2));
		assertTrue(ContentServer.start().transactions.isEmpty());
	}

	@Test
	public void issueWhoseDownloadWasRefusedIsStillForSale() throws Exception {
		MarketBillingService.install();
		// Starting with the download-and-open intent for issue 2, which is not bought, makes the
		// server refuse the file. The rest checks that the refusal did not mark the issue
		// purchased and that it can still be bought.
		DigiMag digiMag = AppHost.start(new Intent(MainFrame.INTENT_ACTION_DOWNLOAD_OPEN_ISSUE_BY_ID).putExtra(MainFrame.INTENT_EXTRA_ISSUEID, 2));
		assertEquals("The issue file is not available.", errorShown());
		digiMag.findViewById(R.id.storeImageView).performClick();
		page = new StorePage(digiMag);
		assertEquals("notPurchased", state(2));
		AppHost.idleUntil("the market answers", () -> page.store.marketConnected);
		page.send("issues/get/2");
		AppHost.idleUntil("the market answers", () -> logged("User canceled the purchase of item 'com.alralor.si.issue2'."));
	}

	@Test
	public void purchaseReportedByTheMarketIsVerifiedAndDownloaded() throws Exception {
		start(true);
		// The market reports the purchase on its own. The app verifies it with the server, which
		// records one transaction holding the product, and then downloads the issue.
		market.reportPurchase("com.alralor.si.issue2");
		AppHost.idleUntil("issue 2 is installed", () -> state(2).equals("installed"));
		assertTrue(ShadowToast.showedToast("Summer Issue has been purchased."));
		assertEquals("[com.alralor.si.issue2]", ContentServer.start().transactions.values().iterator().next().toString());
	}

	@Test
	public void purchaseTheServerDoesNotVerifyIsNotCompleted() throws Exception {
		start(true);
		// the free issue is no product the server sells
		market.reportPurchase("com.alralor.si.issue1");
		AppHost.idleUntil("the verification fails", () -> ShadowToast.showedToast("The purchase could not be verified."));
		assertEquals("notPurchased", state(1));
	}

	@Test
	public void purchaseInformationNotAskedForIsIgnored() throws Exception {
		start(true);
		// A purchase change broadcast sent directly, not in answer to any request by the app, with
		// a signature that is not the market's. Neither the server nor the issue state may change.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MarketBilling.PURCHASE_STATE_CHANGED)
				.putExtra("inapp_signed_data", "{\"nonce\":1,\"orders\":[{\"orderId\":\"x\",\"productId\":\"com.alralor.si.issue2\","
						+ "\"purchaseState\":0,\"purchaseTime\":1}]}")
				.putExtra("inapp_signature", "forged"));
		AppHost.idle(500);
		assertTrue(ContentServer.start().transactions.isEmpty());
		assertEquals("notPurchased", state(2));
	}

	@Test
	public void refundRemovesTheIssue() throws Exception {
		start(true);
		String folder = installed(2);
		// A refund deletes the installed folder and returns the issue to not purchased.
		market.reportRefund("com.alralor.si.issue2");
		AppHost.idleUntil("the content is removed", () -> !new File(folder).exists());
		assertTrue(ShadowToast.showedToast("Summer Issue has been refunded."));
		assertEquals("notPurchased", state(2));
	}

	@Test
	public void restoringTransactionsIsToldAtTheFirstStartOnly() throws Exception {
		start(true);
		// The second start keeps the preferences, so the restoring toast must not show again; the
		// toast record is cleared in between so the second check sees only new toasts.
		assertTrue(ShadowToast.showedToast("Restoring your purchases…"));
		ShadowToast.reset();
		AppHost.reset();
		start(true);
		assertFalse(ShadowToast.showedToast("Restoring your purchases…"));
	}

	@Test
	public void unavailableMarketIsToldAndNothingIsOffered() throws Exception {
		// Without the market nothing can be sold, and the page's issue list is empty.
		start(false);
		AppHost.idleUntil("the user is told", () -> ShadowToast.showedToast("Android Market is not available."));
		assertEquals("[]", ids(page.call("issues/get").getJSONObject("result").getJSONArray("issues")));
	}

	@Test
	public void serverUnreachableWhenAskedIsShown() throws Exception {
		start(true);
		// The first call loads the issues while the server is up. Only the later purchase request
		// meets the stopped server, which the next test's start brings back.
		page.call("issues/get");
		ContentServer.stop();
		page.send("issues/get/1");
		assertEquals("Could not get the data. Please try again later.", errorShown());
		assertEquals("notPurchased", state(1));
	}
}
