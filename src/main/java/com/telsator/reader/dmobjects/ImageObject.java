/*
 * Shows a bitmap inside the item's rectangle on a page. onPageAttach creates an ImageView,
 * positions it by margins, loads the scaled bitmap, sets the click listener and adds the view to
 * the container. onPageDetach and onPageRecycled both undo this through releaseImage, and the
 * other page callbacks do nothing.
 */
package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.reader.ReaderUtils;

public final class ImageObject extends LayoutItem {
	// =============================================================================================
	// PRIVATE MEMBERS
	// =============================================================================================
	private String imageName;
	private Bitmap bitmap;
	private ImageView imageView;

	// =============================================================================================
	// PACKAGE-PROTECED MEMBERS
	// =============================================================================================
	Hotspot hotspot;

	// =============================================================================================
	// PRIVATE METHODS
	// =============================================================================================
	private void releaseImage(FrameLayout container){
		if(imageView != null){
			if(imageView.getParent() != null){
				container.removeView(imageView);
			}
			// The drawable is cleared before the bitmap is recycled below, so the view never keeps
			// a reference to a recycled bitmap.
			imageView.setImageDrawable(null);
		}

		// The null checks let releaseImage run twice in a row, for example detach followed by
		// recycle, without failing.
		if(bitmap != null){
			bitmap.recycle();
			bitmap = null;
		}
		imageView = null;
	}

	// =============================================================================================
	// PUBLIC METHODS
	// =============================================================================================
	@Override
	public void onPageLoad(FrameLayout container){
	}

	/**
	 * Sets the hotspot of the image.
	 * @param hotspot
	 */
	public void setHotspot(Hotspot hotspot){
		this.hotspot = hotspot;
	}

	/**
	 * Sets the name of the image.
	 * @param imageName
	 */
	public void setImageName(String imageName){
		this.imageName = imageName;
	}

	@Override
	public void onPageStart(FrameLayout container){

	}

	@Override
	public void onPageBlur(FrameLayout container){

	}

	@Override
	public void onPageRecycled(FrameLayout container){
		releaseImage(container);
	}

	@Override
	public void onPageAttach(FrameLayout container){

		// Set the image position
		this.imageView = new ImageView(container.getContext());

		// The size and margins come from the stored rectangle, which scale() has already
		// converted. scaleX and scaleY are passed separately so the bitmap loader can scale the
		// image itself.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
		//adjust left,top,right,bottom
		layoutParams.setMargins(super.getLeft(), super.getTop(), 0, 0);
		// TOP|LEFT gravity makes the left and top margins act as absolute offsets from the
		// container's top-left corner.
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

		imageView.setLayoutParams(layoutParams);

		// Set the actual image
		bitmap = ReaderUtils.loadScaledBitmap(imageName, scaleX, scaleY);
		// The same bitmap stays referenced by the field so releaseImage can recycle it later.
		imageView.setImageBitmap(bitmap);

		// Set the on click listener
		imageView.setOnClickListener(new ImageClickListener(this));

		// Finally add the image to the layout
		container.addView(imageView);
	}

	@Override
	public void onPageDetach(FrameLayout container){
		releaseImage(container);
	}

	@Override
	public void onPageLeave(FrameLayout container){

	}

	@Override
	public void onPageLeaveCancelled(FrameLayout container){

	}
}
