package com.telsator.reader.gui;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Source of the pages of a {@link ViewHolder}. The holder builds each page with getView, possibly
 * on its loader thread, and reports what happens to the page through the callbacks.
 */
public abstract class PageAdapter {
	private final DataSetObservable observable = new DataSetObservable();

	public abstract int getCount();

	/**
	 * Builds the view of the page at position; parent is the holder.
	 */
	public abstract View getView(int position, ViewGroup parent);

	/** The view is released; the holder drops it. */
	public abstract void onRecycle(int position, View view);

	/** The page scrolled into view. */
	public abstract void onShow(int position, View view);

	/** The page is completely out of view. */
	public abstract void onUpdate(int position, View view);

	/** Leaving the page started. */
	public abstract void onLeave(int position, View view);

	/** The holder snapped back to the page it was leaving. */
	public abstract void onReset(int position, View view);

	/**
	 * The scroll settled on position. leavingPosition is the page left, or -1 with a null
	 * leavingView when there is none.
	 */
	public abstract void onActivate(int position, View view, int leavingPosition, View leavingView);

	public boolean isEmpty() {
		return getCount() == 0;
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers are called on the notifying thread, the most recently registered first.
		observable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}

	/** The data changed; the holders rebuild their pages. */
	public void notifyDataSetChanged() {
		observable.notifyChanged();
	}

	/** The data is no longer valid; the holders recycle every page. */
	public void notifyDataSetInvalidated() {
		// setPages in HorizontalPager sends this before swapping the list and notifyDataSetChanged
		// after it.
		observable.notifyInvalidated();
	}
}
