package com.telsator.mainframe;

import android.view.View;

/**
 * An OnClickListener that is called when the user clicks on the 'back' button
 * in the MainFrame of the application.
 * 
 */
final class BackClickListener implements View.OnClickListener {

	private MainFrame frame;

	BackClickListener(final MainFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void onClick(final View v) {
		// Delegates to the reader's goBack. readerActivity on the frame must be set before the
		// first click.
		frame.readerActivity.goBack();
	}
}
