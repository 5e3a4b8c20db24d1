package com.telsator.reader.dmobjects;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telsator.sharedlibrary.Log;

/**
 * Opens the link in the in-app popup in overlay mode, otherwise in the device's browser.
 */
final class WebLinkClickListener implements View.OnClickListener {

	private WebLinkObject owner;

	WebLinkClickListener(WebLinkObject owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Log.debug("WebLink", "onClick()#" + owner.url);
		// The url and mode are read from the owner at tap time, so later changes to them take
		// effect on the next tap.
		if (owner.overlayMode) {
			owner.openPopup();
		} else {
			v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(owner.url)));
		}
	}
}
