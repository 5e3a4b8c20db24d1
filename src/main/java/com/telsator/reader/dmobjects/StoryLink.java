/*
 * Puts an invisible, clickable View over one region of a page while the page is attached to its
 * container, and removes it again when the page detaches or is recycled. onPageAttach builds the
 * overlay from the item's left, top, width and height, and gives it a StoryLinkClickListener that
 * holds this link. The setters fill the package-visible itemId and pageIndex fields.
 */
package com.telsator.reader.dmobjects;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.telsator.sharedlibrary.Log;

/**
 * A transparent tap area that goes to an article (by its item id) and a page of it.
 */
public final class StoryLink extends LayoutItem {
	// =============================================================================================
	// PRIVATE MEMBERS
	// =============================================================================================
	private View touchOverlay;

	// =============================================================================================
	// PACKAGE-PROTECED MEMBERS
	// =============================================================================================
	int itemId;
	/**
	 * The 1-based page of the article; the first page when not given.
	 */
	int pageIndex = 1;

	// =============================================================================================
	// PUBLIC METHODS
	// =============================================================================================
	public StoryLink(String name, int left, int top, int width, int height) {
		super(name, left, top, width, height);
	}

	public void setItemId(int itemId){
		this.itemId = itemId;
	}

	public void setPageIndex(int pageIndex){
		this.pageIndex = pageIndex;
	}

	//******** LAYOUTITEM METHODS ********/
	@Override
	public void onPageLoad(FrameLayout container){
		Log.debug("StoryLink", "onPageLoad() @" + getLeft() + "," + getTop() + " [" + getWidth() + "x" + getHeight() + "]");
	}

	@Override
	public void onPageStart(FrameLayout container){
	}

	@Override
	public void onPageBlur(FrameLayout container){
	}

	@Override
	public void onPageRecycled(FrameLayout container){
		// A recycled page goes through the same removal as a detach, so the overlay does not stay
		// in the container after the page view is recycled.
		onPageDetach(container);
	}

	@Override
	public void onPageAttach(FrameLayout container){
		// A new overlay is made on each attach, in the container's own context.
		touchOverlay = new View(container.getContext());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getWidth(), getHeight());
		// Margins together with TOP|LEFT gravity place the overlay at the item's offset. For
		// example, left 40, top 120 and size 200x80 cover x 40..240 and y 120..200 of the
		// container.
		layoutParams.setMargins(getLeft(), getTop(), 0, 0);
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		touchOverlay.setLayoutParams(layoutParams);
		touchOverlay.setOnClickListener(new StoryLinkClickListener(this));
		container.addView(touchOverlay);
	}

	@Override
	public void onPageDetach(FrameLayout container){
		// With this null check, detach can run again, or run before any attach, without touching
		// the container.
		if(touchOverlay != null){
			container.removeView(touchOverlay);
			touchOverlay = null;
		}
	}

	@Override
	public void onPageLeave(FrameLayout container){
	}

	@Override
	public void onPageLeaveCancelled(FrameLayout container){
	}
}
