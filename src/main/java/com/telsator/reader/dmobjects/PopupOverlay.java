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
 * Handles the show/hide of a popup on the page.
 * 
 */
public final class PopupOverlay extends LayoutItem
{

	private FrameLayout container;
	private ImageView imageView;
	/**
	 * The image to show when the popup is invoked.
	 */
	private Bitmap bitmap;

	/**
	 * The url to get the image to show in the popup.
	 */
	private String url;
	/**
	 * Objects to be shown in the popup.
	 */
	private ArrayList/*<LayoutItem>*/ dmObjects;
	

	/**
	 * Creates the popup container with its image and adds the popup's
	 * children to it.
	 */
	@Override
	public final void onPageLoad( FrameLayout frameLayout )
	{
		// Only logged here; a null list is not substituted, so the child loop below and every
		// lifecycle method of this class throw on it.
		if (null == dmObjects)
		{
			Log.debug("Popup.java", 	"dmObjects is not set in Popup");
		}
		
		// The container covers exactly the popup's rectangle, placed by left/top margins from the
		// parent's top-left corner.
		container = new FrameLayout( frameLayout.getContext() );
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWidth(), getHeight());
		params.setMargins( getLeft(), getTop(), 0, 0);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		container.setLayoutParams( params );

		// A click anywhere on the popup area goes to the container listener; the image view has
		// none and the children get only what their own listeners handle.
		container.setOnClickListener( new CloseMainFrameClickListener() );

		imageView = new ImageView( frameLayout.getContext() );
		FrameLayout.LayoutParams imageViewParams =
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT );
		imageView.setLayoutParams( imageViewParams );
		// No onclick listener added on the image itself.
		
		this.bitmap = ReaderUtils.loadScaledBitmap( url, scaleX, scaleY );
		imageView.setImageBitmap( bitmap );
		container.addView( imageView );
		
		// The container is attached before the children load, so children receive a container that
		// is already in the view tree.
		frameLayout.addView( container );
		//add popup's children (image, text etc.) to popup view
		for( Iterator dmObjectEnumerator = dmObjects.iterator();
				dmObjectEnumerator.hasNext();/*nothing*/)
		{
			LayoutItem item = (LayoutItem) dmObjectEnumerator.next();
			// Children are laid out inside the popup container, not the page frame, so their
			// coordinates are relative to the popup.
			item.onPageLoad( container );
		}

		Log.debug("Popup", "paint() @"+getLeft()+","+getTop()+" ["+getWidth()+"x"+getHeight()+"]");
	}
	

	/**
	 * Sets the url from which to load the image for the popup.
	 */
	public final void setUrl( String url )
	{
		this.url = url;
	}
	

	/**
	 * Called to set the dmObjects for the popup box.
	 */
	public final void setDmObjects( ArrayList/*<LayoutItem>*/ dmObjects )
	{
		this.dmObjects = dmObjects;
	}
	
	/**
	 * Forwards the page start to the popup's children.
	 */
	@Override
	public final void onPageStart( FrameLayout frameLayout )
	{
		for( Iterator dmObjectEnumerator = dmObjects.iterator();
				dmObjectEnumerator.hasNext();/*nothing*/)
		{
			LayoutItem item = (LayoutItem) dmObjectEnumerator.next();
			// All lifecycle calls pass the popup container rather than the page frame, matching
			// where the children were added. Each also needs dmObjects to be set.
			item.onPageStart( container );
		}

	}
	
	
	
	/**
	 * Forwards the page blur to the popup's children.
	 */
	@Override
	public final void  onPageBlur( FrameLayout frameLayout )
	{
		for( Iterator dmObjectEnumerator = dmObjects.iterator();
				dmObjectEnumerator.hasNext();/*nothing*/)
		{
			LayoutItem item = (LayoutItem) dmObjectEnumerator.next();
			item.onPageBlur( container );
		}
	}


	
	
	/**
	 * Forwards the recycling to the popup's children, then removes the popup
	 * container and releases its bitmap.
	 */
	@Override
	public final void onPageRecycled( FrameLayout frameLayout )
	{
		for( Iterator dmObjectEnumerator = dmObjects.iterator();
				dmObjectEnumerator.hasNext();/*nothing*/)
		{
			LayoutItem item = (LayoutItem) dmObjectEnumerator.next();
			// Children are recycled first, while the container they were added to still exists.
			item.onPageRecycled( container );
		}
		
		// Guards against a second recycle or a recycle without a prior load; the fields are nulled
		// so the method is idempotent.
		if (container != null) {
			frameLayout.removeView(container);
			imageView.setImageDrawable(null);
			if (bitmap != null) {
				bitmap.recycle();
			}
			bitmap = null;
			imageView = null;
			container = null;
		}
	}
	

	/**
	 * Called when the page is selected.
	 */
	@Override
	public final void onPageAttach( FrameLayout frameLayout )
	{
		for( Iterator dmObjectEnumerator = dmObjects.iterator();
				dmObjectEnumerator.hasNext();/*nothing*/)
		{
			LayoutItem item = (LayoutItem) dmObjectEnumerator.next();
			item.onPageAttach( container );
		}
	}
	
	/**
	 * Called when the page is no more selected.
	 */
	@Override
	public final void onPageDetach( FrameLayout frameLayout )
	{
		for( Iterator dmObjectEnumerator = dmObjects.iterator();
				dmObjectEnumerator.hasNext();/*nothing*/)
		{
			LayoutItem item = (LayoutItem) dmObjectEnumerator.next();
			item.onPageDetach( container );
		}
		// Removes the image and the children's views from the container but keeps the container
		// attached. Neither is rebuilt by onPageAttach.
		container.removeAllViews();
	}
	
	/**
	 * Called when leaving the page starts.
	 */
	@Override
	public final void onPageLeave( FrameLayout frameLayout )
	{
		for( Iterator dmObjectEnumerator = dmObjects.iterator();
				dmObjectEnumerator.hasNext();/*nothing*/)
		{
			LayoutItem item = (LayoutItem) dmObjectEnumerator.next();
			item.onPageLeave( container );
		}
	}
	
	/**
	 * Called when the pager scrolls back to the page instead of leaving it.
	 */
	@Override
	public final void onPageLeaveCancelled( FrameLayout frameLayout )
	{
		for( Iterator dmObjectEnumerator = dmObjects.iterator();
				dmObjectEnumerator.hasNext();/*nothing*/)
		{
			LayoutItem item = (LayoutItem) dmObjectEnumerator.next();
			item.onPageLeaveCancelled( container );
		}

	}


}
