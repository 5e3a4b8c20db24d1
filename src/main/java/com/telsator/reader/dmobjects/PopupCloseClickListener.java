package com.telsator.reader.dmobjects;

import android.view.View;
import android.webkit.WebView;

import com.telsator.digimagsolution.R;
import com.telsator.mainframe.MainFrame;
import com.telsator.reader.ReaderActivity;
import com.telsator.sharedlibrary.Log;

final class PopupCloseClickListener implements View.OnClickListener {

	private WebLinkObject owner;

	PopupCloseClickListener(WebLinkObject owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Log.debug("WebLink", "Popup#CloseButton#onClick()");

		// Re-enable the orientation lock of the application again.
		if(this.owner.orientationLocked){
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
		// Show the toolbar again.
		ReaderActivity.getInstance().setPageViewerShown(false);
		MainFrame.getInstance().refreshToolbarVisibility();
	}
}
