package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.telsator.reader.ReaderActivity;
import com.telsator.reader.ReaderUtils;

/**
 * Extension of {@link BaseAdapter} used for displaying images in Gallery.
 */
public final class PageGalleryAdapter extends BaseAdapter
{

	/**
	 * A scaling initially applied to images displayed in the gallery.
	 */
	private float scaleX = 1.0f;
	/**
	 * A scaling initially applied to images displayed in the gallery.
	 */
	private float scaleY = 1.0f;

	/**
	 * The objects which consist the source for the adapter. 
	 */
	private SlideShowObject source;

	/**
	 * Creates an adapter for the provided gallery source.
	 * 
	 * @param gallerySource
	 *            the gallery source.
	 * @param scaleX
	 *            used for initial scaling, if needed
	 * @param scaleY
	 *            used for initial scaling, if needed
	 */
	public PageGalleryAdapter( SlideShowObject gallerySource, float scaleX,
			float scaleY )
	{
		source = gallerySource;

		this.scaleX = scaleX;
		this.scaleY = scaleY;

	}

	/**
	 * Returns the page item for the specified position.
	 * 
	 * @param position
	 *            a position within the source object.
	 * @return a corresponding page item.
	 */
	private LinkItem getPageItem( int position )
	{
		// Every source item is cast to LinkItem, so the source list must hold only LinkItem
		// objects.
		return (LinkItem) source.getItems().get( position );
	}

	/**
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public final int getCount()
	{
		return source.getItems().size();
	}

	/**
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public final Object getItem( int position )
	{
		return getPageItem( position );
	}

	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public final long getItemId( int position )
	{
		// The position itself serves as the id, so ids are only stable while the source list stays
		// unchanged.
		return position;
	}

	/**
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public final View getView( int position, View convertView, ViewGroup parent )
	{
		LinkItem pageItem = getPageItem( position );
		ImageView imageView;

		// A recycled view is reused as is, and only its bitmap is replaced. Its previous bitmap is
		// not recycled here.
		if( convertView != null )
		{
			imageView = (ImageView) convertView;
		}
		else
		{
			// The activity instance is used as the context instead of the parent's context.
			imageView = new ImageView( ReaderActivity.getInstance() );
			imageView.setLayoutParams( new Gallery.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT ) );
			imageView.setScaleType( ImageView.ScaleType.FIT_CENTER );
			imageView.setBackgroundColor(Color.BLACK);
		}
		
		// Fullscreen galleries load the item's value and inline galleries load its label, so these
		// two fields carry the image urls for the two modes.
		Bitmap bmp = ReaderUtils.loadScaledBitmap( 
				source.isFullscreen() ? pageItem.getValue() : pageItem.getLabel() , scaleX, scaleY );
		      
		imageView.setImageBitmap( bmp );

		return imageView;
	}

}
