package com.telsator.reader;

import android.view.MotionEvent;
import android.view.View;

/** A touch listener to keep touch events from going through all objects. */
final class InterceptTouchListener implements View.OnTouchListener
{
	@Override
	public final boolean onTouch(final View v, final MotionEvent event)
	{
		// Keep the parent from intercepting the touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Requested on DOWN only. The request lasts for the rest of the gesture and is reset
			// after UP or CANCEL.
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}

		// Consume.
		return true;
	}
}
