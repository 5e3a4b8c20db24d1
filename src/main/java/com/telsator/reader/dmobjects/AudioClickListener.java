/*
 * Switches an Audio item between playing and paused on each click of its view, choosing the action
 * from the item's current playing flag.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.sharedlibrary.Log;

final class AudioClickListener implements View.OnClickListener {
	private Audio audio;

	AudioClickListener(Audio audio) {
		this.audio = audio;
	}
	
	@Override
	public void onClick(View v) {
		Log.debug("Audio", "onClick()");
		
		if(audio.playing) {
			Audio.pause(audio);
		} else {
			audio.play();
		}
	}
}
