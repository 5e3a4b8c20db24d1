package com.telsator.reader.gui;

import android.view.View;

/**
 * Handles the taps that a {@link ReaderView} reports, such as the reader's hotzones.
 */
public interface ViewGestureCallback {

	/**
	 * Called on a quick tap that ended where it started.
	 * 
	 * @param view
	 *            the reader view.
	 * @return true if the tap was consumed; the reader view then intercepts the gesture.
	 */
	public boolean onTap(View view, float x, float y);
}
