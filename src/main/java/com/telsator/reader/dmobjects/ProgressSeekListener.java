package com.telsator.reader.dmobjects;

import android.widget.SeekBar;

import com.telsator.reader.ReaderActivity;

/**
 * Seeks the video when the user moves the progress bar, which holds percent of the duration. While the
 * bar is held the controls stay and the bar is not updated.
 */
final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

	private VideoPage owner;

	ProgressSeekListener(VideoPage owner) {
		this.owner = owner;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user moves seek, so the progress updater setting the bar does not seek. At 25
		// percent of a 200000 ms video this seeks to 50000 ms.
		if (fromUser) {
			VideoPage.seekTo((int) (progress / 100f * ReaderActivity.getInstance().getFlipViewer().videoView.getDuration()));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The bar must not move under the finger, and the controls must not hide while it is held.
		owner.timeoutHandler.cancel();
		owner.progressUpdater.stop();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The bar jumps to the new position before the hide timeout starts again.
		owner.progressUpdater.runNow();
		owner.timeoutHandler.schedule();
	}
}
