/*
 * Handles the fast-forward button of a video page: it seeks five seconds (5000 ms) past the
 * current playback position, then restarts the owner's timeout handler.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.reader.ReaderActivity;
import com.telsator.sharedlibrary.Log;

final class FastForwardClickListener implements View.OnClickListener {

	private VideoPage owner;

	FastForwardClickListener(VideoPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Log.debug("Video", "FastForward#onClick()");
		VideoPage.seekTo(ReaderActivity.getInstance().getFlipViewer().videoView.getCurrentPosition() + 5000);
		owner.timeoutHandler.restart();
	}
}
