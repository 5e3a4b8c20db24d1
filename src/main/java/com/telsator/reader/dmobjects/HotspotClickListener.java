package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.mainframe.MainFrame;
import com.telsator.sharedlibrary.Log;

final class HotspotClickListener implements View.OnClickListener {

	private Hotspot owner;

	HotspotClickListener(Hotspot owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Hide toolbars
		MainFrame.getInstance().hideToolbars(false);

		Log.debug("Hotspot", "onClick()");

		// The first click on a hidden hotspot only reveals it; a later click runs its action.
		if (owner.visible)
		{
			// Already visible, perform the hotspot's action
			owner.performAction();
		} else {
			// Hotspot is hidden, show it first
			owner.show();
		}
	}
}
