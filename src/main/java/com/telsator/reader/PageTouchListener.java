package com.telsator.reader;

import android.view.MotionEvent;
import android.view.View;

final class PageTouchListener implements View.OnTouchListener
{
	/** The page viewer to delegate to. */
	private PageViewer pageViewer;

	/**
	 * Constructor.
	 * @param pageViewer The page viewer to delegate to.
	 */
	PageTouchListener(final PageViewer pageViewer)
	{
		this.pageViewer = pageViewer;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent e)
	{
		// Add event to detector.
		pageViewer.gestureDetector.onTouchEvent(e);

		// Returning false lets the gallery handle the touch too; the detector only observes it.
		return false;
	}
}
