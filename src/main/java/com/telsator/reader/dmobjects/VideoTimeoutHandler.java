package com.telsator.reader.dmobjects;

import android.os.Handler;
import android.os.Message;

/**
 * Hides the video controls once they have been left alone for a while.
 */
final class VideoTimeoutHandler extends Handler {

	/** How long the controls stay shown without a touch, in ms. */
	private static final int TIMEOUT = 3000;
	private static final int HIDE = 1;

	private VideoPage owner;

	VideoTimeoutHandler(VideoPage owner) {
		this.owner = owner;
	}

	/**
	 * Starts the wait, dropping one that was running.
	 */
	void schedule() {
		// Dropping the pending hide first leaves only one queued, so the timeout always counts
		// from the latest call.
		removeMessages(HIDE);
		sendEmptyMessageDelayed(HIDE, TIMEOUT);
	}

	/**
	 * Starts the wait again after the controls were used.
	 */
	void restart() {
		schedule();
	}

	void cancel() {
		removeMessages(HIDE);
	}

	@Override
	public void handleMessage(Message msg) {
		// HIDE is the only message sent, so every message hides the controls.
		owner.hideControls();
	}
}
