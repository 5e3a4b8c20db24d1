package com.telsator.reader;

import android.view.View;
import android.widget.AdapterView;

final class PageSelectedListener implements AdapterView.OnItemSelectedListener
{
	/** The page viewer to delegate to. */
	private PageViewer pageViewer;

	/**
	 * Constructor.
	 * @param pageViewer The page viewer to delegate to.
	 */
	PageSelectedListener(final PageViewer pageViewer)
	{
		this.pageViewer = pageViewer;
	}

	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		// This listener is registered only when the scrubber exists. Gallery position and scrubber
		// progress use the same index.
		pageViewer.scrubber.setProgress(position);
	}

	@Override
	public final void onNothingSelected(final AdapterView<?> parent)
	{
		// Nothing.
	}
}
