package com.telsator.reader.callback;

/**
 * Receives what happens to the playback of a {@link com.telsator.reader.gui.DMVideoView}.
 */
public interface VideoViewCallback {

	/**
	 * @return whether the video plays in fullscreen.
	 */
	boolean isFullScreenPlaying();

	/**
	 * The player was released to be resumed later; its position is kept.
	 */
	void onVideoViewSuspended();

	/**
	 * The video cannot be played.
	 *
	 * @param what the MediaPlayer error kind
	 * @param extra the MediaPlayer error detail
	 */
	void onVideoViewError(int what, int extra);

	/**
	 * @return the video's url, relative to the issue folder when it is local.
	 */
	String getVideoId();

	/**
	 * The video is ready to play.
	 */
	void onVideoViewPrepared();

	/**
	 * The view left its window, which ended its player.
	 */
	void onVideoViewDestroyed();

	/**
	 * The video played to its end.
	 */
	void onVideoViewCompleted();

	/**
	 * The playback was stopped and will start from the beginning next time.
	 */
	void onVideoViewStopped();
}
