package com.telsator.reader.gui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives a touched web view the focus, so that it gets the keys; the touch itself is left to the
 * view.
 */
public final class WebViewTouchListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!v.hasFocus()) {
			// requestFocusFromTouch also works in touch mode, where a plain requestFocus fails
			// unless the view is focusable in touch mode.
			v.requestFocusFromTouch();
		}
		return false;
	}
}
