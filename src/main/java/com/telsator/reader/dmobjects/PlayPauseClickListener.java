/*
 * When clicked, toggles playback of the owning video page and restarts its timeout handler, so the
 * timeout counts from this press.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.sharedlibrary.Log;

final class PlayPauseClickListener implements View.OnClickListener {

	private VideoPage owner;

	PlayPauseClickListener(VideoPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Log.debug("Video", "PlayPause#onClick()");
		VideoPage.togglePlayback(owner);
		owner.timeoutHandler.restart();
	}
}
