package com.telsator.reader.dmobjects;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Extends the regular {@link Gallery} class, this gallery moves one item per fling and
 * disables the fading edges.
 */
public final class FlingGallery extends Gallery {

	/**
	 * Constructs a regular {@linkplain Gallery} however disables the fading edges on both
	 * directions.
	 *
	 * @param context the application's environment
	 */
	public FlingGallery(Context context) {
		super(context);
		this.setVerticalFadingEdgeEnabled(false);
		this.setHorizontalFadingEdgeEnabled(false);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Stops the parent, such as a page pager, from taking this gesture so horizontal drags
		// stay in the gallery.
		this.getParent().requestDisallowInterceptTouchEvent(true);
		return super.onDown(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A rightward fling (end x greater than start x) moves left one item, simulated by a d-pad
		// key so only one item moves whatever the velocity.
		if(e1.getRawX() - e2.getRawX() < 0){
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,  new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		} else {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,  new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
		// Returning true stops the default Gallery fling from scrolling several items.
		return true;
	}


}
