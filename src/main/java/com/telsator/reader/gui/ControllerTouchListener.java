package com.telsator.reader.gui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps a touch on the video controller from being taken over by the views around it (the pager, the
 * hotzones), so that the controller's own click runs. Consumes nothing.
 */
public final class ControllerTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Asked only on DOWN. The request travels up the parent chain and holds until the
			// gesture ends.
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Nothing is consumed, so the controller's own click handling still runs.
		return false;
	}
}
