/*
 * Handles the fullscreen button in a video's controller. It restarts the controls' hide timer,
 * then switches the video into or out of fullscreen.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.sharedlibrary.Log;

final class VideoFullscreenClickListener implements View.OnClickListener {
	private VideoPage video;
	
	VideoFullscreenClickListener(VideoPage video) {
		this.video = video;
	}
	
	@Override
	public void onClick(View v) {
		Log.debug("Video", "Fullscreen#onClick()");
		
		video.timeoutHandler.schedule();
		
		VideoPage.toggleFullscreen(video);
	}
}
