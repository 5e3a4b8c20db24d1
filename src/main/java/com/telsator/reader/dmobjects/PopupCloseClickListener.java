/*
 * Closes the owning web link's popup on click through WebLinkObject.closePopup. That method
 * destroys the popup WebView and restores paging and the toolbars.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.sharedlibrary.Log;

final class PopupCloseClickListener implements View.OnClickListener {

	private WebLinkObject owner;

	PopupCloseClickListener(WebLinkObject owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Log.debug("WebLink", "Popup#CloseButton#onClick()");
		WebLinkObject.closePopup(owner);
	}
}
