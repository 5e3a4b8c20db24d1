package com.telsator.reader;

import android.graphics.Bitmap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsator.digimagsolution.R;
import com.telsator.reader.issue.Article;
import com.telsator.reader.issue.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * This class populates the thumbnails of the page viewer: one per page with horizontal navigation,
 * one per article otherwise.
 */
public final class PageAdapter extends BaseAdapter
{
	/** The page viewer to which this adapter applies. */
	private PageViewer pageViewer;
	/** The (article index, page offset) of each thumbnail. */
	final List<Pair<Integer, Integer>> pagePositions = new ArrayList<Pair<Integer, Integer>>();

	/**
	 * Create a new PageAdapter.
	 * @param pageViewer The page viewer which makes use of this PageAdapter.
	 */
	public PageAdapter(final PageViewer pageViewer)
	{
		this.pageViewer = pageViewer;
		// The document, and the scrubber when it is enabled, must be set on the page viewer before
		// this adapter is made.
		fillPagePositions();
	}

	/**
	 * Lists the thumbnails of the pages shown now; the scrubber gets one step per thumbnail.
	 */
	private void fillPagePositions()
	{
		pagePositions.clear();
		final ArrayList articles = pageViewer.document.getArticles();
		for (int i = 0; i < articles.size(); i++)
		{
			// Articles with 2, 1 and 4 pages give 7 thumbnails with horizontal navigation, and 3
			// without, each with page offset 0.
			final int pageCount = pageViewer.horizontalNavigation ? ((Article) articles.get(i)).getPageCount() : 1;
			for (int j = 0; j < pageCount; j++)
			{
				pagePositions.add(new Pair<Integer, Integer>(i, j));
			}
		}

		if (pageViewer.scrubberEnabled)
		{
			// The scrubber steps run from 0 to count - 1, one step per thumbnail.
			pageViewer.scrubber.setMax(pagePositions.size() - 1);
		}
	}

	@Override
	public final void notifyDataSetChanged()
	{
		// The page counts follow the orientation.
		fillPagePositions();
		// The positions are refilled before observers are told, so they read the new count.
		super.notifyDataSetChanged();
	}

	@Override
	public final int getCount()
	{
		return pagePositions.size();
	}

	/**
	 * Returns the article and the page of a thumbnail. Without orientation aware thumbs an article's
	 * thumbnail is its first page in the primary layout.
	 */
	@Override
	public final Pair<Article, Page> getItem(final int position)
	{
		final Pair<Integer, Integer> pagePosition = pagePositions.get(position);
		final Article article = (Article) pageViewer.document.getArticles().get(pagePosition.first);
		Page page;
		if (pageViewer.horizontalNavigation || pageViewer.orientationAwareThumbs)
		{
			// Without horizontal navigation the page offset is always 0, so this is the first
			// visible page of the current layout.
			page = (Page) article.getVisiblePages().get(pagePosition.second);
		}
		else
		{
			page = article.getFirstPage();
		}
		return new Pair<Article, Page>(article, page);
	}

	@Override
	public final long getItemId(final int position)
	{
		return position;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent)
	{
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pageviewer_supporting, parent, false);
		final Pair<Article, Page> item = getItem(position);

		// The thumb's height is kept between the minimum and maximum thumb height, its width in proportion.
		final ImageView imageView = (ImageView) view.findViewById(R.id.galleryImageView);
		// Without a bitmap the image view keeps the layout's size and shows nothing.
		final Bitmap thumb = ReaderUtils.loadScaledBitmap(item.second.getName(), 1f, 1f);
		if (thumb != null)
		{
			// With a minimum of 100 and a maximum of 200, a 300x400 thumb gets height 200 and
			// width 300 * 200 / 400 = 150; the integer division truncates.
			final int height = Math.max(pageViewer.minThumbHeight, Math.min(pageViewer.maxThumbHeight, thumb.getHeight()));
			imageView.getLayoutParams().height = height;
			imageView.getLayoutParams().width = thumb.getWidth() * height / thumb.getHeight();
			imageView.setImageBitmap(thumb);
		}

		// Caption, bullet and description mark the first thumb of a story.
		final boolean storyStart = pagePositions.get(position).second == 0;
		final TextView caption = (TextView) view.findViewById(R.id.captionTextView);
		caption.setText(storyStart ? item.first.getCategory() : null);
		final ImageView bullet = (ImageView) view.findViewById(R.id.storyBullet);
		bullet.setImageBitmap(pageViewer.bulletBitmap);
		// GONE frees the space when the feature is off; INVISIBLE keeps it so thumbs stay aligned.
		bullet.setVisibility(!pageViewer.showStoryBullet ? View.GONE : storyStart ? View.VISIBLE : View.INVISIBLE);
		final TextView description = (TextView) view.findViewById(R.id.descriptionTextView);
		description.setText(item.first.getShortTitle());
		description.setVisibility(!pageViewer.showStoryDescription ? View.GONE : storyStart ? View.VISIBLE : View.INVISIBLE);

		return view;
	}
}
