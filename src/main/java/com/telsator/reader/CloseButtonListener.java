/*
 * Logs each close-button click, then has the current reader activity hide the page viewer.
 */
package com.telsator.reader;

import android.view.View;

import com.telsator.sharedlibrary.Log;

final class CloseButtonListener implements View.OnClickListener
{
	@Override
	public final void onClick(final View v)
	{
		Log.write("Reader", "Flipviewer close button clicked.");

		ReaderActivity.getInstance().hidePageViewer();
	}
}
