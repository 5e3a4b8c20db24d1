package com.telsator.reader;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import com.telsator.reader.issue.Article;
import com.telsator.reader.issue.Page;

final class LabelClickListener implements AdapterView.OnItemClickListener
{
	/** The page viewer to delegate to. */
	private PageViewer pageViewer;

	/**
	 * Constructor.
	 * @param pageViewer The page viewer to delegate to.
	 */
	LabelClickListener(final PageViewer pageViewer)
	{
		this.pageViewer = pageViewer;
	}

	@Override
	public final void onItemClick(final AdapterView parent, final View view, final int position, final long id)
	{
		String name = (String) pageViewer.labels.get(position);
		// find the left most page thumbnail of the corresponding article
		// and set it selected
		int selectedPage;
		final int maxCount = pageViewer.pageAdapter.getCount();
		// If no page's article title matches, the loop ends at maxCount, one past the last page,
		// and that index is selected.
		for (selectedPage = 0; selectedPage < maxCount; selectedPage++)
		{
			final Pair<Article, Page> pair = pageViewer.pageAdapter.getItem(selectedPage);
			// The first match wins, so this is the left-most page of the article.
			if (pair.first.getTitle().equals(name))
			{
				break;
			}
		}
		pageViewer.pageGallery.setSelection(selectedPage);

		// If scrubbing is enabled, set slider position.
		if (pageViewer.scrubberEnabled)
		{
			pageViewer.scrubber.setProgress(selectedPage);
		}
	}
}
