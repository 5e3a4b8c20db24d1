/*
 * Hosts the magazine reader inside its MainFrame parent activity. It loads an issue from the
 * magazine.xml under the path given by the launching intent, gives the parsed IssueNavigator the
 * page holder, and registers itself as the issue's selection, click and long-click listener. Taps,
 * history jumps and page-viewer toggles are then routed to the issue. A static instance, set in
 * onCreate, lets ReaderUtils resolve files against the current issue path. Back and forward
 * history live in paired stacks that onSelectionChanged, goBack and goForward keep in step, and
 * navigatingHistory stops a history jump from being recorded again.
 */
package com.telsator.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telsator.settings.AppSettings;
import com.telsator.digimagsolution.R;
import com.telsator.mainframe.MainFrame;
import com.telsator.reader.flipviewer.FlipViewer;
import com.telsator.reader.gui.ReaderView;
import com.telsator.reader.gui.ViewGestureCallback;
import com.telsator.reader.gui.ViewHolder;
import com.telsator.reader.issue.IssueNavigator;
import com.telsator.reader.issue.SelectionListener;
import com.telsator.reader.issue2.IssueParser;
import com.telsator.sharedlibrary.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Stack;

/**
 * The main activity for the reader.
 * 
 */
public class ReaderActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, SelectionListener, ViewGestureCallback {

	/**
	 * Set in onCreate and not cleared here; getInstance returns null until the first reader is
	 * created.
	 */
	private static ReaderActivity instance;

	// Issue.
	private String issuePath;
	/**
	 * Null when no issue is loaded or parsing failed; setDisplayMode, gotoArticle, onTap and the
	 * history methods use it without a null check.
	 */
	private IssueNavigator issue;

	private ReaderView readerView;

	// Toolbar.
	private MainFrame mainFrame;
	/**
	 * Package-visible, so code in this package can make onTap skip exactly one following tap.
	 */
	boolean ignoreTap;

	// Back/forward.
	private Stack<Integer> backArticles = new Stack<Integer>();
	/**
	 * Each back stack is pushed, popped and cleared together with its partner, and likewise the
	 * forward stacks, so equal depths in a pair form one article/page entry.
	 */
	private Stack<Integer> backPages = new Stack<Integer>();
	private Stack<Integer> forwardArticles = new Stack<Integer>();
	private Stack<Integer> forwardPages = new Stack<Integer>();
	/**
	 * True from a goBack or goForward jump until the next onSelectionChanged, so that change is
	 * not pushed as new history.
	 */
	private boolean navigatingHistory = false;

	// Page viewer.
	private boolean pageJumpPending = false;
	/**
	 * Created lazily by togglePageViewer and destroyed when a different issue is loaded.
	 */
	private PageViewer pageViewer;
	private FlipViewer flipViewer;
	/**
	 * Copied from MainFrame in onCreate and replaced by setDisplayMode.
	 */
	private int displayMode;
	/**
	 * While true, onTap consumes nothing and onClick leaves the toolbars alone.
	 */
	private boolean pageViewerShown = false;
	/**
	 * MainFrame display mode recorded when the page viewer opens, compared on close to detect a
	 * rotation.
	 */
	private int lastOrientation;

	// Navigation.
	private ActivityTouchListener touchListener;
	/**
	 * Hot-zone switches and sizes come from AppSettings in onCreate; a size is read only when its
	 * zone is enabled and otherwise stays 0.
	 */
	private boolean tapTopEnabled;
	private boolean tapBottomEnabled;
	private boolean tapSidesEnabled;
	private int topAreaHeight;
	private int bottomAreaHeight;
	private int leftAreaWidth;
	private int rightAreaWidth;
	/**
	 * Chooses whether side taps move by page (true) or by article (false), and changes when
	 * onSelectionChanged closes the flip viewer.
	 */
	private boolean horizontalNavigation;

	public static ReaderActivity getInstance() {
		return instance;
	}

	/**
	 * Reads issuePath from the current intent and, when a new issue is needed, releases the old
	 * one, clears history, parses magazine.xml, wires listeners, moves to the requested position
	 * and applies the fit mode; a failed load finishes the activity.
	 */
	private void loadIssue() {

		boolean issueLoaded = true;
		final Intent intent = getIntent();
		if (!intent.hasExtra("issuePath")) {
			// A missing extra throws instead of finishing, so it fails the launch rather than
			// counting as a load failure.
			throw new UnsupportedOperationException("Issue path must be specified when starting the reader.");
		}

		// Only load the issue if a different one is to be shown.
		final String issuePath = intent.getStringExtra("issuePath");
		if (issue == null || this.issuePath != issuePath) {

			// The previous issue's pages and page viewer are released before the new file is
			// parsed.
			if (issue != null) {
				issue.clear();
				if (pageViewer != null) {
					pageViewer.destroy();
				}
				pageViewer = null;
				issue = null;
				this.issuePath = null;
			}

			// The history belongs to the previous issue: it is cleared and its buttons disabled.
			backArticles.clear();
			backPages.clear();
			forwardArticles.clear();
			forwardPages.clear();
			mainFrame.setBackButtonEnabled(false);
			mainFrame.setForwardButtonEnabled(false);

			// The trailing slash matters because ReaderUtils joins path and file name directly,
			// e.g. /sdcard/mag becomes /sdcard/mag/ so magazine.xml opens as
			// /sdcard/mag/magazine.xml; it is stored first because openStream reads it back
			// through getInstance.
			this.issuePath = !issuePath.endsWith("/") ? issuePath + "/" : issuePath;
			final InputStream is = ReaderUtils.openStream("magazine.xml");
			if (is != null) {
				issue = IssueParser.parse(new InputStreamReader(is));
			}

			// A missing file (null stream) and a parse returning null both end here.
			if (issue == null) {
				Log.debug("ReaderActivity", "issue == null --> possible reason is an empty magazine.xml file.");
				issueLoaded = false;
				this.issuePath = null;
			} else {
				// Set listeners.
				issue.attachViewHolder((ViewHolder) readerView.findViewById(R.id.pageHolder));
				issue.setListener(this);
				issue.setClickListener(this);
				issue.setLongClickListener(this);
				Log.debug("ReaderActivity", "issuePath: " + this.issuePath);
			}

			if (!issueLoaded) {
				Log.debug("ReaderActivity", "Failed to load issue.");
				finish();
			} else {

				// Figure out the position to navigate to.
				int article = intent.getIntExtra("currentArticle", 0);
				int page = intent.getIntExtra("currentPage", 0);
				// An article index at or past the count falls back to article 0, page 0; otherwise
				// clampPage bounds the requested page within that article.
				if (article < issue.getArticleCount()) {
					page = issue.clampPage(article, page);
				} else {
					article = 0;
					page = 0;
				}
				// goToPage is called only when the target differs from the issue's current
				// position.
				if (article != issue.getArticleIndex() || page != issue.getPageOffset()) {
					issue.goToPage(article, page);
				}

				// Fit to screen, width or disproportionate.
				final String fitMode = AppSettings.getString("Metrics.Fitting.Fit mode", "Fit width");
				// An unrecognised fit mode leaves the scale untouched; the default text selects
				// mode 0.
				if ("Fit width".equals(fitMode)) {
					issue.computeScale(0);
				} else if ("Fit screen".equals(fitMode)) {
					issue.computeScale(1);
				} else if ("Fit screen disproportionately".equals(fitMode)) {
					issue.computeScale(2);
				}
			}
		}
	}

	@Override
	public final void onSelectionCleared() {
		// A cleared selection hides the toolbars, except while a history jump is in progress.
		if (!navigatingHistory) {
			mainFrame.hideToolbars(false);
		}
	}

	public final void setDisplayMode(final int displayMode) {
		this.displayMode = displayMode;
		// pageJumpPending lets the next onSelectionChanged close a flip viewer that has no
		// selection; that call then resets the flag.
		pageJumpPending = true;
		issue.refresh();
		if (pageViewer != null) {
			pageViewer.refresh();
		}
	}

	public final void gotoArticle(final int articleId, int pageOffset) {
		Log.debug("ReaderActivity", "gotoArticle(" + articleId + ", " + pageOffset + ")");
		// articleId is an id, not an index; findArticleIndex maps it and returns -1 for an unknown
		// id.
		final int article = issue.findArticleIndex(articleId);
		if (article == -1) {
			Log.debug("ReaderActivity", "Can't go to a non-existing article");
		} else {
			pageOffset = issue.clampPage(article, pageOffset);
			issue.goToPage(article, pageOffset);
		}
	}

	@Override
	public final void onSelectionChanged(final int article, final int previousArticle, final int previousPage) {
		// The position left is pushed as history and truncates the forward stack. A history jump,
		// or a -1 article or page, only clears navigatingHistory.
		if (previousPage != -1 && previousArticle != -1 && !navigatingHistory) {
			backArticles.push(previousArticle);
			backPages.push(previousPage);
			mainFrame.setBackButtonEnabled(true);
			if (!forwardArticles.isEmpty()) {
				forwardArticles.clear();
				forwardPages.clear();
				mainFrame.setForwardButtonEnabled(false);
			}
		} else {
			navigatingHistory = false;
		}

		// The flip viewer closes on every change in horizontal mode, in vertical mode only when
		// the article changed, and in either mode after a display-mode refresh if it has no
		// selection.
		if (flipViewer != null && flipViewer.isOpen() && (horizontalNavigation || (!horizontalNavigation && article != previousArticle) || (pageJumpPending && flipViewer.getSelection() == null))) {
			flipViewer.close();
		}
		pageJumpPending = false;
	}

	@Override
	public void onClick(final View v) {

		// Outside the page viewer, a click hides the toolbars when a top or bottom hot zone
		// exists, since those zones toggle them in onTap, and otherwise toggles them.
		if (!pageViewerShown) {
			if (tapTopEnabled || tapBottomEnabled) {
				mainFrame.hideToolbars(false);
			} else {
				mainFrame.toggleToolbars();
			}
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		Log.debug("ReaderActivity", "onConfigurationChanged()");

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: instance and mainFrame must be set and the layout inflated before
		// loadIssue, which needs the page holder, the MainFrame buttons and
		// ReaderUtils.openStream.
		instance = this;
		// The hosting activity must be a MainFrame, or this cast throws.
		mainFrame = (MainFrame) getParent();

		// Load app settings.
		horizontalNavigation = AppSettings.getBoolean("Navigation.Horizontal page navigation", false);
		tapTopEnabled = AppSettings.isEnabled("Hotzones.Tap top to show toolbar");
		tapBottomEnabled = AppSettings.isEnabled("Hotzones.Tap bottom to show toolbar");
		tapSidesEnabled = AppSettings.isEnabled("Hotzones.Tap sides to navigate");
		if (tapTopEnabled) {
			topAreaHeight = AppSettings.getInt("Hotzones.Touch areas.top area height", 80);
		}
		if (tapBottomEnabled) {
			bottomAreaHeight = AppSettings.getInt("Hotzones.Touch areas.bottom area height", 80);
		}
		if (tapSidesEnabled) {
			leftAreaWidth = AppSettings.getInt("Hotzones.Touch areas.left area width", 44);
			rightAreaWidth = AppSettings.getInt("Hotzones.Touch areas.right area width", 44);
		}

		// Inflate layout.
		setContentView(R.layout.reader);
		readerView = (ReaderView) findViewById(R.id.readerView);
		readerView.setTouchListener(this);
		readerView.setInterceptListener(this);
		// Articles show the pages of the frame's display mode.
		displayMode = mainFrame.getDisplayMode();
		loadIssue();
	}

	@Override
	public boolean onLongClick(final View view) {
		Log.debug("Reader", "ONLONGCLICK");
		// Opens the SIWheel activity when that class can be loaded; if it is absent the long click
		// is returned unconsumed.
		final ClassLoader classLoader = ReaderActivity.class.getClassLoader();

		try {
			final String className = "com.telsator.siwheel.SIWheel";
			final Class<?> activityClass = classLoader.loadClass(className);
			final Intent intent = new Intent(getApplicationContext(), activityClass);
			startActivity(intent);
			return true;
		} catch (final ClassNotFoundException e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		// Intents without issuePath are ignored and the current issue stays.
		if (intent.hasExtra("issuePath")) {
			setIntent(intent);
			loadIssue();
			// MainFrame's LocalActivityManager hands a new intent to the resumed reader without the
			// pause and resume that would reload the pages, so a new issue's pages are loaded here.
			if (issue != null && !issue.isReady()) {
				issue.reloadPages();
			}
		}
	}

	@Override
	public void onPause() {
		if (flipViewer != null && flipViewer.isActive()) {
			flipViewer.close();
		}
		// Home stays unclickable while paused and is re-enabled in onResume.
		mainFrame.setHomeClickable(false);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Pages are reloaded only when the issue reports it is not ready.
		if (issue != null && !issue.isReady()) {
			issue.reloadPages();
		}

		mainFrame.setHomeClickable(true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {

		// An open flip viewer is stopped here, whereas onPause closes an active one.
		if (flipViewer != null && flipViewer.isOpen()) {
			flipViewer.stop();
		}
		super.onStop();
	}

	public final boolean gotoIntent(final String intentName) {
		Log.debug("Reader", "gotoIntent(" + intentName + ")");

		// Find the intent.
		boolean intentFound = false;
		// A named intent resolves to an article index; the jump goes to page 0 of it, and the
		// return value reports whether it was found.
		final int index = issue.findIntentIndex(intentName);
		if (index != -1) {
			intentFound = true;
		}
		if (intentFound) {
			issue.goToPage(index, 0);
		} else {
			Log.debug("ReaderActivity", "gotoIntent()#Intent not found.");
		}
		return intentFound;
	}

	public final void refreshIssue() {
		// Does nothing when no issue is loaded.
		if (issue != null) {
			issue.clearPages();
		}
	}

	public final ViewGroup getPageContainer() {
		// Requires a loaded issue.
		return (ViewGroup) issue.getCurrentView();
	}

	public final ViewGroup getReaderContainer() {
		return readerView;
	}

	public final IssueNavigator getIssue() {
		return issue;
	}

	/**
	 * The page holder; a web popup pauses it while it is open.
	 */
	public final ViewHolder getPageController() {
		return (ViewHolder) readerView.findViewById(R.id.pageHolder);
	}

	public final void goForward() {
		// Entries that clamp to the current position are dropped, e.g. with (2,3) on top of (1,0)
		// while showing article 2 page 3, (2,3) is discarded and the jump goes to 1/0; the current
		// position is pushed to the back stack and navigatingHistory set so onSelectionChanged
		// does not record it again.
		while (!forwardArticles.isEmpty()) { // Loop until a different page is found.
			final int article = forwardArticles.pop();
			final int page = forwardPages.pop();
			final int pageOffset = issue.clampPage(article, page);
			if (article == issue.getArticleIndex() && pageOffset == issue.getPageOffset()) {
				continue;
			}
			backArticles.push(issue.getArticleIndex());
			backPages.push(issue.getPageOffset());
			mainFrame.setBackButtonEnabled(true);
			navigatingHistory = true;
			issue.goToPage(article, pageOffset);
			break;
		}
		// Also disables the button when every entry was skipped.
		if (forwardArticles.isEmpty()) {
			mainFrame.setForwardButtonEnabled(false);
		}
	}

	public final void goBack() {
		// Mirror of goForward with the stacks swapped. Skipped entries are lost, not restored.
		while (!backArticles.isEmpty()) { // Loop until a different page is found.
			final int article = backArticles.pop();
			final int page = backPages.pop();
			final int pageOffset = issue.clampPage(article, page);
			if (article == issue.getArticleIndex() && pageOffset == issue.getPageOffset()) {
				continue;
			}
			forwardArticles.push(issue.getArticleIndex());
			forwardPages.push(issue.getPageOffset());
			mainFrame.setForwardButtonEnabled(true);
			navigatingHistory = true;
			issue.goToPage(article, pageOffset);
			break;
		}
		if (backArticles.isEmpty()) {
			mainFrame.setBackButtonEnabled(false);
		}
	}

	public final View.OnTouchListener getTouchListener() {

		// Created once and reused for all later calls.
		if (touchListener == null) {
			touchListener = new ActivityTouchListener(this);
		}
		return touchListener;
	}

	/**
	 * @return True if the touch event was consumed.
	 */
	@Override
	public final boolean onTap(final View v, final float x, final float y) {

		// Zones are tested in the order top, bottom, left, right, so a corner tap goes to the
		// first match; bottom and right distances are measured from the far edges, e.g. with
		// height 1000 and bottomAreaHeight 80, a tap at y 930 lies in the bottom zone.
		if (pageViewerShown) {
			return false;
		}

		// If the boolean is set, then ignore it once.
		if (ignoreTap) {
			ignoreTap = false;
			return false;
		}

		if (tapTopEnabled && y < topAreaHeight) {
			mainFrame.toggleToolbars();
			return true;
		}

		if (tapBottomEnabled && v.getHeight() - y < bottomAreaHeight) {
			mainFrame.toggleToolbars();
			return true;
		}

		if (tapSidesEnabled) {
			if (x < leftAreaWidth) { // Left zone.
				if (horizontalNavigation) {
					issue.previousPage();
				} else {
					issue.previousArticle();
				}
				return true;
			}

			if (v.getWidth() - x < rightAreaWidth) { // Right zone.
				if (horizontalNavigation) {
					issue.nextPage();
				} else {
					issue.nextArticle();
				}
				return true;
			}
		}
		// Taps outside every enabled zone are returned unconsumed.
		return false;
	}

	public final void hidePageViewer() {
		// No effect before the viewer has first been created.
		if (pageViewer != null) {
			Log.debug("ReaderActivity", "Hide flipviewer.");
			pageViewer.hide(true);
		}
	}

	public final String getIssuePath() {
		return issuePath;
	}

	public final MainFrame getMainFrame() {
		return mainFrame;
	}

	public final int getDisplayMode() {
		return displayMode;
	}

	/**
	 * Toggle the pageviewer.
	 */
	public final void togglePageViewer(final RelativeLayout flipViewRoot) {

		// The viewer is built on the first call with this root; later calls reuse it and ignore
		// flipViewRoot.
		if (pageViewer == null) {
			pageViewer = new PageViewer(instance, flipViewRoot);
		}

		if (!pageViewer.isShowing()) {
			Log.debug("ReaderActivity", "Show the pageviewer.");
			// The selection is synced before each show.
			pageViewer.syncSelection();
			pageViewer.show();
		} else {
			Log.debug("ReaderActivity", "Hide the pageviewer.");
			pageViewer.hide(false);
		}
	}

	/**
	 * Indicate whether the pageviewer is now active.
	 */
	public final void setPageViewerShown(final boolean shown) {
		pageViewerShown = shown;

		// On close, a changed MainFrame display mode is applied through setDisplayMode, which
		// refreshes the issue and the viewer for the new mode.
		if (pageViewerShown) {
			lastOrientation = mainFrame.getDisplayMode();
		} else {

			// Did the orientation change whilst we were in pageviewer mode?
			if (lastOrientation != mainFrame.getDisplayMode()) {
				// The pages of the new display mode are shown.
				setDisplayMode(mainFrame.getDisplayMode());
			}
		}
	}

	public final boolean isPageViewerShown() {
		return pageViewerShown;
	}

	public final FlipViewer getFlipViewer() {
		// Created lazily and not reset here.
		if (flipViewer == null) {
			flipViewer = new FlipViewer();
		}
		return flipViewer;
	}
}
