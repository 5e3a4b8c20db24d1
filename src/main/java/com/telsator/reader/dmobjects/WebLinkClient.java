/*
 * Drives the web view inside a web link popup. Every link navigation stays in the same view, and
 * the page gets focus when loading ends. On a load error, or when a remote resource is requested
 * while offline, loading stops and an error layer is laid over the popup.
 */
package com.telsator.reader.dmobjects;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.telsator.digimagsolution.R;
import com.telsator.reader.ReaderActivity;
import com.telsator.reader.ReaderUtils;
import com.telsator.sharedlibrary.Log;

final class WebLinkClient extends WebViewClient {
	private WebLinkObject owner;
	
	WebLinkClient(WebLinkObject owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true keeps the navigation inside this web view.
		view.loadUrl(url);
		return(true);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		view.requestFocus(View.FOCUS_DOWN);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.debug("WebLink", "onReceivedError()#" + description);

		showErrorView(view);
	}

	private void showErrorView(WebView view) {
		if (view != null)
			view.stopLoading();
		// One error layer is enough: a later failure finds the web view hidden behind it.
		if (view.getVisibility() == View.GONE)
			return;
        
		FrameLayout errorView = (FrameLayout)View.inflate(owner.popupView.getContext(), R.layout.webview_error, null);
		// Takes the web view's layout parameters, so the error layer covers the same area.
		errorView.setLayoutParams(view.getLayoutParams());
		errorView.setOnTouchListener(new ConsumeTouchListener());
		WebView webView = (WebView)ReaderActivity.getInstance().findViewById(R.id.webLinkWebView);
		// The web view stays in the popup, where closing the popup destroys it.
		webView.setVisibility(View.GONE);
		owner.popupView.addView(errorView);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		// Local URLs skip both the network check and the YouTube handling.
		if (ReaderUtils.isLocalUrl(url))
			return;
		
        if (ReaderUtils.isNetworkAvailable()) {
            // Remote resources go through ReaderUtils.handleYoutubeUrl only while the network is
            // available.
            ReaderUtils.handleYoutubeUrl(view.getContext(), view, url);
        } else {
            showErrorView(view);
        }
    }      
}
