/*
 * Handles the web popup's back button. It finds the popup's web view in the reader container and
 * steps it back through its history while possible, closing the popup once there is no earlier
 * page.
 */
package com.telsator.reader.dmobjects;

import android.view.View;
import android.webkit.WebView;

import com.telsator.digimagsolution.R;
import com.telsator.reader.ReaderActivity;
import com.telsator.sharedlibrary.Log;

final class WebPopupBackListener implements View.OnClickListener {
	private WebLinkObject owner;
	
	WebPopupBackListener(WebLinkObject owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		Log.debug("WebLink", "Popup#Backbutton#onClick()");
		
		WebView wv = (WebView)(ReaderActivity.getInstance().getReaderContainer().findViewById(R.id.webLinkWebView));
		if(wv.canGoBack()) {
			wv.goBack();
		} else {
			WebLinkObject.closePopup(owner);
		}
	}
}
