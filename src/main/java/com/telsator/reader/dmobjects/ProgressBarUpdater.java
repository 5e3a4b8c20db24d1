/*
 * Sets the owner's progress bar to the playback percentage, then reposts itself on the owner's
 * handler every second until stop() removes it.
 */
package com.telsator.reader.dmobjects;

import com.telsator.reader.ReaderActivity;
import com.telsator.sharedlibrary.Log;

final class ProgressBarUpdater implements Runnable {

	private VideoPage owner;

	ProgressBarUpdater(VideoPage owner) {
		this.owner = owner;
	}

	public void runNow() {
		this.run();
	}

	public void stop() {
		owner.handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		Log.debug("Video", "ProgressBarUpdate#run()");
		// Position 30000 of duration 120000 gives 25. The int cast truncates the result.
		owner.progressBar.setProgress((int) (100f * (ReaderActivity.getInstance().getFlipViewer().videoView.getCurrentPosition() / (float) ReaderActivity.getInstance()
				.getFlipViewer().videoView.getDuration())));
		owner.handler.postDelayed(this, 1000);
	}
}
