package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.sharedlibrary.Log;

/**
 * Implementation of {@link View.OnClickListener} to be invoked on controller
 * icons click.
 */
final class ControllerClickListener implements View.OnClickListener
{

	/**
	 * The video page this listener is assigned to.
	 */
	private VideoPage videoPage;

	/**
	 * Creates new listener assigned to the specified page.
	 * 
	 * @param page
	 *            the page the click listener belongs to.
	 */
	ControllerClickListener(VideoPage page)
	{
		videoPage = page;
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v)
	{
		Log.debug("Video","Controller#onClick()");
		// Only forwards the click; the video page decides what the controller does.
		VideoPage.toggleControls(videoPage);
	}
}
