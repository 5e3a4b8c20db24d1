package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.sharedlibrary.Log;

/**
 * A tap on a hotspot's close image hides the hotspot's popup.
 */
final class CloseClickListener implements View.OnClickListener {

	private CloseableImageOverlay owner;

	CloseClickListener(CloseableImageOverlay owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Log.debug("Close", "onClick()");
		// The hotspot is set by Hotspot.setClose; hide() takes down the popup and this close
		// image.
		owner.hotspot.hide();
	}
}
