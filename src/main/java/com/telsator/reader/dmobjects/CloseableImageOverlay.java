package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.reader.ReaderActivity;
import com.telsator.reader.ReaderUtils;
import com.telsator.sharedlibrary.Log;

/**
 * Handles the show/hide of an image that is closable by clicking on it. This
 * creates the image when the page is selected and it closes/recycles the bitmap
 * when the page is no longer selected.
 * 
 */
public final class CloseableImageOverlay extends LayoutItem
{

	/**
	 * The url to get the image to show in the popup.
	 */
	private String url;

	/**
	 * Package-visible so a close listener in this package can reach the hotspot.
	 */
	Hotspot hotspot;

	private ImageView imageView;
	/**
	 * The image to show when the popup is invoked.
	 */
	private Bitmap bitmap;

	/**
	 * Requires bitmap to be non-null whenever imageView is, which onPageAttach ensures. A call
	 * with no image shown does nothing.
	 */
	private void removeImage( FrameLayout layout )
	{
		if( imageView != null )
		{
			layout.removeView( imageView );
			imageView.setImageDrawable( null );

			bitmap.recycle();
			bitmap = null;
			imageView = null;
		}
	}

	/**
	 * Loading happens in onPageAttach, so the bitmap exists only while the page is selected.
	 */
	@Override
	public final void onPageLoad( FrameLayout frameLayout )
	{
		// Don't load resources yet, it must be loaded when the page is made visible only.
	}

	/**
	 * Sets the hotspot associated with this image.
	 */
	public final void setHotspot( Hotspot hotspot )
	{
		this.hotspot = hotspot;
	}

	/**
	 * Sets the url from which to load the image for the popup.
	 */
	public final void setUrl( String url )
	{
		this.url = url;
	}

	@Override
	public final void onPageStart( FrameLayout frameLayout )
	{
		// nothing
	}

	@Override
	public final void onPageBlur( FrameLayout frameLayout )
	{
		// nothing
	}

	/**
	 * Removes the image and releases its bitmap.
	 */
	@Override
	public final void onPageRecycled( FrameLayout frameLayout )
	{
		removeImage( frameLayout );
	}

	/**
	 * Called when the page is selected.
	 */
	@Override
	public final void onPageAttach( FrameLayout frameLayout )
	{
		Log.debug("Close", "onPageSelected()"+"#url = "+url);
		imageView = new ImageView( frameLayout.getContext() );

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				getWidth(), getHeight() );
		params.setMargins( getLeft(), getTop(), 0, 0 );
		params.gravity = Gravity.TOP | Gravity.LEFT;
		imageView.setLayoutParams( params );

		// Loaded on every attach and released on detach, so memory is held only for the selected
		// page.
		bitmap = ReaderUtils.loadScaledBitmap( url, scaleX, scaleY );

		imageView.setImageBitmap( bitmap );

		// Clicking on the image will close it.
		imageView.setOnTouchListener( ReaderActivity.getInstance().getTouchListener() );
		imageView.setOnClickListener( new CloseClickListener( this ) );

		frameLayout.addView( imageView );
	}

	/**
	 * Called when the page is no more selected.
	 */
	@Override
	public final void onPageDetach( FrameLayout frameLayout )
	{
		Log.debug("Close", "onPageNoLongerSelected()");
		removeImage( frameLayout );
	}

	@Override
	public final void onPageLeave( FrameLayout frameLayout )
	{
		// nothing
	}

	@Override
	public final void onPageLeaveCancelled( FrameLayout frameLayout )
	{
		// nothing
	}
}
