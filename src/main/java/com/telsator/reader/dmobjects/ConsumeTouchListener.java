package com.telsator.reader.dmobjects;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that does nothing but consume any touches.
 */
final class ConsumeTouchListener implements View.OnTouchListener {
	/**
	 * Returning true marks every event consumed, so views underneath never receive the touch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
