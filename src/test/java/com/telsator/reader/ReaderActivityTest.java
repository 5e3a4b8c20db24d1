/*
 * Opens the basic issue in DigiMag through the external-issue intent and drives the reader with
 * swipes, taps and toolbar clicks through Screen. It checks article and page positions, history,
 * hotzones, page scaling, rotation and the handling of magazine.xml. open stores the reader's
 * IssueNavigator in issue, which assertAt reads. shownContent checks that the page on screen has
 * its bitmap loaded and returns its layout size.
 */
package com.telsator.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.alralor.si.AppHost;
import com.alralor.si.DigiMag;
import com.alralor.si.Screen;
import com.telsator.digimagsolution.R;
import com.telsator.mainframe.MainFrame;
import com.telsator.reader.gui.ViewHolder;
import com.telsator.reader.issue.ImagePage;
import com.telsator.reader.issue.IssueNavigator;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

/**
 * The reader in a started DigiMag, which opens the basic issue (Cover 2 pages,
 * Contents "TOC" 2 pages, Help 1 page) on a 1024x600 landscape screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w683dp-h400dp-land-hdpi")
public class ReaderActivityTest {

	private DigiMag digiMag;
	private IssueNavigator issue;

	@Before
	public void setUp() {
		AppHost.reset();
	}

	/** Starts DigiMag with the OPEN_EXTERNAL_ISSUE intent for an installed issue folder. */
	private void open(String path) throws Exception {
		Intent intent = new Intent(MainFrame.INTENT_ACTION_OPEN_EXTERNAL_ISSUE);
		intent.putExtra(MainFrame.INTENT_EXTRA_ISSUEPATH, path);
		intent.putExtra(MainFrame.INTENT_EXTRA_ISSUEID, 7);
		digiMag = AppHost.start(intent);
		settle();
		// Read after settling, so it is the navigator of the issue just opened; tests that open
		// another issue read it again.
		issue = ReaderActivity.getInstance().getIssue();
	}

	private void open() throws Exception {
		open(AppHost.installIssue(7, "basic"));
	}

	private void settle() {
		Screen.settle(digiMag);
	}

	private void swipe(float x0, float y0, float x1, float y1) {
		Screen.swipe(digiMag, x0, y0, x1, y1);
	}

	private void tap(float x, float y) {
		Screen.tap(digiMag, x, y);
	}

	private void click(int id) {
		Screen.click(digiMag, id);
	}

	private void assertAt(int article, int page) {
		assertEquals("article", article, issue.getArticleIndex());
		assertEquals("page", page, issue.getPageOffset());
	}

	/** The page view on screen; in vertical navigation it sits in the article's nested holder. */
	private View shownPage() {
		View view = ((ViewHolder) ReaderActivity.getInstance().getReaderContainer().findViewById(R.id.pageHolder)).getCurrentView();
		return view instanceof ViewHolder ? ((ViewHolder) view).getCurrentView() : view;
	}

	private ViewGroup.LayoutParams shownContent() {
		View content = ImagePage.getContentLayer((ViewGroup) shownPage());
		// A BitmapDrawable background means the page image has been loaded, not only laid out.
		assertTrue(content.getBackground() instanceof BitmapDrawable);
		return content.getLayoutParams();
	}

	@Test
	public void externalIntentOpensTheIssueAtItsCover() throws Exception {
		open();
		ViewGroup content = (ViewGroup) digiMag.findViewById(R.id.content);
		assertSame(ReaderActivity.getInstance().getWindow().getDecorView(), content.getChildAt(0));
		assertAt(0, 0);
		ViewGroup.LayoutParams page = shownContent();
		assertEquals(1024, page.width);
		assertEquals(600, page.height);
	}

	@Test
	public void pageImagesAreClosedOnceRead() throws Exception {
		open();
		// Counts the process's open file descriptors through /proc, which exists on Linux hosts.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 40; i++) {
			ReaderUtils.loadScaledBitmap("pages/a1p1.png", 0.5f, 0.5f);
		}
		// Forty loads may add fewer than 20 descriptors, so each load cannot be leaving its file
		// open.
		assertTrue(new File("/proc/self/fd").list().length < open + 20);
	}

	@Test
	public void openIssueByIdReplacesTheOpenIssue() throws Exception {
		AppHost.installIssue(8, "basic");
		open();
		click(R.id.contentsImageView);
		swipe(500, 500, 500, 100);
		MainFrame.getInstance().openIssueById(8);
		settle();
		issue = ReaderActivity.getInstance().getIssue();
		// The path of issue 8 replaces that of issue 7, and the position restarts at the cover
		// although the old issue was at a later page.
		assertTrue(ReaderActivity.getInstance().getIssuePath().endsWith("/files/8/"));
		assertAt(0, 0);
		shownContent();
		// the history starts with the new issue
		swipe(900, 300, 200, 300);
		click(R.id.backButton);
		assertAt(0, 0);
		// Back returns from article 1 to 0,0 and is then disabled, so no history entry of issue 7
		// is left.
		assertFalse(digiMag.findViewById(R.id.backButton).isEnabled());
	}

	@Test
	public void swipesChangeArticleSidewaysAndPageUpward() throws Exception {
		open();
		// A right-to-left swipe goes to the next article and an upward swipe to the next page
		// within it; the reverse swipes undo each step.
		swipe(900, 300, 200, 300);
		assertAt(1, 0);
		swipe(500, 500, 500, 100);
		assertAt(1, 1);
		swipe(500, 100, 500, 500);
		assertAt(1, 0);
		swipe(200, 300, 900, 300);
		assertAt(0, 0);
	}

	@Test
	public void horizontalNavigationPagesThroughAllPagesInARow() throws Exception {
		AppHost.setting("Navigation.Horizontal page navigation", true);
		open();
		swipe(900, 300, 200, 300);
		assertAt(0, 1);
		swipe(900, 300, 200, 300);
		assertAt(1, 0);
		// A tap at the right edge, x 1010 of 1024, goes forward one page. Two taps at the left
		// edge go back from 1,1 through 1,0 to 0,1.
		tap(1010, 300);
		assertAt(1, 1);
		tap(10, 300);
		tap(10, 300);
		assertAt(0, 1);
	}

	@Test
	public void hotzonesToggleToolbarsAndTurnArticles() throws Exception {
		open();
		View tabBar = digiMag.findViewById(R.id.tabbarWrapper);
		// A tap near the top centre hides both bars, one near the bottom shows them, and one in
		// the middle toggles them again. Taps at the side edges turn articles.
		tap(512, 40);
		assertEquals(View.INVISIBLE, tabBar.getVisibility());
		assertEquals(View.INVISIBLE, digiMag.findViewById(R.id.topbar).getVisibility());
		tap(512, 560);
		assertEquals(View.VISIBLE, tabBar.getVisibility());
		tap(512, 300);
		assertEquals(View.INVISIBLE, tabBar.getVisibility());
		tap(1010, 300);
		assertAt(1, 0);
		tap(10, 300);
		assertAt(0, 0);
	}

	@Test
	public void topBarButtonsWalkTheHistory() throws Exception {
		open();
		swipe(900, 300, 200, 300);
		swipe(500, 500, 500, 100);
		assertAt(1, 1);
		click(R.id.backButton);
		assertAt(1, 0);
		click(R.id.backButton);
		assertAt(0, 0);
		assertFalse(digiMag.findViewById(R.id.backButton).isEnabled());
		click(R.id.forwardButton);
		assertAt(1, 0);
	}

	@Test
	public void coverTocAndHelpButtonsGoToTheirArticles() throws Exception {
		open();
		click(R.id.storeImageView);
		click(R.id.contentsImageView);
		assertAt(1, 0);
		shownContent();
		click(R.id.helpImageView);
		assertAt(2, 0);
		click(R.id.coverImageView);
		assertAt(0, 0);
	}

	@Test
	public void helpButtonPassesAnArticleWithoutAnIntent() throws Exception {
		String path = AppHost.installIssue(7, "basic");
		File xml = new File(path, "magazine.xml");
		// Removes the TOC intent element from magazine.xml; the help button must still reach
		// article 2.
		Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath()), "UTF-8").replace("<intent>TOC</intent>", "").getBytes("UTF-8"));
		open(path);
		click(R.id.helpImageView);
		assertAt(2, 0);
	}

	@Test
	public void pagingWithoutAWorkingLoaderQueuesEachPageOnce() throws Exception {
		AppHost.setting("Navigation.Horizontal page navigation", true);
		open();
		// as after a reset, while the loader still polls the replaced queue
		((ViewHolder) ReaderActivity.getInstance().getReaderContainer().findViewById(R.id.pageHolder)).stopLoading();
		// Two rounds of two forward and two back swipes, with loading stopped, must still end at
		// the cover with its image shown.
		for (int i = 0; i < 2; i++) {
			swipe(900, 300, 200, 300);
			swipe(900, 300, 200, 300);
			swipe(200, 300, 900, 300);
			swipe(200, 300, 900, 300);
		}
		assertAt(0, 0);
		shownContent();
	}

	@Test
	public void rotationShowsThePagesOfTheNewOrientation() throws Exception {
		open();
		RuntimeEnvironment.setQualifiers("w400dp-h683dp-port-hdpi");
		((ShadowViewRootImpl) Shadow.extract(digiMag.getWindow().getDecorView().getViewRootImpl())).callDispatchResized();
		settle();
		// In portrait the cover counts one page, and its content is 600x1024, the landscape
		// 1024x600 size turned round.
		assertEquals(1, issue.getCurrentArticle().getPageCount());
		ViewGroup.LayoutParams page = shownContent();
		assertEquals(600, page.width);
		assertEquals(1024, page.height);
		swipe(550, 500, 50, 500);
		assertAt(1, 0);
		assertNull(shownPage().getTag());
	}

	@Test
	@Config(qualifiers = "w800dp-h400dp-land-mdpi")
	public void fitModesScaleThePage() throws Exception {
		String[] modes = { "Fit width", "Fit screen", "Fit screen disproportionately" };
		// On this 800x400 screen the expected sizes match a page in the basic issue's 1024:600
		// proportion. Fit width gives 800 by 800*600/1024 = 468.75, cut to 468. Fit screen gives
		// 400*1024/600 = 682.7, cut to 682, by 400. The disproportionate fit fills 800 by 400.
		int[][] sizes = { { 800, 468 }, { 682, 400 }, { 800, 400 } };
		String path = AppHost.installIssue(7, "basic");
		for (int i = 0; i < modes.length; i++) {
			// Each mode needs a fresh AppHost, because the fit mode setting is given before the
			// start.
			AppHost.reset();
			AppHost.setting("Metrics.Fitting.Fit mode", modes[i]);
			open(path);
			ViewGroup.LayoutParams page = shownContent();
			assertEquals(modes[i], sizes[i][0], page.width);
			assertEquals(modes[i], sizes[i][1], page.height);
		}
	}

	@Test
	public void missingOrNewerMagazineXmlLeavesNoIssue() throws Exception {
		String path = AppHost.installIssue(7, "basic");
		File xml = new File(path, "magazine.xml");
		// Raising domversion from 1.0 to 2.0 gives a newer magazine.xml, and opening it leaves no
		// navigator.
		Files.writeString(xml.toPath(), Files.readString(xml.toPath()).replace("domversion=\"1.0\"", "domversion=\"2.0\""));
		open(path);
		assertNull(issue);
		assertFalse(MainFrame.getInstance().hasIssueOpen());
		// Issue 9 was never installed, so opening it by id also leaves no issue.
		MainFrame.getInstance().openIssueById(9);
		settle();
		assertNull(ReaderActivity.getInstance().getIssue());
	}
}
