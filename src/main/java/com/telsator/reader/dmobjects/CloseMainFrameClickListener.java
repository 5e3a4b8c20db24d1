package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.mainframe.MainFrame;

/**
 * A click listener that toggles the toolbars of the main frame.
 */
final class CloseMainFrameClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		// Toggles rather than closes, so a second click shows the toolbars again.
		MainFrame.getInstance().toggleToolbars();
	}
}
