package com.telsator.mainframe;

import android.graphics.Rect;
import android.view.Window;

import com.telsator.sharedlibrary.Log;

/**
 * 
 * This task measures the Statusbar height, stores it in the MainFrame instance
 * and then calls relaunch().
 * 
 */
final class StatusBarHeightTask implements Runnable {

	private MainFrame frame;

	StatusBarHeightTask(final MainFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void run() {

		final Rect frameRect = new Rect();
		final Window window = frame.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(frameRect);
		final int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		// The distance between the content view's top and the visible frame's top is taken as the
		// bar height. abs keeps it non-negative if the order is reversed.
		frame.statusBarHeight = Math.abs(contentViewTop - frameRect.top);
		Log.debug("TelsaTor_MainFrame", "Statusbarheight from view: " + frame.statusBarHeight);

		// Fallback: full display height minus the decor view's height.
		if (frame.statusBarHeight == 0) { // Still not found? Derive it from the screen height.
			final int realScreenHeight = (Integer) frame.getDisplayMetrics().get("height");
			final int displayedHeight = frame.getWindow().getDecorView().getHeight();
			frame.statusBarHeight = realScreenHeight - displayedHeight;
			// A result at or above the screen height, e.g. a decor height of 0 or less, is not a
			// plausible bar, so it is reset.
			if (frame.statusBarHeight >= realScreenHeight) {
				frame.statusBarHeight = 0; // Something went wrong: set statusbarheight to zero.
			}
			Log.debug("TelsaTor_MainFrame", "Statusbarheight Honeycomb method: " + frame.statusBarHeight);
		}
		// relaunch runs whether or not a height was found, so it must accept zero.
		frame.relaunch();

	}

}
