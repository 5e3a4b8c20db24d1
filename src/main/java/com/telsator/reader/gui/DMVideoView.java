package com.telsator.reader.gui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.telsator.reader.callback.VideoViewCallback;

import java.io.IOException;

/**
 * Root of the video layout: plays a video in a {@link MediaPlayer} shown on a {@link SurfaceView} and
 * reports to its {@link VideoViewCallback}. The player lives while the view is in a window; moving the
 * view to another parent ends the player and opens the video again.
 */
public class DMVideoView extends FrameLayout implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private VideoViewCallback callback;
	private MediaPlayer player;
	private SurfaceHolder surfaceHolder;
	/** The file path or url played, or null. */
	private String path;
	private boolean prepared;
	/** Whether playback is wanted, also while the player is still preparing. */
	private boolean playRequested;
	/** The position to go back to once a suspended video is opened again. */
	private int seekWhenPrepared;

	public DMVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final SurfaceView surfaceView = new SurfaceView(context);
		surfaceView.getHolder().addCallback(this);
		addView(surfaceView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setCallback(VideoViewCallback callback) {
		this.callback = callback;
	}

	/**
	 * Sets the video to play and opens it when the view is in a window.
	 */
	public void setVideoPath(String path) {
		// The old player is dropped first, so its late callbacks no longer match player and its
		// prepared state is cleared.
		release();
		this.path = path;
		// A new video starts at 0, not at a position left by suspend.
		seekWhenPrepared = 0;
		open();
	}

	private void open() {
		// Opens at most one player. With no path or no window nothing happens; onAttachedToWindow
		// opens it later.
		if (path == null || player != null || !isAttachedToWindow()) {
			return;
		}
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		// The surface may not exist yet. surfaceCreated hands it over when it does.
		if (surfaceHolder != null) {
			player.setDisplay(surfaceHolder);
		}
		try {
			player.setDataSource(path);
			player.prepareAsync();
		} catch (IOException | IllegalArgumentException e) {
			// Reported after the caller is done, as the player reports its own errors.
			final MediaPlayer failed = player;
			post(new Runnable() {
				@Override
				public void run() {
					onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			});
		}
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
	}

	/**
	 * Plays the video, once it is prepared; a suspended video is opened again.
	 */
	public void start() {
		playRequested = true;
		// Before preparing, start only records the wish and onPrepared starts playback. With no
		// player, after suspend or a detach, the video is opened again.
		if (prepared) {
			player.start();
		} else {
			open();
		}
	}

	public void pause() {
		playRequested = false;
		if (prepared) {
			player.pause();
		}
	}

	public void seekTo(int position) {
		// A seek before the player is prepared is dropped; only suspend sets a position to
		// restore.
		if (prepared) {
			player.seekTo(position);
		}
	}

	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	/**
	 * @return whether playback was asked for and not paused, stopped or completed since.
	 */
	public boolean isPlayRequested() {
		return playRequested;
	}

	public int getDuration() {
		return prepared ? player.getDuration() : 0;
	}

	public int getCurrentPosition() {
		// While not prepared this reports the position to restore, for example 0 just after
		// setVideoPath.
		return prepared ? player.getCurrentPosition() : seekWhenPrepared;
	}

	/**
	 * Ends the playback; the callback hears onVideoViewStopped.
	 */
	public void stopPlayback() {
		release();
		// The path is cleared so a later start cannot reopen. Unlike suspend, this does not
		// resume.
		path = null;
		playRequested = false;
		if (callback != null) {
			callback.onVideoViewStopped();
		}
	}

	/**
	 * Releases the player but keeps the video and its position for a later start.
	 */
	public void suspend() {
		// Only with a player: a second suspend keeps the saved position and reports nothing.
		if (player != null) {
			// Read before release, which clears prepared. An unprepared player keeps the position
			// that is still pending.
			seekWhenPrepared = getCurrentPosition();
			release();
			playRequested = false;
			if (callback != null) {
				callback.onVideoViewSuspended();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		open();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The path and playRequested are kept, so a reattached view opens again and plays once
		// prepared.
		if (player != null) {
			release();
			if (callback != null) {
				callback.onVideoViewDestroyed();
			}
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		// 0 stands for nothing to restore; a saved position of exactly 0 needs no seek.
		if (seekWhenPrepared != 0) {
			player.seekTo(seekWhenPrepared);
			seekWhenPrepared = 0;
		}
		if (callback != null) {
			callback.onVideoViewPrepared();
		}
		// The callback may have stopped or suspended this view, so the player is checked again.
		if (playRequested && player != null) {
			player.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playRequested = false;
		if (callback != null) {
			callback.onVideoViewCompleted();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// An error from a player that was already replaced, such as a post queued by open, is
		// ignored.
		if (mp != player) {
			return true;
		}
		release();
		playRequested = false;
		if (callback != null) {
			callback.onVideoViewError(what, extra);
		}
		// Returning true keeps MediaPlayer from calling onCompletion after the error.
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The player scales to the surface itself.
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
		if (player != null) {
			// The display is cleared so the player does not draw to a destroyed surface.
			player.setDisplay(null);
		}
	}
}
