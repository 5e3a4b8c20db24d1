package com.telsator.mainframe;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telsator.account.AutoLoginHandler;
import com.telsator.interfaces.DisplayAwareActivity;
import com.telsator.account.LoginCredentials;
import com.telsator.interfaces.NetworkAwareActivity;
import com.telsator.analytics.Analytics;
import com.telsator.settings.AppSettings;
import com.telsator.digimagkiosk.communication.CdsConnector;
import com.telsator.digimagsolution.R;
import com.telsator.reader.ReaderActivity;
import com.telsator.reader.issue.IssueNavigator;
import com.telsator.settings.DigiMagKioskSettings;
import com.telsator.settings.DigiMagSettings;
import com.telsator.sharedlibrary.Log;
import com.telsator.sharedlibrary.WebviewPopup;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/**
 * Main frame that contains the toolbars and hosts the tab activities and the
 * reader.
 */
public class MainFrame extends ActivityGroup {
	/**
	 * The filename for the preference for the mainframe activity
	 */
	public static final String PREFERENCE_FILE_NAME = "mainframe.prefs";

	/**
	 * Preference setting for the last article that the user opened
	 */
	public static final String PREFERENCE_SETTING_LAST_ARTICLE_INDEX = "lastArticleIndex";

	/**
	 * Preference setting for the last issue that the user opened
	 */
	public static final String PREFERENCE_SETTING_LAST_ISSUE_PATH = "lastIssuePath";

	/**
	 * Preference setting for the last page that the user opened
	 */
	public static final String PREFERENCE_SETTING_LAST_PAGE_INDEX = "lastPageIndex";

	/**
	 * Intent extra for the ISSUEPATH, for intents with the
	 * INTENT_ACTION_OPEN_EXTERNAL_ISSUE action
	 */
	public static final String INTENT_EXTRA_ISSUEPATH = "issuePath";

	/**
	 * Intent extra for the ISSUEID, for intents with the
	 * INTENT_ACTION_OPEN_EXTERNAL_ISSUE or
	 * INTENT_ACTION_DOWNLOAD_OPEN_ISSUE_BY_ID action
	 */
	public static final String INTENT_EXTRA_ISSUEID = "issueId";

	/**
	 * Intent extra for the EMAIL address of a subscription
	 */
	public static final String INTENT_EXTRA_EMAIL = "subscriptionEmail";

	/**
	 * Intent action for intents that open an external issue
	 */
	public static final String INTENT_ACTION_OPEN_EXTERNAL_ISSUE = "com.telsator.OPEN_EXTERNAL_ISSUE";

	/**
	 * Intent action for intents that download an issue by its id and/or open it
	 */
	public static final String INTENT_ACTION_DOWNLOAD_OPEN_ISSUE_BY_ID = "com.telsator.DOWNLOAD_OPEN_ISSUE_BY_ID";

	/**
	 * TABS
	 */

	public static final int TAB_NAVIGATOR = 0;

	public static final int TAB_COVER = 1;

	public static final int TAB_CONTENT = 2;

	public static final int TAB_STORE = 3;

	public static final int TAB_LIBRARY = 4;

	public static final int TAB_NEWSFEED = 5;

	public static final int TAB_MYACCOUNT = 6;

	public static final int TAB_HELP = 7;

	public static final int TAB_CUSTOM = 8;

	public static final int READER = 9;

	public static final int TOC_TABLE = 10;

	/**
	 * This evaluates to 11.
	 */
	public static final int AUDIO_CONTROLLER = TOC_TABLE + 1;

	/**
	 * TABS_COUNT equals READER (9), so tabButtons has slots 0 to 8, one for each TAB_* constant.
	 * READER, TOC_TABLE and AUDIO_CONTROLLER have no button slot.
	 */
	public static final int TABS_COUNT = READER;

	// Tabs that are enabled when the reader is open.
	private static final int[] readerEnabledTabs = new int[] { TAB_NAVIGATOR,
			TAB_COVER, TAB_CONTENT, TAB_HELP };

	/**
	 * Singleton instance
	 */
	private static MainFrame instance;

	public static MainFrame getInstance() {
		return instance;
	}

	/**
	 * Reference to the RelativeLayout that enables rotating controls
	 */
	private MainFrameLayout mainFrameLayout;

	/**
	 * ReaderActivity instance that is active
	 * 
	 */
	ReaderActivity readerActivity;

	/**
	 * Part of the mainframe that contains the active activity.
	 */
	private FrameLayout contentFrame;

	/**
	 * Reference to the layout of the topbar.
	 */
	private RelativeLayout topBar;
	
	/**
	 * Wrapper object around the tabBar that controls the visibility of the actual tab bar
	 */
	private ViewGroup tabBarWrapper;

	/**
	 * Reference to the Horizontal linear layout of the tab bar
	 */
	private LinearLayout tabBar;

	/**
	 * Buttons that navigate articles.
	 * These are only set when the top toolbar is enabled.
	 */
	private ImageView backButton, forwardButton;

	/**
	 * References to the buttons in the tab bar. In this array they are stored
	 * by their numeric id, which is defined in MainFrame as TAB_* constants.
	 * The array is always as long as the number of possible tabs and is only
	 * filled in for the tabs that are configured as toolbar items.
	 */
	private ImageView tabButtons[];

	/**
	 * Mapping between the tab id and the activity class of the tab.
	 */
	private static HashMap tabClasses;

	private LocalActivityManager activityManager;

	/**
	 * Stack that maintains the previously active tabs.
	 */
	private Stack tabHistory;

	/**
	 * Whenever switchtab is activated, the current index should not be added to
	 * the history otherwise backwards pressing in the mainframe is impossible.
	 */
	private boolean suppressHistoryPush;

	/**
	 * Object that remembers the login credentials of the user.
	 */
	private LoginCredentials userSettings;

	/**
	 * Broadcast reciever that listens to network events.
	 */
	private ConnectionChangeReceiver connectionReceiver;

	/**
	 * Whether or not the toolbar is always visible. This is false by default.
	 * Read once from the setting "Navigation.Always show toolbars".
	 */
	private boolean alwaysShowToolbars;

	/**
	 * Height of the status bar
	 */
	int statusBarHeight = 0;

	/**
	 * Opens a magazine and goes to the given page and/or article
	 */
	private void openReader(String issuePath, int startArticle, int startPage) {
		Intent readerIntent = new Intent(this, ReaderActivity.class);
		readerIntent.putExtra("issuePath", issuePath);
		readerIntent.putExtra("currentArticle", startArticle);
		readerIntent.putExtra("currentPage", startPage);

		readerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		readerIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Every navigation pushes the current activity id so BACK can return to it. A navigation
		// triggered by BACK skips this push once and clears the flag. The flag is cleared only
		// here, in switchTab and in returnToReader, so it stays set until one of them runs.
		// parseInt relies on every id given to activityManager being Integer.toString of a tab
		// constant.
		if (!suppressHistoryPush) {
			String currentId = activityManager.getCurrentId();
			if (currentId != null) {
				tabHistory.push(Integer.parseInt(currentId));
			}
		} else {
			suppressHistoryPush = false;
		}

		activityManager.startActivity(Integer.toString(READER), readerIntent);
		// The cast relies on the READER id only ever being started with ReaderActivity.
		readerActivity = ((ReaderActivity) activityManager
				.getActivity(Integer.toString(READER)));

		// The reader's window is moved into contentFrame. removeAllViews first ensures only one
		// hosted activity is shown at a time.
		View issueContentView = readerActivity.getWindow().getDecorView();

		contentFrame.removeAllViews();
		contentFrame.addView(issueContentView);
		// The reader fills the whole frame, and the toolbars are drawn over it.
		layoutContentFullScreen();

		deselectAllTabs();
		// This runs after readerActivity is set, so the reader-only tabs become enabled.
		updateTabEnabledState();
		initToolbarVisibility();
	}

	/**
	 * Switches the MainFrame to the selected tab. For each tab, only one
	 * activity is active at a time.
	 * 
	 * @param tabId
	 *            The ID of the tab that needs to be switched to.
	 */
	private void switchTab(int tabId) {
		// This is checked before the history push, so an unknown id leaves both the history and
		// the shown content unchanged. Keys are boxed Integer tab ids.
		if (!tabClasses.containsKey(tabId)) {
			Log.debug("Acme_MainFrame",
					"Cannot switch to undefined tab: " + tabId);
			return;
		}

		if (!suppressHistoryPush) {
			String currentId = activityManager.getCurrentId();
			if (currentId != null) {
				tabHistory.push(Integer.parseInt(currentId));
			}
		} else {
			suppressHistoryPush = false;
		}

		deselectAllTabs();
		tabButtons[tabId].setSelected(true);
		// Load new activity
		Class tabActivity = (Class) tabClasses.get(tabId);

		Intent tabIntent = new Intent(this, tabActivity);
		// Each tab is started under its own id string, so LocalActivityManager keeps one activity
		// per tab.
		View tabContentView = activityManager.startActivity(
				Integer.toString(tabId), tabIntent).getDecorView();

		contentFrame.removeAllViews();
		contentFrame.addView(tabContentView);
	}

	/**
	 * Returns the path for the local storage of the magazines. This directory
	 * may have aplication specific data.
	 */
	public static String getStorageDirectory() {
		// Valid only after onCreate has set instance. The result ends with "/".
		return instance.getExternalFilesDir(null).getPath() + "/";
	}

	/**
	 * Returns the path of the local_storage folder inside the storage
	 * directory.
	 */
	public static String getLocalStorageDirectory() {
		return getStorageDirectory() + "/local_storage";
	}

	/**
	 * Initializes the Click listeners for the tab buttons
	 */
	private void setTabClickListeners() {
		int tabButtonsCount = tabButtons.length;
		// The index passed to ItemClickListener is the TAB_* id. Tabs that are not configured get
		// no listener.
		for (int tabIndex = 0; tabIndex < tabButtonsCount; ++tabIndex) {
			if (tabButtons[tabIndex] != null) {
				tabButtons[tabIndex].setOnClickListener(new ItemClickListener(this, tabIndex));
			}
		}
	}

	/**
	 * Initializes toolbars when the issue is opened.
	 */
	private void initToolbarVisibility() {
		Log.debug("Acme_MainFrame", "Set initial toolbar visibility");
		// Order of checks: always-shown toolbars are shown without animation. Next, the opening
		// setting (default true) can force both bars hidden. Otherwise only the top bar is shown
		// and the tab bar keeps its current state.
		if( alwaysShowToolbars ) { // No animation when the toolbars are always shown
			showToolbars();
			return;
		}
		if (!AppSettings.getBoolean( "Navigation.Show toolbar on opening issue", true )) {
			hideToolbars(true);
			return;
		}
		// Show only the top bar
		if (topBar != null) {
			topBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows toolbars.
	 * Unless the toolbars are always shown, a slide animation is executed.
	 */
	private void showToolbars() {
		Log.debug("Acme_MainFrame", "Show toolbars");
		// The animation runs only when the visibility actually changes, and never when the
		// toolbars are always shown.
		if (tabBarWrapper.getVisibility() != View.VISIBLE) {
			if (!alwaysShowToolbars) {
				Animation popupShowAnim = AnimationUtils.loadAnimation(this, R.anim.popup_show);
				tabBarWrapper.startAnimation(popupShowAnim);
			}
			tabBarWrapper.setVisibility(View.VISIBLE);
		}
		
		// Also show the top bar when there is one.
		if (topBar != null && topBar.getVisibility() != View.VISIBLE) {
			if (!alwaysShowToolbars) {
				Animation topbarShowAnim = AnimationUtils.loadAnimation(this, R.anim.topbar_show);
				topBar.startAnimation(topbarShowAnim);
			}
			topBar.setVisibility(View.VISIBLE);
		}
	}	

	/**
	 * Changes layout parameters so the active activity is shown just above the
	 * tab bar.
	 */
	private void layoutContentAboveTabBar() {

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		// BELOW is added only when a top bar exists, since R.id.topbar is otherwise not in the
		// layout.
		if (topBar != null)
			layoutParams.addRule(RelativeLayout.BELOW, R.id.topbar);

		layoutParams.addRule(RelativeLayout.ABOVE, R.id.tabbarWrapper);
		contentFrame.setLayoutParams(layoutParams);
	}

	/**
	 * Changes layout parameters so the active activity is shown on top of the
	 * tab bar.
	 */
	private void layoutContentFullScreen() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		contentFrame.setLayoutParams(layoutParams);
	}

	/**
	 * Sets all tabs unselected in UI and internally.
	 */
	private void deselectAllTabs() {
		for (ImageView tabButton : tabButtons) {
			if (tabButton != null) {
				tabButton.setSelected(false);
			}
		}
	}

	/**
	 * Updates the enabled state of the tab buttons according to the current
	 * state.
	 */
	private void updateTabEnabledState() {
		// Only the reader-related tabs are toggled. They are enabled exactly when a reader exists,
		// and all other buttons are left as they are.
		for (int i = 0; i < readerEnabledTabs.length; ++i) {
			if (tabButtons[readerEnabledTabs[i]] != null) {
				tabButtons[readerEnabledTabs[i]].setEnabled(readerActivity != null);
			}
		}
	}

	/**
	 * Checks which intent is send to the app and handles the intent.
	 */
	private void handleLaunchIntent() {
		String action;
		Intent launchIntent = getIntent();

		String intentAction = launchIntent.getAction();
		// A null action is treated as empty and falls through to restoring the last issue.
		action = intentAction == null ? "" : intentAction;

		if (action.equals(INTENT_ACTION_OPEN_EXTERNAL_ISSUE)) {
			// Both extras are required even though only the path is used. A missing extra throws
			// out of onCreate or onNewIntent.
			if (!launchIntent.hasExtra(INTENT_EXTRA_ISSUEPATH)
					|| !launchIntent.hasExtra(INTENT_EXTRA_ISSUEID))
				throw new InvalidParameterException(
						"The open external magazine action requires an issue path and issue id.");

			String issuePath = launchIntent
					.getStringExtra(INTENT_EXTRA_ISSUEPATH);

			openReader(issuePath, 0, 0);
		} else if (action.equals(INTENT_ACTION_DOWNLOAD_OPEN_ISSUE_BY_ID)) {
			// The library tab is selected before the id check, so it is already shown when the
			// exception is thrown.
			selectTab(TAB_LIBRARY);
			if (!launchIntent.hasExtra(INTENT_EXTRA_ISSUEID)) {
				throw new InvalidParameterException(
						"The download and/or open issue by issue id action requires an issue id.");
			}
			// The handler is loaded by name. If the class is absent or cannot be instantiated, the
			// intent is dropped silently and the library tab stays shown.
			ClassLoader cl = ReaderActivity.class.getClassLoader();
			try {
				Class c = cl.loadClass("com.telsator.digimagkiosk.DMArgumentHandler");
				IntentHandler ah = (IntentHandler)c.newInstance();
				ah.handleIntent(launchIntent);
			} catch (ClassNotFoundException cnfe) {

			} catch (IllegalAccessException iae) {

			} catch (InstantiationException ie) {

			}
		} else {
			// Normal opening (maybe with back button): restore last opened
			// issue
			SharedPreferences prefs = getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
			int startArticle = prefs.getInt(PREFERENCE_SETTING_LAST_ARTICLE_INDEX, 0);
			int startPage = prefs.getInt(PREFERENCE_SETTING_LAST_PAGE_INDEX, 0);

			// Invalid stored indices fall back to the start of the issue
			if (startArticle < 0 || startPage < 0) {
				startArticle = 0;
				startPage = 0;
			}

			String issuePath = prefs.getString(PREFERENCE_SETTING_LAST_ISSUE_PATH, "");
			Log.debug("Reader", "startArticle "
					+ startArticle + " -- startPage: " + startPage);
			// A stored path is only used while its magazine.xml still exists. The file name is
			// appended directly, so a saved path must end with a separator, for example
			// "/x/issue/" + "magazine.xml".
			if (!issuePath.equals("") && new File(issuePath + "magazine.xml").exists()) { // last issue still available
				openReader(issuePath, startArticle, startPage);
			} else { // otherwise: open the store tab
				selectTab(TAB_STORE);
			}
		}
	}

	public final void relaunch() {
			handleLaunchIntent();
	}

	/**
	 * Called when the orientation has changed. It forwards the new
	 * orientation to the store tab and the reader.
	 */
	public final void onRotationChanged(int newOrientation) {
		Log.debug("Reader", "Mainframe: rotation changed");
		DisplayAwareActivity storeActivity; 
		// getActivity returns null for a tab that was never started. The store tab must implement
		// DisplayAwareActivity.
		storeActivity = (DisplayAwareActivity) activityManager.getActivity(Integer.toString(TAB_STORE));
		if( storeActivity != null) {
			storeActivity.onRotationChanged( newOrientation );
		}
		
		if( readerActivity != null) {
			// The display mode is not changed while the page viewer is open.
			if( !readerActivity.isPageViewerShown() ) {
				readerActivity.setDisplayMode(newOrientation);
			}
		}
	}

	/**
	 * Called when the connection state of the device has changed. It forwards
	 * the message to the active activities.
	 */
	public final void onNetworkChanged(NetworkInfo network) {
		// Only tabs that have already been started are notified. Store is cast to
		// DisplayAwareActivity and Library to NetworkAwareActivity.
		if( activityManager.getActivity(Integer.toString(TAB_STORE)) != null )
			((DisplayAwareActivity) activityManager
				.getActivity(Integer.toString(TAB_STORE)))
				.onNetworkChanged(network);
		if( activityManager.getActivity(Integer.toString(TAB_LIBRARY)) != null )
			((NetworkAwareActivity) activityManager
				.getActivity(Integer.toString(TAB_LIBRARY)))
				.onNetworkChanged(network);
	}

	/**
	 * Sets the selected state of the navigator tab button
	 */
	public final void setHomeSelected(boolean selected) {
		if (tabButtons[TAB_NAVIGATOR] != null) {
			tabButtons[TAB_NAVIGATOR].setSelected(selected);
		}
	}

	/**
	 * Sets the orientation according to the settings
	 */
	public final void applyOrientationLock() {
		// Matching is exact and case-sensitive. Any other value, including the empty default,
		// unlocks. onCreate uses the same strings for MainFrameLayout.
		String requestedOrientation = AppSettings.getString("Navigation.Orientation lock", "");
		if( requestedOrientation.equals("Landscape")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if( requestedOrientation.equals("Portrait") ) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	/**
	 * Selects the tab and performs the action that belongs to it.
	 */
	public final void selectTab(int index) {
		// Only Store, Library and Account go through switchTab. Navigator, Cover, TOC and Help act
		// on the reader and do nothing without one. Newsfeed and Custom open a popup without
		// changing the content or the history.
		switch (index) {
		case TAB_NAVIGATOR: {
			if (readerActivity != null) {
				readerActivity.togglePageViewer(mainFrameLayout);
			}
			break;
		}
		case TAB_COVER: {
			if (readerActivity != null) {
				returnToReader();
				// Go to the cover.
				readerActivity.getIssue().goToPage(0, 0);
			}
			break;
		}
		case TAB_CONTENT: {
			if (readerActivity != null) {
				String intentString = AppSettings.getString("Intents.TOC", "TOC");
				// An empty setting disables this button. When the setting is unset it defaults to
				// "TOC".
				if (!intentString.equals("")) {
					// The reader is brought back only when the intent is found. Otherwise the
					// current tab stays.
					if (readerActivity.gotoIntent(intentString)) {
						Analytics.getInstance();
				
						// Concatenating with "" turns any value, including null, into text for the
						// log line.
						String issueName = ""
								+ ReaderActivity.getInstance().getIssue()
										.getCurrentArticle().getCategory();

						String sectionName = ""
								+ ReaderActivity.getInstance().getIssue()
										.getArticleIndex();
						
						Log.debug("Reader",
								"hitVisitCurrentIssueTOC analytics function triggered. " +
								"Params: issue: " + issueName + " - section: " + sectionName);

						returnToReader();
					}
				}
			}
			break;
		}
		case TAB_STORE: {
			Analytics.getInstance();
			
			Log.debug("Reader", "hitVisitToStoreLandingPage analytics function triggered.");

			hideTopBar();
			if (readerActivity != null) {
				readerActivity.hidePageViewer();
				readerActivity.refreshIssue();
			}
			layoutContentAboveTabBar();
			switchTab(TAB_STORE);
			break;
		}
		case TAB_LIBRARY: {
			Analytics.getInstance();

			Log.debug("Reader", "hitVisitToLibrary analytics function triggered.");
			
			hideTopBar();
			// Library also forces the tab bar visible, in case a reader toolbar toggle had hidden
			// it.
			if( tabBarWrapper != null) {
				tabBarWrapper.setVisibility(View.VISIBLE);
			}
			if (readerActivity != null) {
				readerActivity.hidePageViewer();
				readerActivity.refreshIssue();
			}
			layoutContentAboveTabBar();
			switchTab(TAB_LIBRARY);
			break;
		}
		case TAB_NEWSFEED: {
			Analytics.getInstance();
			
			Log.debug("Reader", "hitVisitToNewsFeed analytics function triggered.");

			WebviewPopup.show(this, AppSettings.getString("Navigation.Newsfeed URL", ""), true);
			
			break;
		}
		case TAB_MYACCOUNT: {
			hideTopBar();
			layoutContentAboveTabBar();
			switchTab(TAB_MYACCOUNT);
			break;
		}
		case TAB_HELP: {
			if (readerActivity != null) {
				String intentString = AppSettings.getString("Intents.Help","Help");
				Log.debug("Reader", "helpIntent = " + intentString);
				if (!intentString.equals("") && readerActivity.gotoIntent(intentString)) {
					returnToReader();
				}
			}
			break;
		}
		case TAB_CUSTOM: {
			WebviewPopup.show(this, AppSettings.getString("Navigation.Custom Button URL", ""), true);
			break;
		}
		case READER: {
			if (readerActivity != null) {
				returnToReader();
			} else {
				// no reader yet: open the issue with id -1.
				openIssueById(-1);
			}
			break;
		}
		default: {
			Log.debug("Acme_MainFrame",
					"No such tab: " + index);
			break;
		}
		}
	}

	public final void setAccountEnabled(boolean canBeEnabled) {
		if (tabButtons[TAB_MYACCOUNT] != null) {
			tabButtons[TAB_MYACCOUNT].setEnabled(canBeEnabled);
		}
	}

	public final void openIssueById(int issueID) {
		openReader(CdsConnector.getIssueDirectory(issueID), 0, 0);
	}

	public final void setHomeClickable(boolean clickable) {
		if (tabButtons[TAB_NAVIGATOR] != null) {
			tabButtons[TAB_NAVIGATOR].setClickable(clickable);
		}
	}

	/**
	 * When a tab that isn't the reader is active, this method can be invoked to
	 * return to the reader.
	 */
	public final void returnToReader() {
		// This does nothing when no reader exists.
		if (readerActivity != null) {
			if (!suppressHistoryPush) {
				String currentId = activityManager.getCurrentId();
				if (currentId != null) {
					tabHistory.push(Integer.parseInt(currentId));
				}
			} else {
				suppressHistoryPush = false;
			}

			initToolbarVisibility();
			layoutContentFullScreen();
			deselectAllTabs();

			Intent readerIntent = new Intent(this, ReaderActivity.class);
			// No extras are set here. With SINGLE_TOP, the reader already running under the READER
			// id is handed this intent instead of a new one being started, so it keeps its
			// position.
			readerIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			View issueContentView = activityManager.startActivity(
					Integer.toString(READER), readerIntent).getDecorView();

			contentFrame.removeAllViews();
			contentFrame.addView(issueContentView);

			updateTabEnabledState();
		}
	}

	/**
	 * Starts the fade out animations for the tabbar and the topbar.
	 * @param force
	 * 		If true, the toolbars are hidden even when they are set to always show.
	 */
	public final void hideToolbars(boolean  force ) {
		Log.debug("Acme_MainFrame", "Hide toolbars");
		// force overrides alwaysShowToolbars. toggleToolbars and initToolbarVisibility both pass
		// true.
		if (force || !alwaysShowToolbars) {
			if (tabBarWrapper.getVisibility() == View.VISIBLE) {
				Animation popupHideAnim = AnimationUtils.loadAnimation(this, R.anim.popup_hide);
				tabBarWrapper.startAnimation(popupHideAnim);
				// The hidden state is INVISIBLE, not GONE, because toggleToolbars tests for
				// INVISIBLE.
				tabBarWrapper.setVisibility(View.INVISIBLE);
			}
			if (topBar != null && topBar.getVisibility() == View.VISIBLE) {
				Animation topbarHideAnim = AnimationUtils.loadAnimation(this, R.anim.topbar_hide);
				topBar.startAnimation(topbarHideAnim);
				topBar.setVisibility(View.INVISIBLE);
			}
		}
		// This runs even when the toolbars stay shown, and it requires readerActivity to be set.
		readerActivity.hidePageViewer();
	}

	/**
	 * Refreshes the visibility of the toolbar when the setting has been changed in the settings menu.
	 * This will always show the toolbar and not hide it.
	 */
	public final void refreshToolbarVisibility()
	{
		Log.debug("Acme_MainFrame", "Set toolbar visibility");
		
		// This only ever shows the toolbars. Turning the setting off leaves them as they are.
		if (alwaysShowToolbars) {
			showToolbars();
		}
	}

	public final void setBackButtonEnabled(boolean
	backEnabled) {
		// backButton is assigned only together with topBar, so this check also covers the button.
		if (topBar != null) {
			backButton.setEnabled(backEnabled);
		}
	}

	public final void toggleToolbars() {
		Log.debug("MainFrame", "Toggle visibility of toolbars");
		if (alwaysShowToolbars) {
			showToolbars();
		} else if (tabBarWrapper.getVisibility() == View.INVISIBLE) {
			showToolbars();
		} else {
			hideToolbars(true);
		}
	}

	/**
	 * The default finishFromChild finishes this activity when a hosted child calls finish(). The
	 * empty body keeps the MainFrame and its other tabs running when that happens.
	 */
	@Override
	public void finishFromChild(Activity child) {
		// Prevent activities of finishing.
	}

	public final void setForwardButtonEnabled(boolean forwardEnabled) {
		if (topBar != null) {
			forwardButton.setEnabled(forwardEnabled);
		}
	}

	public final void hideTopBar() {
		if (topBar != null) {
			topBar.setVisibility(View.GONE);
		}
	}

	public final boolean hasReader() {
		return readerActivity != null;
	}

	public final String getReaderIssuePath() {
		return readerActivity.getIssuePath();
	}

	public final int getDisplayMode() {
		return mainFrameLayout.orientation;
	}

	/**
	 * Gets the height of the Status bar.
	 * If a fixed height is defined in DigiMagSettings, that value is used. 
	 * Otherwise the value is set by the StatusBarHeightTask.
	 * @return Status bar height in pixels.
	 */
	public final int getStatusBarHeight() {		
		// This stays 0 until StatusBarHeightTask sets it, unless a fixed height is configured.
		Log.debug("Acme_MainFrame", "Statusbarheight: " + this.statusBarHeight);
		return this.statusBarHeight;
	}

	/**
	 * The values are boxed Integers under the keys "width", "height" and "dpi". Width and height
	 * are for the current rotation.
	 */
	public final Map getDisplayMetrics() {
		Map ret = new HashMap();
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		display.getMetrics(metrics);
		ret.put("width", metrics.widthPixels);
		ret.put("height", metrics.heightPixels);
		ret.put("dpi", metrics.densityDpi);
		return ret;
	}

	public final void closeReader() {
		// This requires an open reader. Afterwards hasReader returns false, but tab enabled states
		// are not updated here.
		readerActivity.finish();
		readerActivity = null;
	}

	/**
	 * Passes the configuration on with its orientation set to portrait.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.debug("Reader",
				"Mainframe: rotation changed" + newConfig.orientation);
		// The configuration is modified in place, so hosted activities always receive portrait.
		newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Primary initialization method.
	 * 
	 * @see StatusBarHeightTask
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// instance must be set before getStorageDirectory is called below, because that method
		// reads it.
		instance = this;

		// Initializations

		String productBasePath = Environment.getExternalStorageDirectory()
				.getPath()
				+ "/Android/data/com.telsator.DigiMag/"
				+ DigiMagKioskSettings.DigiMagKioskLibrary_ProductID + "/";
		
		File oldDirectory = new File(productBasePath);

		if (oldDirectory.exists())
		{
			// This runs on every start for as long as the old directory exists.
			oldDirectory.renameTo(new File(MainFrame.getStorageDirectory()));
			
			Log.debug("Acme_MainFrame", "moved "
					+ oldDirectory.getPath() + " to " + MainFrame.getStorageDirectory());
		}

		try {
			File mediaStorageDirectory = new File(
					MainFrame.getStorageDirectory());
			if (mediaStorageDirectory.exists()
					|| mediaStorageDirectory.mkdirs()) {
				// A .nomedia file keeps the Android media scanner from indexing the magazine
				// files.
				File noMedia = new File(mediaStorageDirectory, ".nomedia");
				if (!noMedia.exists()) {
					noMedia.createNewFile();
					Log.debug("Acme_MainFrame",
							".nomedia created");
				} else {
					Log.debug("Acme_MainFrame",
							".nomedia already exists");
				}
			}
		} catch (IOException exceptionDetails) {
			Log.debug("Acme_MainFrame",
					"could not disable media scanner: "
							+ exceptionDetails.getMessage());
		}

		ClassLoader cl = ReaderActivity.class.getClassLoader();
		// tabClasses is static and is rebuilt on each onCreate.
		tabClasses = new ActivityClassMap( cl );
		
		try {
			Class c = cl.loadClass("com.telsator.digimagkiosk.sharedlibrary.UserSettings");
			userSettings = (LoginCredentials)c.newInstance();
			c = cl.loadClass("com.telsator.digimagkiosk.serverconnector.ServerConnector");
			c.newInstance();
		} catch (ClassNotFoundException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		}

		// The layout must be set before any findViewById below.
		setContentView(R.layout.mainframe);

		// Check for the device metrics
		if (AppSettings.getBoolean("Metrics.Check device metrics", true)) {
			Map values = this.getDisplayMetrics();
		
			int deviceWidth = (Integer) values.get("width");
			int deviceHeight = (Integer) values.get("height");
			// In ROTATION_0 and ROTATION_180 width and height are swapped, so the settings are
			// compared against landscape dimensions. For example, a device reporting 600x1024 at
			// rotation 0 is checked as 1024x600, which matches the defaults 1024, 600 and 240 dpi.
			switch (instance.getWindowManager().getDefaultDisplay().getRotation()) {
				case Surface.ROTATION_0:
				case Surface.ROTATION_180:
					deviceWidth = (Integer) values.get("height");
					deviceHeight = (Integer) values.get("width");
			}
			
			int settingsDeviceWidth = AppSettings.getInt("Metrics.Device width", 1024);
			int settingsDeviceHeight = AppSettings.getInt("Metrics.Device height", 600);
			int settingsDeviceDpi = AppSettings.getInt("Metrics.Device dpi", 240);
					
			// All three values must match exactly. A mismatch only shows a warning, and startup
			// continues.
			boolean metricsOk = (deviceWidth == settingsDeviceWidth) &&
					(deviceHeight == settingsDeviceHeight) &&
					(((Integer)values.get("dpi")) == settingsDeviceDpi);
			Log.debug("Acme_MainFrame", "Device does " + (metricsOk ? "" :  "not ") + "match the required device metrics" );
		
			if (!metricsOk) {
				// display a warning popup.
				// use the configured URL, or the built-in warning page otherwise.
				String warningURL = AppSettings.getString("Metrics.Device metrics warning URL", "");
				// The built-in asset page is shown with the external flag false.
				boolean externalWarningPage = true; 
				if (warningURL.equals(""))
				{
					warningURL = "file:///android_asset/devicewarning/warning.html";
					externalWarningPage = false; 
				}
				WebviewPopup.show(this, warningURL, externalWarningPage);
			}
		}

		alwaysShowToolbars = AppSettings.getBoolean("Navigation.Always show toolbars", false);

		tabHistory = new Stack();
		activityManager = getLocalActivityManager();

		mainFrameLayout = (MainFrameLayout) findViewById(R.id.mainframe);
		mainFrameLayout.orientation = CdsConnector.getOrientation(instance);
		String lockedOrientation = AppSettings.getString("Navigation.Orientation lock", "");
		if( lockedOrientation.equals("Landscape")) {
			mainFrameLayout.orientationLocked = true;
			mainFrameLayout.lockedOrientation = Configuration.ORIENTATION_LANDSCAPE;
		} else if( lockedOrientation.equals("Portrait") ) {
			mainFrameLayout.orientationLocked = true;
			mainFrameLayout.lockedOrientation = Configuration.ORIENTATION_PORTRAIT;
		} else {
			mainFrameLayout.orientationLocked = false;
		}

		contentFrame = (FrameLayout) findViewById(R.id.content);

		tabBarWrapper = (ViewGroup) findViewById(R.id.tabbarWrapper);
		tabBar = (LinearLayout) findViewById(R.id.tabbar);
		
		Vector<String> tabbarItems = AppSettings.getVector("Navigation.ToolbarItems");
		tabButtons = new ImageView[TABS_COUNT];
		// Buttons are added to tabBar in the order listed in the setting. Unknown names are logged
		// and skipped.
		for (String toolbarItem : tabbarItems) {
			if (toolbarItem.equals("Home")) {
				View.inflate(this, R.layout.tabbar_button_home, tabBar);
				tabButtons[TAB_COVER] = (ImageView) tabBar
						.findViewById(R.id.coverImageView);
			} else if (toolbarItem.equals("TOC")) {
				View.inflate(this, R.layout.tabbar_button_toc, tabBar);
				tabButtons[TAB_CONTENT] = (ImageView) tabBar
						.findViewById(R.id.contentsImageView);
			} else
			if (toolbarItem.equals("Help")) {
				View.inflate(this, R.layout.tabbar_button_help, tabBar);
				tabButtons[TAB_HELP] = (ImageView) findViewById(R.id.helpImageView);
			} else
			if (toolbarItem.equals("FlipView")) {
				View.inflate(this, R.layout.tabbar_button_flipview, tabBar);
				tabButtons[TAB_NAVIGATOR] = (ImageView) tabBar
						.findViewById(R.id.pageviewerImageView);
			} else
			if (toolbarItem.equals("Feed")) {
				View.inflate(this, R.layout.tabbar_button_feed, tabBar);
				tabButtons[TAB_NEWSFEED] = (ImageView) tabBar
						.findViewById(R.id.newsfeedImageView);
			} else
			if (toolbarItem.equals("Custom Button")) {
				Log.debug("Reader", "PLIST_TOOLBARITEM_CUSTOM");
				View.inflate(this, R.layout.tabbar_button_custom, tabBar);
				tabButtons[TAB_CUSTOM] = (ImageView) findViewById(R.id.customImageView);
			} else
			if (toolbarItem.equals("Buy")) {
				View.inflate(this, R.layout.tabbar_button_buy, tabBar);
				tabButtons[TAB_STORE] = (ImageView) tabBar
						.findViewById(R.id.storeImageView);
			} else
			if (toolbarItem.equals("Library")) {
				View.inflate(this, R.layout.tabbar_button_library, tabBar);
				tabButtons[TAB_LIBRARY] = (ImageView) tabBar
						.findViewById(R.id.LibraryImageView);
			} else
			if (toolbarItem.equals("Account")) {
				View.inflate(this, R.layout.tabbar_button_account, tabBar);
				tabButtons[TAB_MYACCOUNT] = (ImageView) findViewById(R.id.myaccountImageView);
			} else {
				Log.debug("Acme_MainFrame", "Unsupported toolbar item: " + toolbarItem);
			}
		}
		
		// Top bar (with forward and backwards buttons)
		if (AppSettings.getBoolean("Navigation.Enable top toolbar", true)) {
			// Inflate topbar layout
			View.inflate(this, R.layout.topbar, mainFrameLayout);

			// Get references to the topbar and button
			topBar = (RelativeLayout) mainFrameLayout.findViewById(R.id.topbar);
			backButton = (ImageView) topBar.findViewById(R.id.backButton);
			forwardButton = (ImageView) topBar.findViewById(R.id.forwardButton);
		}

		// Listeners are attached after the buttons exist. Back and forward buttons exist only with
		// a top bar.
		setTabClickListeners();
		if (topBar != null) {
			backButton.setOnClickListener(new BackClickListener(this));
			forwardButton.setOnClickListener(new ForwardClickListener(this));
		}

		Analytics.getInstance();
		Log.debug("Reader", "appLaunch analytics function triggered.");

		Analytics.getInstance();
		Log.debug("Reader", "setup analytics function triggered.");

		// No reader exists yet, so the reader tabs start disabled. Account stays disabled until
		// setAccountEnabled(true) is called.
		updateTabEnabledState();
		setAccountEnabled(false);
		
		applyOrientationLock();
		
		mainFrameLayout.setFocusableInTouchMode(true);

		// A null username means the credentials have not been loaded yet.
		if(userSettings.getUsername() == null) { // can be not null when perhaps coming from login page
			userSettings.load(this);
		}
		// try an auto-login if necessary
		if (!"".equals(userSettings.getUsername())
			&& !"".equals(userSettings.getPassword()))
		{
			try {
				Class c = ReaderActivity.class.getClassLoader().loadClass(
						"com.telsator.digimagkiosk.kioskfacade.AutoLogin");
				AutoLoginHandler autoLoginHandler = (AutoLoginHandler)c.newInstance();
				autoLoginHandler.autoLogin();
			} catch (IllegalAccessException iae) {
				iae.printStackTrace();
			} catch (InstantiationException ie) {
				ie.printStackTrace();
			} catch (ClassNotFoundException cnfe) {
				cnfe.printStackTrace();	
			}
		}

		// If we have a fixed height, just init and skip the posted getter
		if (DigiMagSettings.useFixedStatusBarHeight) {
			this.statusBarHeight = DigiMagSettings.fixedStatusBarHeight;
			Log.debug("Acme_MainFrame", "Statusbarheight from fixed DigiMagSettings: "
					+ this.statusBarHeight);
			handleLaunchIntent();
		} else {
			// Launching intent is handled by the StatusBarHeightTask
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.post(new StatusBarHeightTask(this));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Analytics.getInstance();
		Log.debug("Reader", "teardown analytics function triggered.");

		Analytics.getInstance();
		Log.debug("Reader", "appExit analytics function triggered.");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With an empty history, BACK closes the MainFrame.
			if (tabHistory.size() == 0) {
				finish();
			} else {
				// Setting this flag keeps the re-selected tab from pushing the tab being left, so
				// repeated BACK presses walk back through the history. For example, with the
				// reader open, picking Store pushes 9 and then picking Library pushes 3. BACK pops
				// 3 and shows Store, and the next BACK pops 9, which selects READER and returns to
				// the reader.
				suppressHistoryPush = true;
				selectTab(((Integer) tabHistory.pop()).intValue());
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			// MENU toggles the toolbars only while the reader is the current activity and its page
			// viewer is closed.
			if (readerActivity != null && activityManager.getCurrentActivity() == readerActivity && !readerActivity.isPageViewerShown()) {
				toggleToolbars();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	@Override
	public void onNewIntent(Intent intent) {
		// handleLaunchIntent reads getIntent(), so the new intent must be stored first.
		setIntent(intent);
		// Relaunch the application, the mainframe will handle new intents.
		handleLaunchIntent();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Create new connection change receiver
		connectionReceiver = new ConnectionChangeReceiver();
		// Registered in onStart and unregistered in onStop. These must stay paired, because
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered.
		registerReceiver(connectionReceiver, new IntentFilter(
				android.net.ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onStop() {
		super.onStop();

		// When the mainframe is stopped and a magazine was open. The open
		// issue and page are remembered
		if (readerActivity != null && readerActivity.getIssue() != null) {
			SharedPreferences prefs = getSharedPreferences(PREFERENCE_FILE_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			if (readerActivity.getIssuePath() != null) {
				editor.putString(PREFERENCE_SETTING_LAST_ISSUE_PATH,
						readerActivity.getIssuePath());
			}

			IssueNavigator issue = readerActivity.getIssue();

			editor.putInt(PREFERENCE_SETTING_LAST_ARTICLE_INDEX,
					issue.getArticleIndex());
			editor.putInt(PREFERENCE_SETTING_LAST_PAGE_INDEX,
					issue.getPageOffset());

			// commit writes synchronously before the activity stops.
			editor.commit();
		}

		unregisterReceiver(connectionReceiver);
	}

	public final LocalActivityManager getActivityManager() {
		return activityManager;
	}

	public final LoginCredentials getUserSettings() {
		return userSettings;
	}

	/**
	 * Indicate if there has been an issue opened.
	 * 
	 * @return True if there is an issue opened.
	 */
	public final boolean hasIssueOpen() {
		// Both a reader and its issue are needed for this to be true.
		boolean hasIssueOpen = readerActivity != null && readerActivity.getIssue() != null;

		Log.debug("Acme_MainFrame",
				"hasIssueOpen == " + hasIssueOpen);
		return hasIssueOpen;
	}
}
