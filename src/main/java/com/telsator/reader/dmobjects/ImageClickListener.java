package com.telsator.reader.dmobjects;

import android.view.View;

/**
 * A tap on an image that is a hotspot's active area acts as a tap on that hotspot.
 */
final class ImageClickListener implements View.OnClickListener {

	private ImageObject owner;

	ImageClickListener(ImageObject owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Images that are not a hotspot's active area ignore taps; Hotspot.setActiveArea sets the
		// hotspot.
		if (owner.hotspot != null) {
			new HotspotClickListener(owner.hotspot).onClick(v);
		}
	}
}
