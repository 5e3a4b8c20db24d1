package com.telsator.reader.dmobjects;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.telsator.digimagsolution.R;
import com.telsator.reader.ReaderActivity;
import com.telsator.reader.ReaderUtils;
import com.telsator.sharedlibrary.Log;

import java.net.MalformedURLException;
import java.net.URL;

final class ReaderWebViewClient extends WebViewClient {

	private WebViewObject webObject;

	ReaderWebViewClient(WebViewObject webObject) {
		this.webObject = webObject;
	}

	/**
	 * Shows the error page by removing the WebView and adding the error layout instead.
	 */
	private void showErrorPage(WebView view){
		if(view != null){
			view.stopLoading();
		}
		// Shown once: a later failure finds the WebView already replaced by the error page.
		if(this.webObject.webViewRoot.getParent() == null){
			return;
		}
		FrameLayout errorLayout = (FrameLayout)View.inflate(this.webObject.container.getContext(), R.layout.webview_error, null);
		errorLayout.setLayoutParams(this.webObject.containerParams);
		errorLayout.setOnTouchListener(new ConsumeTouchListener());

		// hide the webView
        this.webObject.container.removeView(this.webObject.webViewRoot);

        // show the error layout
        this.webObject.container.addView(errorLayout);
	}

	@Override
    public void onLoadResource(WebView view, String url) {
		// For URLs that are not local: show an error page
		// if the device has no network connection.
        if( ! ReaderUtils.isLocalUrl(url)){
        	if(ReaderUtils.isNetworkAvailable()){
        		ReaderUtils.handleYoutubeUrl(view.getContext(), view, url);
        	} else {
        		showErrorPage(view);
        	}
        }
    }

	@Override
	public void onReceivedError(WebView view,
			int errorCode,
			String description,
			String failingUrl){
		Log.debug("WebView", "onReceivedError()#" + description);
		showErrorPage(view);
	}

	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Handle 'ww://' URLs here. All other URLs are loaded in the WebView.
		if(url.startsWith("ww://")){
			try {
				URL wwUrl = new URL(( url.replaceFirst("ww://", "http://")));
			 	String wwCall = wwUrl.getHost();
			 	Log.debug("WebView", "call=[" + wwCall + "]");
			 	if(wwCall.equals("storylink")){
			 		String itemId = WebViewObject.getQueryParam("itemid", url);
			 		String pageIndex = WebViewObject.getQueryParam("pageindex", url);
			 		// Missing or empty pageindex defaults to the first page (1-based).
			 		if(pageIndex == null || pageIndex.equals("")){
			 			pageIndex = "1";
			 		}
			 		Log.debug("WebView", "itemid=[" + itemId + "]");
			 		Log.debug("WebView", "pageindex=[" + pageIndex + "]");
			 		try {
			 			// A missing itemid is null and throws NumberFormatException, which is
			 			// logged and ignored.
			 			int iItemId =  Integer.parseInt(itemId);
			 			int iPageIndex = Integer.parseInt(pageIndex);
			 			ReaderActivity reader = ReaderActivity.getInstance();
						if(reader != null){
							reader.gotoArticle(iItemId, iPageIndex - 1);
						}
			        }
			        catch(NumberFormatException ex){
			        	Log.debug("WebView", "Unable to parse itemid or pageindex of story link " + ex);
			        }
			 	}
			} catch (MalformedURLException e) {
				Log.debug("WebView", "Unable to parse url " + e);
			}
		} else {
			// Load the URL (http://...) in the WebView.
			view.loadUrl(url);
		}

		// We've handled the URL, so we return true to indicate this.
		return true;
    }
}
