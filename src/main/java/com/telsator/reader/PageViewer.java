package com.telsator.reader;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telsator.account.LoginCredentials;
import com.telsator.settings.AppSettings;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagsolution.R;
import com.telsator.mainframe.MainFrame;
import com.telsator.reader.issue.Article;
import com.telsator.reader.issue.IssueNavigator;
import com.telsator.settings.DigiMagSettings;
import com.telsator.sharedlibrary.DeviceInfo;
import com.telsator.sharedlibrary.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for the page viewer, a horizontal listview in the Reader screen where
 * the user can scroll through different pages to find an article or page.
 */
public final class PageViewer
{
	/** The gallery that shows the paging thumbnails. */
	Gallery pageGallery;
	/** The context from which to read package data. */
	private Context context;
	/** The document reference. */
	IssueNavigator document;
	/** The relative layout that contains the page viewer UI. */
	private RelativeLayout viewerLayout;
	/** The parent of the viewer layout. */
	private ViewGroup parentView;
	/** The label gallery that shows the section labels. */
	private Gallery labelGallery;
	/** Whether the orientation aware page viewer thumbs feature is enabled. */
	boolean orientationAwareThumbs;
	/** Whether the horizontal navigation feature is enabled. */
	boolean horizontalNavigation;
	/** The minimum thumbnail height. */
	int minThumbHeight;
	/** The maximum thumbnail height. */
	int maxThumbHeight;
	/** The gesture detector for page thumbnail gestures. */
	GestureDetector gestureDetector;
	/** Bitmap representing a small dot for bullets. */
	Bitmap bulletBitmap;
	/** Indicates whether or not the story bullet should be visible. */
	boolean showStoryBullet;
	/** Indicates whether or not the story description should be visible. */
	boolean showStoryDescription;
	/** Indicates whether or not the flipview header should be shown. */
	private boolean showHeader;
	/** Indicates whether or not the scrubber bar is enabled. */
	boolean scrubberEnabled;
	/** Indicates whether or not the section labels should be shown. */
	private boolean showSectionLabels;
	/** The position the scrubber was in at the start of tracking touch. */
	int scrubStartProgress = 0;
	/** The animation for hiding/showing this view. */
	private Animation currentAnimation;
	/** The seekbar for scrubbing. */
	SeekBar scrubber;
	/** The close button in the header. */
	private ImageView closeButton;
	/** A list with the all the labels. */
	ArrayList labels;
	/** The page adapter for the viewer. */
	PageAdapter pageAdapter;
	/** The label adapter for the viewer. */
	private BaseAdapter labelAdapter;
	/** The pending position. */
	int pendingPosition;
	/** The pending index. */
	int pendingIndex;
	/** The view of the currently selected label. */
	ViewGroup selectedLabel;

	/**
	 * Creates an empty instance without any UI.
	 */
	public PageViewer()
	{
	}

	/**
	 * Creates a new instance of the PageViewer.
	 * @param context The context to read resources from.
	 * @param parent The parent view to add the UI to.
	 */
	public PageViewer(final Context context, final RelativeLayout parent)
	{
		this.context = context;
		this.parentView = parent;
		// Needs the reader activity singleton with an issue loaded, because document and labels
		// both come from it.
		document = ReaderActivity.getInstance().getIssue();
		labels = document.getIntentNames();

		// Inflate layout and add it.
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false so the parent's layout params apply; the view is added explicitly
		// below.
		viewerLayout = (RelativeLayout) inflater.inflate(R.layout.pageviewer, parent, false);
		// Inserting at the tab bar's index keeps the tab bar drawn above the viewer. If the tab
		// bar is missing, the index is -1 and addView appends at the end.
		final int index = parent.indexOfChild(parent.findViewById(R.id.tabbarWrapper));
		parent.addView(viewerLayout, index);
		// Consumes every touch on the viewer background so it never reaches views underneath.
		viewerLayout.setOnTouchListener(new InterceptTouchListener());

		// Hide.
		viewerLayout.setVisibility(View.GONE);

		// Set thumbnail gallery.
		pageGallery = (Gallery) viewerLayout.findViewById(R.id.pageViewerImgGallery);

		// Read flags from settings.
		showStoryBullet = AppSettings.isEnabled("Flipview.Show story bullet");
		showStoryDescription = AppSettings.getBoolean("Flipview.Show story description");
		scrubberEnabled = AppSettings.getBoolean("Flipview.Page scrubber enabled");
		showHeader = AppSettings.isEnabled("Flipview.Show flipview header");
		orientationAwareThumbs = AppSettings.getBoolean("Flipview.Thumbs.Make thumbs orientation aware");
		horizontalNavigation = AppSettings.getBoolean("Navigation.Horizontal page navigation");
		// Only this flag passes an explicit default, true.
		showSectionLabels = AppSettings.getBoolean("Flipview.Show section labels", true);

		// Inflate scrubber if enabled and get reference to it.
		if (scrubberEnabled)
		{
			// A ViewStub inflates only once. When the scrubber is disabled, scrubber stays null,
			// so every use must be guarded by scrubberEnabled.
			final ViewStub scrubberStub = (ViewStub) viewerLayout.findViewById(R.id.pageviewerScrubberStub);
			final View scrubberView = scrubberStub.inflate();
			scrubber = (SeekBar) scrubberView.findViewById(R.id.gallerySeekBar);
		}

		// Inflate label gallery if enabled and get reference to it.
		if (showSectionLabels)
		{
			// When labels are disabled, labelGallery and labelAdapter stay null; their listeners
			// are wired only under the same flag.
			final ViewStub labelGalleryStub = (ViewStub) viewerLayout.findViewById(R.id.labelGalleryStub);
			final View labelGalleryView = labelGalleryStub.inflate();
			labelGallery = (Gallery) labelGalleryView.findViewById(R.id.LabelGallery);
		}

		// Set min and max thumb height.
		minThumbHeight = AppSettings.getInt("Flipview.Thumbs.Minimum page thumb height", 100);
		// Defaults are 100 and 130. Nothing here checks that the minimum is at most the maximum.
		maxThumbHeight = AppSettings.getInt("Flipview.Thumbs.Maximum page thumb height", 130);

		// Set gallery spacing (margin between images).
		final int spacing = AppSettings.getInt("Flipview.Margins.Flipview thumb margin", 25);
		pageGallery.setSpacing(spacing);
		
		// set topmargin gallery based on setting
		final int topMarginPages = AppSettings.getInt("Flipview.Margins.Pages top margin in flipviewer", 25);
		final RelativeLayout.LayoutParams galleryParams = (RelativeLayout.LayoutParams) pageGallery.getLayoutParams();
		// This changes the gallery's own params object, and setLayoutParams applies it.
		galleryParams.topMargin = topMarginPages;
		pageGallery.setLayoutParams(galleryParams);

		// Get the bullet bitmap for use when drawing page thumbs.
		bulletBitmap = BitmapFactory.decodeResource(parent.getContext().getResources(), R.drawable.flipviewbullet);

		// If the header is enabled / used.
		if (showHeader)
		{
			// Inflate the header and put it inside the top wrapper.
			final RelativeLayout topWrapper = (RelativeLayout) viewerLayout.findViewById(R.id.pageViewerTopWrapper);
			// With a root given, the header is attached to topWrapper, so it is looked up there.
			View.inflate(context, R.layout.pageviewer_header, topWrapper);

			// Set the header name (title of the issue).
			final RelativeLayout header = (RelativeLayout) topWrapper.findViewById(R.id.pageViewerHeader);
			final TextView headerName = (TextView) header.findViewById(R.id.pageViewerHeaderIssueTitle);
			headerName.setText(ReaderActivity.getInstance().getIssue().getTitle());

			// In order to not let the thumbnail gallery overlap the title, we'll push it down a bit. Right below header.
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pageGallery.getLayoutParams();
			// This is the same params object that got the top margin, so the margin is kept and
			// the gallery sits below the header.
			params.addRule(RelativeLayout.BELOW, R.id.pageViewerHeader);
			pageGallery.setLayoutParams(params);

			// Find the close button and set its click listener.
			closeButton = (ImageView) header.findViewById(R.id.closebutton);
			closeButton.setOnClickListener(new CloseButtonListener());
		}

		// Set the page adapter.
		pageAdapter = new PageAdapter(this);
		pageGallery.setAdapter(pageAdapter);
		if (showSectionLabels)
		{
			labelAdapter = new LabelAdapter(this, context);
			labelGallery.setAdapter(labelAdapter);
		}

		// Create gesture detector for page thumbnail gestures.
		gestureDetector = new GestureDetector(new FlingGestureListener());

		// If scrubbing is enabled:
		// When selecting a page, set the right scrubber slider position.
		if (scrubberEnabled)
		{
			// PageSelectedListener writes to scrubber, so it is registered only when the scrubber
			// exists.
			pageGallery.setOnItemSelectedListener(new PageSelectedListener(this));
		}

		// When selecting a page, set that page in the reader.
		pageGallery.setOnItemClickListener(new PageClickListener(this));

		// Pass touches on the page gallery to the gesture detector.
		pageGallery.setOnTouchListener(new PageTouchListener(this));

		// If scrubbing is enabled:
		// When the scrubber handle has changed position, select the appropriate page.
		if (scrubberEnabled)
		{
			// scrubber is non-null only inside this guard.
			scrubber.setOnSeekBarChangeListener(new ScrubberChangeListener(this));
		}

		if (showSectionLabels)
		{
			// when selecting label, set the right page
			labelGallery.setOnItemClickListener(new LabelClickListener(this));

			labelGallery.setOnItemSelectedListener(new LabelSelectedListener(this));
		}

	}

	/**
	 * Builds the JSON object that reports the logged-on state.
	 * @param activity The calling activity.
	 * @param credentials The login credentials object that provides the username, password, etc.
	 * @return The JSON object, or null if building it failed.
	 */
	public static JSONObject buildLoggedOnJson(final Activity activity, final LoginCredentials credentials)
	{
		// Used to return JSON in.
		JSONObject jsonObject = null;

		// Any JSONException is logged and yields null instead of a partial object, so callers must
		// check for null.
		try
		{
			// Create result object.
			final JSONObject result = new JSONObject();
			result.put("loggedOn", credentials.isLoggedOn());
			result.put("username", credentials.getUsername());
			result.put("keepSignedIn", credentials.isKeepSignedIn(activity));

			// Wrap result in JSON object.
			jsonObject = wrapResult(result);
		}
		catch (JSONException e)
		{
			Log.write("DMHTMLStoreJSONBuilder", "Building Logged On JSON failed!");
		}

		// Return the JSON if success and null if not.
		return jsonObject;
	}

	/**
	 * Peforms the actual building of the settings JSON.
	 * @param activity The activity that this method is called from.
	 * @param hasIssueOpen Indicates whether we have issue opened or not.
	 * @return The JSON object, or null if building it failed.
	 */
	public static JSONObject buildSettingsJson(final Activity activity, final boolean hasIssueOpen)
	{
		// Used to return JSON in.
		JSONObject jsonObject = null;

		try
		{
			// Create result object.
			final JSONObject result = new JSONObject();

			// Create the settings object.
			final JSONObject settings = new JSONObject();

			// Device name.
			String density;
			// Only low, medium and high density get a suffix. Any other density adds nothing after
			// the comma in device_name.
			switch (activity.getResources().getDisplayMetrics().densityDpi)
			{
			case DisplayMetrics.DENSITY_LOW:
				density = "ldpi";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				density = "mdpi";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				density = "hdpi";
				break;
			default:
				density = "";
			}
			settings.put("device_name", "Android " + Build.VERSION.RELEASE + "," + density);

			// Device identifier.
			settings.put("device_id", DeviceInfo.getDeviceId(MainFrame.getInstance()));

			// Default to gridview in store?
			settings.put("default_to_gridview_in_store", true);

			// Fetch the enable filter setting.
			settings.put("enable_filter", AppSettings.getBoolean("Store.Enable filter", true));

			// Has an issue opened?
			settings.put("has_issue_open", hasIssueOpen);

			// Subscriptions?
			settings.put("subscriptions", true);

			// Orientation.
			int orientation;
			// Landscape is reported as 90; portrait and any other mode as 0.
			if (MainFrame.getInstance().getDisplayMode() == Configuration.ORIENTATION_LANDSCAPE)
			{
				orientation = 90;
			}
			else if (MainFrame.getInstance().getDisplayMode() == Configuration.ORIENTATION_PORTRAIT)
			{
				orientation = 0;
			}
			else
			{
				orientation = 0;
			}
			settings.put("orientation", orientation);

			// Go back to library view after login?
			settings.put("switch_to_library_after_login", true);

			// User interface styles.
			final JSONArray style = new JSONArray();
			style.put("External");
			style.put("Market");
			settings.put("userinterface_style", style);

			// Locale.
			settings.put("user_locale", Locale.getDefault().toString());

			// Place settings object into result object.
			result.put("settings", settings);

			// Wrap result in JSON object.
			jsonObject = wrapResult(result);
		}
		catch (JSONException e)
		{
			Log.write("DMHTMLStoreJSONBuilder", "Building Settings JSON failed!");
		}

		// Return the JSON.
		return jsonObject;
	}

	/**
	 * Perform a serialisation of the Object tree to JSON.
	 * 
	 * @param issue The issue to build JSON for.
	 * @return The JSON object, or null if building it failed.
	 */
	public static JSONObject buildIssueJson(final Issue issue)
	{
		// Jackson serialises the issue, and org.json reparses it, so "issue" holds a nested object
		// rather than a string.
		final ObjectMapper mapper = new ObjectMapper();
		JSONObject jsonObject = null;

		// Write value as a string and pass it in the issue object.
		try
		{
			final String json = mapper.writeValueAsString(issue);

			final JSONObject result = new JSONObject();
			final JSONObject jObj = new JSONObject(json);

			result.put("issue", jObj);

			// Wrap result in JSON object.
			jsonObject = wrapResult(result);
		}
		catch (final JsonGenerationException exception)
		{
			// All four failure types log the same message and leave the result null.
			Log.write("DMHTMLStoreJSONBuilder", "Building Issue Updated JSON failed!");
		}
		catch (final JsonMappingException exception)
		{
			Log.write("DMHTMLStoreJSONBuilder", "Building Issue Updated JSON failed!");
		}
		catch (final IOException exception)
		{
			Log.write("DMHTMLStoreJSONBuilder", "Building Issue Updated JSON failed!");
		}
		catch (JSONException e)
		{
			Log.write("DMHTMLStoreJSONBuilder", "Building Issue Updated JSON failed!");
		}

		// Return the JSON.
		return jsonObject;
	}
	
	/**
	 * Builds the JSON object that reports the connection state and type.
	 * @param  connectionType The connection that the app is using right now, like
	 *                         if it is an wifi connection or mobile network connection.
	 * @return The JSON object, or null if building it failed.
	 */
	public static JSONObject buildConnectionJson(final String connectionType)
	{
		// Used to return JSON in.
		JSONObject jsonObject = null;

		try
		{
			// Create result object.
			final JSONObject result = new JSONObject();
			
			String connectionState = "";
			String reportedConnectionType = "";
			// Offline always reports cache, whatever connectionType is. When online, a null type
			// reports cache, and a type other than WIFI or MOBILE leaves the type empty.
			if (ReaderUtils.isNetworkAvailable())
			{
				// Network is available: set appropriate state.
				connectionState = "online";
				
				// Figure out connection type.
				if (connectionType == null)
				{
					reportedConnectionType = "cache";
				}
				else
				{
				    if (connectionType.equals("WIFI"))
				    {
				        reportedConnectionType = "wifi";
				    }
				    else if (connectionType.equals("MOBILE"))
				    {
				        reportedConnectionType = "3G";
				    }
				}
			}
			else
			{
				// Network is not available: set state to offline & type to cache.
				connectionState = "offline";
				reportedConnectionType = "cache";
			}
			
			// Place connection state and connection type in object.
			result.put("state", connectionState);
			result.put("type", reportedConnectionType);

			// Wrap result in JSON object.
			jsonObject = wrapResult(result);
		}
		catch (JSONException e)
		{
			Log.write("DMHTMLStoreJSONBuilder", "Building Has Connection JSON failed!");
		}

		// Return the JSON if success and null if not.
		return jsonObject;
	}
	
	/**
	 * Wraps the result of the JSON serialisation in required JSON objects before returning it.
	 * 
	 * @param result The settings/issue/logged on JSON object.
	 * @return The final JSON object that can be returned to JS.
	 * @throws JSONException In case of problems with building the final JSON object.
	 */
	public static JSONObject wrapResult(final JSONObject result) throws JSONException
	{
		final JSONObject wrapper = new JSONObject();
		// Every reply carries id 1 and version "2.0". A null result omits the "result" key rather
		// than writing null.
		wrapper.put("id", 1);
		wrapper.put("jsonrpc", "2.0");

		// Only add result object if not null.
		if (result != null)
		{
			wrapper.put("result", result);
		}
		return wrapper;
	}

	/**
	 * Sets the selected values to the given label.
	 * @param v The view containing the label.
	 * @param state 0 to show the label as selected, any other value to clear the selection.
	 */
	protected static void setSectionSelected(final ViewGroup v, final int state)
	{
		// Views without a LabelTextView are left unchanged.
		final TextView tv = (TextView) v.findViewById(R.id.LabelTextView);
		if (tv != null)
		{
			if (state == 0)
			{
				tv.setBackgroundResource(R.drawable.flipviewselectedsectionbutton);
			}
			else
			{
				tv.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	/**
	 * Removes this viewer from its parent and releases its references.
	 */
	public final void destroy()
	{
		// After this, context and parent are cleared, so hide, show and destroy must not be called
		// again.
		parentView.removeView(viewerLayout);
		parentView = null;
		context = null;
	}

	/**
	 * Hides this viewer.
	 * @param force <i>True</i> if animation should be forced.
	 */
	public final void hide(final boolean force)
	{
		// Returns early when already hidden, so the shown flags in the activity and main frame are
		// not reset twice.
		if (!isShowing())
		{
			return;
		}

		// Without force, a hide is dropped while any animation is still attached to the layout,
		// such as a show in progress.
		if (force || viewerLayout.getAnimation() == null)
		{
			currentAnimation = AnimationUtils.loadAnimation(context, R.anim.flipview_hide);
			currentAnimation.setDuration(DigiMagSettings.flipViewAnimationDuration);
			viewerLayout.startAnimation(currentAnimation);
			viewerLayout.setVisibility(View.GONE);
			MainFrame.getInstance().setHomeSelected(false);
			ReaderActivity.getInstance().setPageViewerShown(false);
		}
	}

	/**
	 * Shows this viewer.
	 */
	public final void show()
	{
		if (isShowing())
		{
			return;
		}

		// Unlike hide, there is no force here: a show is dropped while an animation is attached.
		if (viewerLayout.getAnimation() == null)
		{
			currentAnimation = AnimationUtils.loadAnimation(context, R.anim.flipview_show);
			currentAnimation.setDuration(DigiMagSettings.flipViewAnimationDuration);
			viewerLayout.startAnimation(currentAnimation);
			viewerLayout.setVisibility(View.VISIBLE);
			MainFrame.getInstance().setHomeSelected(true);
			ReaderActivity.getInstance().setPageViewerShown(true);
		}
	}

	/**
	 * Returns true if this viewer is shown.
	 * @return True if the viewer is shown.
	 */
	public final boolean isShowing()
	{
		// Only VISIBLE counts as showing; INVISIBLE and GONE are both hidden.
		return viewerLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Triggers the pages in this viewer to refresh.
	 */
	public final void refresh()
	{
		// Refresh the pages.
		pageAdapter.notifyDataSetChanged();
		// Resyncing after the data change keeps the gallery and scrubber on the current page.
		syncSelection();
	}

	/**
	 * Syncs the selection in the gallery with the selected page.
	 */
	public final void syncSelection()
	{
		// If horizontal page navigation is enabled, count the pages of the articles before the current one.
		int galleryIndex;
		// With horizontal navigation every page is a gallery item, so the index is the page total
		// of the earlier articles. For example, articles of 3 and 2 pages before the current one
		// give index 5, its first page. Otherwise there is one item per article.
		if (horizontalNavigation)
		{
			final ArrayList articles = document.getArticles();
			final Article currentArticle = document.getCurrentArticle();
			galleryIndex = 0;
			for (final Object article : articles)
			{
				// This is an identity comparison. If the current article is not in the list, the
				// sum covers every article.
				if (article == currentArticle)
				{
					break;
				}

				galleryIndex += ((Article) article).getPageCount();
			}
		}

		else
		{
			galleryIndex = document.getArticleIndex();
		}

		if (scrubberEnabled)
		{
			scrubber.setProgress(0);

			// Progress is clamped to the last item: 10 items and index 12 give 9. The gallery
			// selection below is not clamped.
			if (pageAdapter.getCount() > galleryIndex)
			{
				scrubber.setProgress(galleryIndex);
			}

			else // the index is past the last page
			{
				scrubber.setProgress(pageAdapter.getCount() - 1);
			}
		}
		pageGallery.setSelection(galleryIndex);
	}
}
