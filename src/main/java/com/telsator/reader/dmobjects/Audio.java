package com.telsator.reader.dmobjects;

import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.digimagsolution.R;
import com.telsator.reader.ReaderUtils;
import com.telsator.sharedlibrary.Log;

import java.io.IOException;

/**
 * A play/stop icon on the page that plays an audio file of the issue or an audio url. The audio
 * stops when its page goes, unless it is background audio.
 */
public final class Audio extends LayoutItem {
	// =============================================================================================
	// PRIVATE MEMBERS
	// =============================================================================================
	private String url;
	private boolean autoPlay = false;
	private boolean backgroundAudio = false;
	private MediaPlayer player;
	private ViewGroup audioView;
	private ImageView playIcon;

	// =============================================================================================
	// PACKAGE-PROTECED MEMBERS
	// =============================================================================================
	boolean playing = false;

	// =============================================================================================
	// PRIVATE METHODS
	// =============================================================================================
	private void updateIcon(){
		// The icon shows the next action: stop while playing, play while stopped.
		playIcon.setImageResource(playing ? R.drawable.audiostopenabledicon : R.drawable.audioplayenabledicon);
	}

	/**
	 * Stops and releases the player, unless it is background audio that is playing.
	 */
	private void release(FrameLayout container){
		// The icon view is removed each time the page goes, even when background audio keeps
		// playing.
		if(audioView != null){
			container.removeView(audioView);
			audioView = null;
			playIcon = null;
		}
		// Background audio that is playing keeps its player through detach and recycle; paused
		// background audio is released like any other.
		if(player != null && !(backgroundAudio && playing)){
			player.release();
			player = null;
			playing = false;
		}
	}

	// =============================================================================================
	// PACKAGE-PROTECTED METHODS
	// =============================================================================================
	/**
	 * Starts the audio, preparing the player on first use.
	 */
	void play(){
		Log.debug("Audio", "play()#" + url);
		// The player is made once and kept after a pause, so play() resumes where it stopped.
		if(player == null){
			MediaPlayer mediaPlayer = new MediaPlayer();
			try {
				// Local audio is read from the issue folder, other audio from its url.
				if(ReaderUtils.isLocalUrl(url)){
					mediaPlayer.setDataSource(ReaderUtils.getFileDescriptor(url));
				} else {
					mediaPlayer.setDataSource(url);
				}
				// prepare() is synchronous, so this call blocks until the source is ready, network
				// buffering included.
				mediaPlayer.prepare();
			} catch (IOException | IllegalArgumentException e) {
				// A missing file or an unplayable source leaves the audio stopped.
				Log.debug("Audio", "Unable to play " + url + ": " + e);
				// The failed player is released and player stays null, so the next tap tries again
				// from scratch.
				mediaPlayer.release();
				return;
			}
			player = mediaPlayer;
		}
		player.start();
		playing = true;
		updateIcon();
	}

	/**
	 * Pauses the audio.
	 */
	static void pause(Audio audio){
		Log.debug("Audio", "pause()");
		// The player must exist, so this is only called while the audio is playing.
		audio.player.pause();
		audio.playing = false;
		audio.updateIcon();
	}

	// =============================================================================================
	// PUBLIC METHODS
	// =============================================================================================
	public Audio(String name, int left, int top, int width, int height){
		super(name, left, top, width, height);
	}

	public void setUrl(String url){
		this.url = url;
	}

	/**
	 * Starts the audio when its page is selected.
	 */
	public void setAutoPlay(boolean autoPlay){
		this.autoPlay = autoPlay;
	}

	/**
	 * Keeps the audio playing when its page goes.
	 */
	public void setBackgroundAudio(boolean backgroundAudio){
		this.backgroundAudio = backgroundAudio;
	}

	//******** LAYOUTITEM METHODS ********/
	@Override
	public void onPageLoad(FrameLayout container){
		Log.debug("Audio", "onPageLoad()");
	}

	@Override
	public void onPageStart(FrameLayout container){
	}

	@Override
	public void onPageBlur(FrameLayout container){
	}

	@Override
	public void onPageRecycled(FrameLayout container){
		release(container);
	}

	@Override
	public void onPageAttach(FrameLayout container){
		Log.debug("Audio", "onPageSelected()");
		// Inflated without a parent, so the layout params are set here by hand.
		audioView = (ViewGroup) View.inflate(container.getContext(), R.layout.audio, null);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getWidth(), getHeight());
		layoutParams.setMargins(getLeft(), getTop(), 0, 0);
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		audioView.setLayoutParams(layoutParams);

		playIcon = (ImageView) audioView.findViewById(R.id.audioPlayIcon);
		// Remote audio cannot be played without a network.
		if(!ReaderUtils.isLocalUrl(url) && !ReaderUtils.isNetworkAvailable()){
			playIcon.setImageResource(R.drawable.audioplaydisabledicon);
			playIcon.setEnabled(false);
		} else {
			// Background audio may still be playing from an earlier visit of the page.
			updateIcon();
			playIcon.setOnClickListener(new AudioClickListener(this));
		}
		container.addView(audioView);

		// Background audio still playing is not restarted, and a disabled icon means no autoplay.
		if(autoPlay && !playing && playIcon.isEnabled()){
			play();
		}
	}

	@Override
	public void onPageDetach(FrameLayout container){
		Log.debug("Audio", "onPageNoLongerSelected()");
		// Detach and recycle both call release; the null checks make the second call do nothing.
		release(container);
	}

	@Override
	public void onPageLeave(FrameLayout container){
	}

	@Override
	public void onPageLeaveCancelled(FrameLayout container){
	}
}
