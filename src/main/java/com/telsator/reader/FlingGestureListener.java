/*
 * Gesture callbacks that report every fling as consumed while leaving confirmed single taps
 * unconsumed.
 */
package com.telsator.reader;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener
{
	@Override
	public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
			final float velocityY)
	{
		// The superclass result is ignored; true is returned whatever the velocities.
		super.onFling(e1, e2, velocityX, velocityY);

		// Consume the fling.
		return true;
	}

	@Override
	public final boolean onSingleTapConfirmed(final MotionEvent e)
	{
		// Don't consume single tap.
		return false;
	}
}
