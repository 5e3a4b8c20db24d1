/*
 * Shows a scrollable viewport at the item rectangle, built anew on each attach and torn down on
 * detach or recycle. The viewport holds one content layout sized contentWidth by contentHeight,
 * with the url image as its background. The area passes every page lifecycle call on to its child
 * objects, with the content layout as their container. After attaching, it posts itself to the
 * scroll view so that run() applies the initial scroll once layout has happened.
 */
package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.telsator.reader.ReaderUtils;
import com.telsator.reader.gui.PageScrollView;
import com.telsator.sharedlibrary.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A scrolling viewport on the item rectangle. Its content has the url image as background and
 * holds the area's child objects, which are laid out in content coordinates.
 */
public final class ScrollArea extends LayoutItem implements Runnable {
	// =============================================================================================
	// PRIVATE MEMBERS
	// =============================================================================================
	private String url;
	/**
	 * contentX and contentY are the initial scroll offset, and contentWidth and contentHeight are
	 * the size of the scrolling content; scale() scales all four with the item.
	 */
	private int contentX, contentY, contentWidth, contentHeight;
	private ArrayList elements = new ArrayList();
	private PageScrollView scrollView;
	private FrameLayout content;
	private Bitmap bitmap;

	// =============================================================================================
	// PRIVATE METHODS
	// =============================================================================================
	private void releaseViews(FrameLayout container){
		if(scrollView != null){
			container.removeView(scrollView);
			// The background is cleared before the bitmap is recycled below, so the view no longer
			// draws a recycled bitmap.
			content.setBackgroundDrawable(null);
		}
		if(bitmap != null){
			bitmap.recycle();
		}
		// The fields are cleared even when no scroll view existed, so a second release does
		// nothing and a pending run() skips the scroll.
		bitmap = null;
		content = null;
		scrollView = null;
	}

	// =============================================================================================
	// PUBLIC METHODS
	// =============================================================================================
	public ScrollArea(String name, int left, int top, int width, int height){
		super(name, left, top, width, height);
	}

	/**
	 * Returns the objects laid out in the scrolling content.
	 */
	public ArrayList getElements(){
		return elements;
	}

	/**
	 * Sets the image of the scrolling content.
	 */
	public void setUrl(String url){
		this.url = url;
	}

	/**
	 * Sets the initial horizontal scroll of the content.
	 */
	public void setContentX(int contentX){
		this.contentX = contentX;
	}

	/**
	 * Sets the initial vertical scroll of the content.
	 */
	public void setContentY(int contentY){
		this.contentY = contentY;
	}

	public void setContentWidth(int contentWidth){
		this.contentWidth = contentWidth;
	}

	public void setContentHeight(int contentHeight){
		this.contentHeight = contentHeight;
	}

	/**
	 * Scales the area with its content rectangle and child objects.
	 */
	@Override
	public void scale(float scaleX, float scaleY){
		super.scale(scaleX, scaleY);
		// The int casts truncate; for example, a contentWidth of 333 with scaleX 1.5 gives 499.5,
		// which becomes 499.
		contentX = (int) (contentX * scaleX);
		contentY = (int) (contentY * scaleY);
		contentWidth = (int) (contentWidth * scaleX);
		contentHeight = (int) (contentHeight * scaleY);
		for(Iterator iterator = elements.iterator(); iterator.hasNext();){
			((LayoutItem) iterator.next()).scale(scaleX, scaleY);
		}
	}

	/**
	 * Applies the initial scroll once the content has been laid out.
	 */
	@Override
	public void run(){
		// The posted run() can arrive after detach or recycle has released the views, which is why
		// a null scroll view is skipped.
		if(scrollView != null){
			scrollView.scrollTo(contentX, contentY);
		}
	}

	//******** LAYOUTITEM METHODS ********/
	@Override
	public void onPageLoad(FrameLayout container){
		Log.debug("ScrollArea", "onPageLoad() @" + getLeft() + "," + getTop() + " [" + getWidth() + "x" + getHeight() + "]");
		for(Iterator iterator = elements.iterator(); iterator.hasNext();){
			((LayoutItem) iterator.next()).onPageLoad(content);
		}
	}

	@Override
	public void onPageStart(FrameLayout container){
		for(Iterator iterator = elements.iterator(); iterator.hasNext();){
			((LayoutItem) iterator.next()).onPageStart(content);
		}
	}

	@Override
	public void onPageBlur(FrameLayout container){
		for(Iterator iterator = elements.iterator(); iterator.hasNext();){
			((LayoutItem) iterator.next()).onPageBlur(content);
		}
	}

	@Override
	public void onPageRecycled(FrameLayout container){
		// The children are recycled before releaseViews, while content still refers to the layout
		// they were attached to.
		for(Iterator iterator = elements.iterator(); iterator.hasNext();){
			((LayoutItem) iterator.next()).onPageRecycled(content);
		}
		releaseViews(container);
	}

	@Override
	public void onPageAttach(FrameLayout container){
		Log.debug("ScrollArea", "onPageSelected()");
		// PageScrollView keeps a drag from the page until the content reaches its edge.
		scrollView = new PageScrollView(container.getContext());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getWidth(), getHeight());
		layoutParams.setMargins(getLeft(), getTop(), 0, 0);
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		scrollView.setLayoutParams(layoutParams);
		scrollView.setVerticalFadingEdgeEnabled(false);

		content = new FrameLayout(container.getContext());
		// The content size is independent of the viewport size, so the scroll range is the content
		// size minus the item size on each axis.
		content.setLayoutParams(new FrameLayout.LayoutParams(contentWidth, contentHeight));
		// The background uses the same scale factors as the item, so it matches the scaled content
		// rectangle.
		bitmap = ReaderUtils.loadScaledBitmap(url, scaleX, scaleY);
		content.setBackgroundDrawable(new BitmapDrawable(bitmap));
		scrollView.addView(content);
		container.addView(scrollView);

		// The children are attached after content is in place, so their margins count from the
		// content's top-left corner.
		for(Iterator iterator = elements.iterator(); iterator.hasNext();){
			((LayoutItem) iterator.next()).onPageAttach(content);
		}
		// The scroll waits for the post because the content has no measured size before layout,
		// and a ScrollView clamps scrollTo to that size.
		scrollView.post(this);
	}

	@Override
	public void onPageDetach(FrameLayout container){
		for(Iterator iterator = elements.iterator(); iterator.hasNext();){
			((LayoutItem) iterator.next()).onPageDetach(content);
		}
		releaseViews(container);
	}

	@Override
	public void onPageLeave(FrameLayout container){
		for(Iterator iterator = elements.iterator(); iterator.hasNext();){
			((LayoutItem) iterator.next()).onPageLeave(content);
		}
	}

	@Override
	public void onPageLeaveCancelled(FrameLayout container){
		for(Iterator iterator = elements.iterator(); iterator.hasNext();){
			((LayoutItem) iterator.next()).onPageLeaveCancelled(content);
		}
	}
}
