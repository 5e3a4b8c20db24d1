package com.telsator.reader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

final class LabelSelectedListener implements AdapterView.OnItemSelectedListener
{
	/** The page viewer to delegate to. */
	private PageViewer pageViewer;

	/**
	 * Constructor.
	 * @param pageViewer The page viewer to delegate to.
	 */
	LabelSelectedListener(final PageViewer pageViewer)
	{
		this.pageViewer = pageViewer;
	}

	@Override
	public final void onItemSelected(final AdapterView parent, final View view, final int position, final long id)
	{
		// State 0 highlights the new label. The previous one is cleared with 1 only if it is a
		// different view, which would otherwise undo the highlight.
		PageViewer.setSectionSelected((ViewGroup) view, 0);
		if (pageViewer.selectedLabel != null && pageViewer.selectedLabel != view)
		{
			PageViewer.setSectionSelected(pageViewer.selectedLabel, 1);
		}
		pageViewer.selectedLabel = (ViewGroup) view;
	}

	@Override
	public final void onNothingSelected(final AdapterView parent)
	{
		// Do nothing.
	}
}
