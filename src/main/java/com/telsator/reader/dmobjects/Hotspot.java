package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.reader.ReaderUtils;
import com.telsator.sharedlibrary.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A tap area on the page that shows a popup with child objects and a close image. The popup is
 * built when shown and taken down when hidden; only one hotspot of a group shows its popup.
 */
public final class Hotspot extends LayoutItem {
	// =============================================================================================
	// PRIVATE MEMBERS
	// =============================================================================================
	private String url;
	private boolean autoPopup = false;
	private HotspotGroup group;
	private ArrayList elements = new ArrayList();
	private PopupOverlay popup = new PopupOverlay();
	private CloseableImageOverlay close;
	private ImageObject activeArea;
	private FrameLayout layer;
	private ImageView imageView;
	private Bitmap bitmap;

	// =============================================================================================
	// PACKAGE-PROTECED MEMBERS
	// =============================================================================================
	/**
	 * True while the popup is shown.
	 */
	boolean visible = false;

	// =============================================================================================
	// PRIVATE METHODS
	// =============================================================================================
	private void releaseViews(FrameLayout container){
		// Hide first, since hide() uses the layer, which is cleared below.
		if(visible){
			hide();
		}
		if(imageView != null){
			container.removeView(imageView);
			imageView.setImageDrawable(null);
			imageView = null;
		}
		if(bitmap != null){
			bitmap.recycle();
			bitmap = null;
		}
		// Without a layer, show() and hide() cannot run until the next attach.
		layer = null;
	}

	// =============================================================================================
	// PACKAGE-PROTECTED METHODS
	// =============================================================================================
	/**
	 * Shows the popup with its objects and the close image, after hiding the popup of any other
	 * hotspot of the group.
	 */
	void show(){
		Log.debug("Hotspot", "show()");
		// setGroup must be called before the first show; hiding the others keeps one popup per
		// group.
		for(Iterator<Hotspot> iterator = group.getHotspots().iterator(); iterator.hasNext();){
			Hotspot other = iterator.next();
			if(other != this && other.visible){
				other.hide();
			}
		}
		// The popup builds its container on load and empties it for good on detach, so it is
		// loaded again on every show.
		popup.onPageLoad(layer);
		// Start and attach follow load, in the same order as the page lifecycle.
		popup.onPageStart(layer);
		popup.onPageAttach(layer);
		close.onPageAttach(layer);
		visible = true;
	}

	/**
	 * Hides the popup and the close image and releases their views.
	 */
	void hide(){
		Log.debug("Hotspot", "hide()");
		// The reverse of show(): detach first, then recycle, which frees the popup's container.
		close.onPageDetach(layer);
		popup.onPageDetach(layer);
		popup.onPageRecycled(layer);
		visible = false;
	}

	/**
	 * The action of a tap on a hotspot whose popup is shown: the popup is closed again.
	 */
	void performAction(){
		hide();
	}

	// =============================================================================================
	// PUBLIC METHODS
	// =============================================================================================
	public Hotspot(String name, int left, int top, int width, int height){
		super(name, left, top, width, height);
		popup.setDmObjects(elements);
	}

	/**
	 * Returns the objects shown in the popup.
	 */
	public ArrayList getElements(){
		return elements;
	}

	public void setGroup(HotspotGroup group){
		this.group = group;
	}

	/**
	 * Sets the image drawn in the hotspot's area.
	 */
	public void setUrl(String url){
		this.url = url;
	}

	/**
	 * Shows the popup as soon as the page is selected.
	 */
	public void setAutoPopup(boolean autoPopup){
		this.autoPopup = autoPopup;
	}

	public PopupOverlay getPopup(){
		return popup;
	}

	public CloseableImageOverlay getClose(){
		return close;
	}

	public void setClose(CloseableImageOverlay close){
		this.close = close;
		close.setHotspot(this);
	}

	public ImageObject getActiveArea(){
		return activeArea;
	}

	public void setActiveArea(ImageObject activeArea){
		this.activeArea = activeArea;
		activeArea.setHotspot(this);
	}

	/**
	 * Scales the hotspot with its popup, close image, active area and popup objects.
	 */
	@Override
	public void scale(float scaleX, float scaleY){
		// The close image and active area must be set before scaling.
		super.scale(scaleX, scaleY);
		popup.scale(scaleX, scaleY);
		close.scale(scaleX, scaleY);
		activeArea.scale(scaleX, scaleY);
		for(Iterator iterator = elements.iterator(); iterator.hasNext();){
			((LayoutItem) iterator.next()).scale(scaleX, scaleY);
		}
	}

	//******** LAYOUTITEM METHODS ********/
	@Override
	public void onPageLoad(FrameLayout container){
		Log.debug("Hotspot", "onPageLoad() @" + getLeft() + "," + getTop() + " [" + getWidth() + "x" + getHeight() + "]");
	}

	@Override
	public void onPageStart(FrameLayout container){
		activeArea.onPageStart(container);
		// The popup only follows the page lifecycle while shown, since its views exist only then.
		if(visible){
			popup.onPageStart(container);
		}
	}

	@Override
	public void onPageBlur(FrameLayout container){
		activeArea.onPageBlur(container);
		if(visible){
			popup.onPageBlur(container);
		}
	}

	@Override
	public void onPageRecycled(FrameLayout container){
		// Hiding the popup goes first, while the layer is still set.
		releaseViews(container);
		activeArea.onPageRecycled(container);
	}

	@Override
	public void onPageAttach(FrameLayout container){
		Log.debug("Hotspot", "onPageSelected()");
		// Kept so taps handled later by show() and hide() reach the page's container.
		layer = container;

		imageView = new ImageView(container.getContext());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getWidth(), getHeight());
		layoutParams.setMargins(getLeft(), getTop(), 0, 0);
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		imageView.setLayoutParams(layoutParams);
		// Loaded at the current scale; recycled in releaseViews.
		bitmap = ReaderUtils.loadScaledBitmap(url, scaleX, scaleY);
		imageView.setImageBitmap(bitmap);
		imageView.setOnClickListener(new HotspotClickListener(this));
		container.addView(imageView);

		activeArea.onPageAttach(container);

		// An auto popup shows again on every attach, since releaseViews hid it on detach.
		if(autoPopup){
			show();
		}
	}

	@Override
	public void onPageDetach(FrameLayout container){
		Log.debug("Hotspot", "onPageNoLongerSelected()");
		// The second call, from recycle, finds the fields already cleared and does nothing.
		releaseViews(container);
		activeArea.onPageDetach(container);
	}

	@Override
	public void onPageLeave(FrameLayout container){
		activeArea.onPageLeave(container);
		if(visible){
			popup.onPageLeave(container);
		}
	}

	@Override
	public void onPageLeaveCancelled(FrameLayout container){
		activeArea.onPageLeaveCancelled(container);
		if(visible){
			popup.onPageLeaveCancelled(container);
		}
	}
}
