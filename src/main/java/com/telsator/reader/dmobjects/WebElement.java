package com.telsator.reader.dmobjects;

import android.widget.FrameLayout;

/**
 * A web element of the page: an inline web view, or a link that opens its url in the popup or
 * outside the app. It keeps its settings, whatever their order in the issue, and hands them and
 * every page callback on to its inner object.
 */
public final class WebElement extends LayoutItem {
	// =============================================================================================
	// PRIVATE MEMBERS
	// =============================================================================================
	private String url;
	/**
	 * Zoom is on by default and is pushed to a target even when setZoomable is never called.
	 */
	private boolean zoomable = true;
	private boolean pageSwipeAllowed = false;
	private WebViewObject inlineObject;
	private WebLinkObject linkObject;
	/**
	 * The inline or link object, whichever the target made.
	 */
	private LayoutItem inner;

	// =============================================================================================
	// PRIVATE METHODS
	// =============================================================================================
	private void applySettings(){
		// Every setter ends here, so the url, zoom and swipe settings reach the target whatever
		// order they arrive in, including before the target is set. A null url is not passed on.
		if(inlineObject != null){
			if(url != null){
				inlineObject.setUrl(url);
			}
			inlineObject.setZoomEnabled(zoomable);
			// The flag only ever goes true, so the swipe is enabled here and never turned off.
			if(pageSwipeAllowed){
				inlineObject.allowPageSwipe();
			}
		}
		// A link object takes the url and zoom but no page swipe.
		if(linkObject != null){
			if(url != null){
				linkObject.setUrl(url);
			}
			linkObject.setZoomEnabled(zoomable);
		}
	}

	// =============================================================================================
	// PUBLIC METHODS
	// =============================================================================================
	public WebElement(String name, int left, int top, int width, int height){
		super(name, left, top, width, height);
	}

	public void setUrl(String url){
		this.url = url;
		applySettings();
	}

	/**
	 * Shows the url in a web view on the page.
	 */
	public void setInlineObject(WebViewObject inlineObject){
		this.inlineObject = inlineObject;
		// Only one target is kept: setting the inline view drops the link, and the reverse.
		this.linkObject = null;
		this.inner = inlineObject;
		applySettings();
	}

	/**
	 * Opens the url on a tap, in the popup when popup is true, else outside the app.
	 */
	public void setLinkObject(WebLinkObject linkObject, boolean popup){
		// The overlay mode goes to the link object before the settings do. linkObject must not be
		// null.
		linkObject.setOverlayMode(popup);
		this.linkObject = linkObject;
		this.inlineObject = null;
		this.inner = linkObject;
		applySettings();
	}

	public void setZoomable(boolean zoomable){
		this.zoomable = zoomable;
		applySettings();
	}

	/**
	 * Lets horizontal swipes on an inline web view turn the pages.
	 */
	public void enableHorizontalPageSwipe(){
		this.pageSwipeAllowed = true;
		applySettings();
	}

	@Override
	public void scale(float scaleX, float scaleY){
		super.scale(scaleX, scaleY);
		// inner is null until a target is set. Until then the scale stays on this item only and
		// every page callback below does nothing.
		if(inner != null){
			inner.scale(scaleX, scaleY);
		}
	}

	//******** LAYOUTITEM METHODS ********/
	@Override
	public void onPageLoad(FrameLayout container){
		if(inner != null){
			inner.onPageLoad(container);
		}
	}

	@Override
	public void onPageStart(FrameLayout container){
		if(inner != null){
			inner.onPageStart(container);
		}
	}

	@Override
	public void onPageBlur(FrameLayout container){
		if(inner != null){
			inner.onPageBlur(container);
		}
	}

	@Override
	public void onPageRecycled(FrameLayout container){
		if(inner != null){
			inner.onPageRecycled(container);
		}
	}

	@Override
	public void onPageAttach(FrameLayout container){
		if(inner != null){
			inner.onPageAttach(container);
		}
	}

	@Override
	public void onPageDetach(FrameLayout container){
		if(inner != null){
			inner.onPageDetach(container);
		}
	}

	@Override
	public void onPageLeave(FrameLayout container){
		if(inner != null){
			inner.onPageLeave(container);
		}
	}

	@Override
	public void onPageLeaveCancelled(FrameLayout container){
		if(inner != null){
			inner.onPageLeaveCancelled(container);
		}
	}
}
