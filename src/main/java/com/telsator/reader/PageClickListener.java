package com.telsator.reader;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

final class PageClickListener implements AdapterView.OnItemClickListener
{
	/** The page viewer to delegate to. */
	private PageViewer pageViewer;

	/**
	 * Constructor.
	 * @param pageViewer The page viewer to delegate to.
	 */
	PageClickListener(final PageViewer pageViewer)
	{
		this.pageViewer = pageViewer;
	}

	@Override
	public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id)
	{
		// pagePositions maps a gallery position to the pair for goToPage. The viewer then hides
		// with a forced animation.
		final Pair<Integer, Integer> pair = pageViewer.pageAdapter.pagePositions.get(position);
		pageViewer.document.goToPage(pair.first.intValue(), pair.second.intValue());
		pageViewer.hide(true);
	}
}
