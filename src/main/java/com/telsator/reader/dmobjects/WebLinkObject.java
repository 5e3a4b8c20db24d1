package com.telsator.reader.dmobjects;

import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.digimagsolution.R;
import com.telsator.mainframe.MainFrame;
import com.telsator.reader.ReaderActivity;
import com.telsator.reader.ReaderUtils;
import com.telsator.reader.gui.WebDownloadListener;
import com.telsator.reader.gui.WebViewTouchListener;
import com.telsator.settings.AppSettings;
import com.telsator.sharedlibrary.Log;

/**
 * A transparent clickable area over the link rectangle; a click opens the URL through
 * WebLinkClient and the popup.
 */
public final class WebLinkObject extends LayoutItem {
	// =============================================================================================
	// PRIVATE MEMBERS
	// =============================================================================================
	private View touchOverlay;

	// =============================================================================================
	// PACKAGE-PROTECED MEMBERS
	// =============================================================================================
	ViewGroup popupView;
	String url;
	boolean overlayMode;
	FrameLayout parentLayout;
	/**
	 * Records whether a lock was in effect when the popup opened, so closing reapplies it.
	 */
	boolean orientationLocked = false;
	boolean zoomEnabled = true;

	// =============================================================================================
	// PRIVATE METHODS
	// =============================================================================================
	private void clearViews(){
		touchOverlay = null;
	    parentLayout = null;
	}

	// =============================================================================================
	// PACKAGE-PROTECTED METHODS
	// =============================================================================================
	/**
	 * Opens the url in a popup WebView on top of the reader.
	 */
	void openPopup(){
		// getString is dereferenced directly, so a missing setting that returns null throws here.
		orientationLocked = AppSettings.getString("Navigation.Orientation lock").equals("Landscape")
				|| AppSettings.getString("Navigation.Orientation lock").equals("Portrait");
		// Allow rotation of the popup when configured, even if the orientation is locked.
		if(orientationLocked && AppSettings.getBoolean("Navigation.Allow fullscreen object rotation when locked", false)){
			MainFrame.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		// Hides the toolbar while the popup is open; undone by closePopup.
		ReaderActivity.getInstance().setPageViewerShown(true);
		MainFrame.getInstance().hideToolbars(true);

		popupView = (ViewGroup) View.inflate(ReaderActivity.getInstance(), R.layout.weblink_internal, null);
		ImageView backButton = (ImageView) popupView.findViewById(R.id.weblinkBackButton);
		ImageView closeButton = (ImageView) popupView.findViewById(R.id.weblinkCloseButton);
		WebView webView = (WebView) popupView.findViewById(R.id.webLinkWebView);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		backButton.setOnClickListener(new WebPopupBackListener(this));
		closeButton.setOnClickListener(new PopupCloseClickListener(this));
		webView.setWebViewClient(new WebLinkClient(this));
		webView.setOnTouchListener(new WebViewTouchListener());
		webView.setDownloadListener(new WebDownloadListener());
		webView.setWebChromeClient(new JsAlertChromeClient());
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.loadUrl(url);

		// Pauses the page controller; closePopup un-pauses it.
		ReaderActivity.getInstance().getPageController().setPaused(true);
		ReaderActivity.getInstance().getReaderContainer().addView(popupView);
	}

	/**
	 * Closes the popup of the web link and shows the reader again.
	 */
	static void closePopup(WebLinkObject owner){
		// Re-enable the orientation lock of the application again.
		if(owner.orientationLocked){
			MainFrame.getInstance().applyOrientationLock();
		}

		// Close and destroy the WebView.
		WebView webView = (WebView) owner.popupView.findViewById(R.id.webLinkWebView);
		// Destroyed before the view is removed; popupView is nulled next, so a second close would
		// hit a null popupView.
		webView.destroy();

		// Remove the view
		ReaderActivity.getInstance().getReaderContainer().removeView(owner.popupView);
		owner.popupView = null;
		ReaderActivity.getInstance().getPageController().setPaused(false);
		// Show the toolbar again.
		ReaderActivity.getInstance().setPageViewerShown(false);
		MainFrame.getInstance().refreshToolbarVisibility();
	}

	// =============================================================================================
	// PUBLIC METHODS
	// =============================================================================================
	/**
	 * Instantiates a "WebLink" object
	 * @param name - web link name
	 * @param left - left position of the tag area
	 * @param top - top position of the tag area
	 * @param width - width of the tag area
	 * @param height - height of the tag area
	 */
	public WebLinkObject(String name, int left, int top, int width, int height) {
		super(name, left, top, width, height);
	}

	//******** LAYOUTITEM METHODS ********/
	@Override
	public void onPageLoad(FrameLayout container){
		Log.debug("WebLink","onPageLoad() @" + super.getLeft() + "," + super.getTop() + " [" + super.getWidth() + "x" + super.getHeight() + "]");
	}

	/**
	 * Sets the url.
	 * @param url
	 */
	public void setUrl(String url){
		if(url.startsWith("bundle://")){
			// Resolve bundle URLs to local file URLs.
			this.url = ReaderUtils.toFileUrl(url.replace("bundle://",""));
		} else {
			this.url = url;
		}
	}

	/**
	 * Set the overlayMode property.
	 * @param overlayMode - true to open the WebView in overlay mode, false otherwise.
	 */
	public void setOverlayMode(boolean overlayMode){
		this.overlayMode = overlayMode;
	}

	@Override
	public void onPageStart(FrameLayout container){

	}

    /**
     * Sets the ZoomEnabled property.
     * @param zoomEnabled - true when zooming is enabled for the WebView, false otherwise.
     */
    public void setZoomEnabled(boolean zoomEnabled){
    	Log.debug("Reader", "WebView: " + zoomEnabled);
    	this.zoomEnabled = zoomEnabled;
    }

	@Override
	public void onPageBlur(FrameLayout container){

	}

	@Override
	public void onPageRecycled(FrameLayout container){
		clearViews();
	}

	@Override
	public void onPageAttach(FrameLayout container){
		this.parentLayout = container;

		// Transparent overlay that catches the clicks on the link area.
		touchOverlay = new View(container.getContext());
		// Resource 0 clears any background, leaving the area invisible but still clickable.
		touchOverlay.setBackgroundResource(0);

		// Touch overlay
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
		//adjust left,top,right,bottom
		layoutParams.setMargins(super.getLeft(), super.getTop(), 0, 0);
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

		touchOverlay.setLayoutParams(layoutParams);
		touchOverlay.setOnClickListener(new WebLinkClickListener(this));

		// Finally, add the overlay on the main container
		container.addView(touchOverlay);
	}

	@Override
	public void onPageDetach(FrameLayout container){
		clearViews();
	}

	@Override
	public void onPageLeave(FrameLayout container){
	}

	@Override
	public void onPageLeaveCancelled(FrameLayout container){
	}
}
