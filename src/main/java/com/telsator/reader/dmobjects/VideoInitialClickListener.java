/*
 * Starts a video when its placeholder is tapped. It hides the placeholder, creates the player view
 * on first use, enters fullscreen if requested, then makes the video the active one and plays it.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.reader.ReaderActivity;
import com.telsator.sharedlibrary.Log;

final class VideoInitialClickListener implements View.OnClickListener {
	private VideoPage video;

	VideoInitialClickListener(VideoPage video) {
		this.video = video;
	}
	
	@Override
	public void onClick(View v) {
		Log.debug("Video", "InitialDisplay#onClick()");
		
		video.hideInitialView();
		
		if(video.videoView == null) {
			video.createVideoView();
		}
		if (video.autoFullscreen) {
			video.enterFullscreen();		
		}
		
		// Update the active video and start playing video.
		ReaderActivity.getInstance().getFlipViewer().setActiveVideo(video, video.videoView);	
		video.trackPlay();
	}
}
