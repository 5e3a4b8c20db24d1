package com.telsator.reader.dmobjects;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telsator.digimagsolution.R;
import com.telsator.reader.ReaderUtils;
import com.telsator.reader.gui.DMWebView;
import com.telsator.reader.gui.WebDownloadListener;
import com.telsator.settings.AppSettings;
import com.telsator.sharedlibrary.Log;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public final class WebViewObject extends LayoutItem{
	// =============================================================================================
	// PRIVATE MEMBERS
	// =============================================================================================
	private String url;
	/**
	 * Defaults to false, so the WebView takes horizontal touches unless allowPageSwipe() was
	 * called.
	 */
	private boolean pageSwipeAllowed = false;
	private boolean zoomEnabled = true;

	// =============================================================================================
	// PACKAGE-PROTECED MEMBERS
	// =============================================================================================
    ViewGroup webViewRoot;
    FrameLayout container;
    FrameLayout.LayoutParams containerParams;

    // =============================================================================================
 	// PACKAGE-PROTECTED METHODS
 	// =============================================================================================
	static String getQueryParam(final String parameterName, final String url){
	    String value = null;
	    try {
	              URI uri = new URI(url);
	              // URLEncodedUtils from the apache httpclient package
	              // (named charset: Android's copy reads null as ISO-8859-1, httpclient 4.4 throws)
	              for (NameValuePair param : URLEncodedUtils.parse(uri, "ISO-8859-1")) {
	                  if(param.getName().equals(parameterName)) {
	                      value = param.getValue();
	                      break;
	                  }
	              }
	    } catch (URISyntaxException e) {
	        // an invalid URI has no parameters, null is returned
	    }

	    return value;
	}

	// =============================================================================================
	// PRIVATE METHODS
	// =============================================================================================
    /**
     * Destroys the webView and releases the references to the views.
     */
    private void releaseWebView(){
    	if(webViewRoot != null){
    		((WebView)webViewRoot.findViewById(R.id.webView)).destroy();
    	}
    	this.containerParams = null;
	    this.webViewRoot = null;
	    this.container = null;
    }

	// =============================================================================================
	// PUBLIC METHODS
	// =============================================================================================
	/**
	 * Instantiates an "WebViewObject" object
	 * @param name - web link name
	 * @param left - left position of the tag area
	 * @param top - top position of the tag area
	 * @param width - width of the tag area
	 * @param height - height of the tag area
	 */
	public WebViewObject(String name, int left, int top, int width, int height){
		super(name, left, top, width, height);
	}

	/**
	 * Allows horizontal swiping to turn the pages.
	 */
	public void allowPageSwipe(){
		Log.debug("Reader", "JDOE__ allowHorizontalPageSwipe: " + true);
		this.pageSwipeAllowed = true;
	}

	//******** LAYOUTITEM METHODS ********/
	@Override
	public void onPageLoad(FrameLayout container){
		Log.debug("WebView", "onPageLoad()");
	}

	public void setUrl(String url){
		if(url.startsWith("bundle://")){
			// Resolve bundle URLs to local file URLs.
			this.url = ReaderUtils.toFileUrl(url.replace("bundle://",""));
		} else {
			this.url = url;
		}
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
	public void onPageStart(FrameLayout container){
	}

	@Override
	public void onPageBlur(FrameLayout container){
		if(webViewRoot != null){
			((WebView)webViewRoot.findViewById(R.id.webView)).clearFocus();
		}
	}

	@Override
	public void onPageRecycled(FrameLayout container){
		Log.debug("WebView", "onPageRecycled()");
		releaseWebView();
	}

	@Override
	public void onPageAttach(FrameLayout container){
		this.container = container;

		// Inflate the view as on the webview layout file.
		webViewRoot = (ViewGroup) View.inflate(container.getContext(), R.layout.webview, null);

		DMWebView webView = (DMWebView) webViewRoot.findViewById(R.id.webView);
		webView.setWebViewClient(new ReaderWebViewClient(this));
	    webView.setDownloadListener(new WebDownloadListener());

		// add view to container
		containerParams = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
		//adjust left,top,right,bottom
		containerParams.setMargins(super.getLeft(), super.getTop(), 0, 0);
		containerParams.gravity = Gravity.TOP | Gravity.LEFT;

		webView.setLayoutParams(containerParams);

	    webView.getSettings().setJavaScriptEnabled(true);
	    // Set plugins of the webView of true value
	    webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Check and enable transparency for Web Elements
		if(AppSettings.getBoolean("Colors.Enable transparent Web Elements", true)){
			webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		}

		// JavaScript alerts are shown as native dialogs titled with the page origin.
		webView.setWebChromeClient(new JsAlertChromeClient());
		Log.debug("WebView", "paint()#opening url '" + url + "'.");
		webView.loadUrl(url);

		// Only allow horizontal swipes when they were allowed
		webView.setTouchHandled(pageSwipeAllowed);
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);

		webView.setOnClickListener(new MainFrameClickListener());
		webView.setOnKeyListener(new WebViewKeyListener());

		// finally add the webView to the root view
		container.addView(webViewRoot);
	}

	@Override
	public void onPageDetach(FrameLayout container){
		releaseWebView();
	}

	@Override
	public void onPageLeave(FrameLayout container){
	}

	@Override
	public void onPageLeaveCancelled(FrameLayout container){
	}

}
