package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.mainframe.MainFrame;

/**
 * Implementation of {@link View.OnClickListener} used for toggling toolbars.
 */
final class MainFrameClickListener implements View.OnClickListener
{
	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick( View view )
	{
		MainFrame.getInstance().toggleToolbars();
		// Focus is requested after toggling so the clicked view keeps the key focus.
		view.requestFocus();
	}
}
