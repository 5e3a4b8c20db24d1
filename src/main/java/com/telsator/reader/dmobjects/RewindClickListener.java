/*
 * Handles the rewind button of a video page: it seeks five seconds (5000 ms) before the current
 * playback position, then restarts the owner's timeout handler.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.reader.ReaderActivity;
import com.telsator.sharedlibrary.Log;

final class RewindClickListener implements View.OnClickListener {

	private VideoPage owner;

	RewindClickListener(VideoPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Log.debug("Video", "Rewind#onClick()");
		VideoPage.seekTo(ReaderActivity.getInstance().getFlipViewer().videoView.getCurrentPosition() - 5000);
		owner.timeoutHandler.restart();
	}
}
