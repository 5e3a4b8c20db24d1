package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.mainframe.MainFrame;

/**
 * A click listener that toggles the toolbars of the main frame.
 */
final class MainFrameCloseClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		// Same behaviour as CloseMainFrameClickListener.
		MainFrame.getInstance().toggleToolbars();
	}
}
