package com.telsator.mainframe;

import android.view.View;

/**
 * An OnClickListener that is called when the user clicks on the 'forward' button
 * in the MainFrame of the application.
 * 
 */
final class ForwardClickListener implements View.OnClickListener {

	private MainFrame frame;

	ForwardClickListener(final MainFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void onClick(final View v) {
		// Delegates to the reader's goForward. readerActivity on the frame must be set before the
		// first click.
		frame.readerActivity.goForward();
	}
}
