package com.telsator.reader.flipviewer;

import com.telsator.reader.ReaderActivity;
import com.telsator.reader.ReaderUtils;
import com.telsator.reader.callback.VideoViewCallback;
import com.telsator.reader.gui.DMVideoView;

/**
 * The reader's one video player: it plays the active video in that video's view, so that one video
 * plays at a time.
 */
public final class FlipViewer {

	/** The view of the active video, or null. */
	public DMVideoView videoView;
	/** The video played in {@link #videoView}, or null. */
	private VideoViewCallback activeVideo;

	public FlipViewer() {
	}

	/**
	 * @return whether a video is active.
	 */
	public boolean isOpen() {
		return activeVideo != null;
	}

	/**
	 * @return the active video when it plays full screen, else null.
	 */
	public Object getSelection() {
		if (activeVideo != null && activeVideo.isFullScreenPlaying()) {
			return activeVideo;
		}
		return null;
	}

	/**
	 * Stops the active video; it goes back to its start screen and leaves this player.
	 */
	public void close() {
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}

	/**
	 * @return whether the active video plays or is about to play.
	 */
	public boolean isActive() {
		return videoView != null && videoView.isPlayRequested();
	}

	/**
	 * Releases the player of the active video, which keeps its position for a later play.
	 */
	public void stop() {
		if (videoView != null) {
			videoView.suspend();
		}
	}

	public void seekTo(int position) {
		// seekTo, pause, play and resume need an active view; with none they throw.
		videoView.seekTo(position);
	}

	public boolean isPlaying() {
		return videoView != null && videoView.isPlaying();
	}

	public void pause() {
		videoView.pause();
	}

	/**
	 * Starts the active video.
	 */
	public void play() {
		videoView.start();
	}

	/**
	 * Continues the active video where it was paused.
	 */
	public void resume() {
		videoView.start();
	}

	/**
	 * Called with null: the player lets go of the active video and its view.
	 */
	public void setActiveVideo(VideoViewCallback video) {
		setActiveVideo(video, null);
	}

	/**
	 * Makes the video active in the given view and opens it there; another active video is stopped
	 * first.
	 */
	public void setActiveVideo(VideoViewCallback video, DMVideoView view) {
		// close() runs while the old view still holds the old video's callback, so that video
		// hears onVideoViewStopped. Setting the same video again, or null, stops nothing here.
		if (activeVideo != null && video != null && activeVideo != video) {
			close();
		}
		// Covers a new view for the same video and setActiveVideo(null): the old view is stopped
		// with its callback already cleared.
		if (videoView != null && videoView != view) {
			// The view leaves the player without reporting back; its owner takes it down.
			videoView.setCallback(null);
			videoView.stopPlayback();
		}
		activeVideo = video;
		videoView = view;
		// A non-null view needs a non-null video, whose id is read below.
		if (view != null) {
			view.setCallback(video);
			final String url = video.getVideoId();
			// Ids that isLocalUrl accepts are relative to the issue folder and get its path in
			// front; any other id is played as given.
			view.setVideoPath(ReaderUtils.isLocalUrl(url) ? ReaderActivity.getInstance().getIssuePath() + url : url);
		}
	}

	/**
	 * @return the active video, or null.
	 */
	public VideoViewCallback getActiveVideo() {
		return activeVideo;
	}
}
