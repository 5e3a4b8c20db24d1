/*
 * Checks the reader's movie objects on article 2 of the test issue: start icon and autoplay, the
 * controller, full screen, and a video that cannot play. playable() decides which video files the
 * shadow player knows; any other file gets no media info and cannot play. Every player the app
 * creates is recorded, and player() gives the newest, whose shadow state and position the tests
 * check.
 */
package com.telsator.reader.dmobjects;

import static com.telsator.reader.Reading.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.alralor.si.AppHost;
import com.telsator.digimagsolution.R;
import com.telsator.reader.ReaderActivity;
import com.telsator.reader.gui.DMVideoView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class VideoTest {

	/**
	 * Filled by the create listener; a new list for each test.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void reset() {
		AppHost.reset();
	}

	/** The player plays the issue's videos whose names are given, each a minute long. */
	private void playable(String... names) {
		// The provider runs when a player sets its source, by which time the reader exists, so
		// getInstance inside the lambda is only called then; each named file under the issue's
		// video folder lasts 60000 ms, and other sources get null.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			for (String name : names) {
				if (source.equals(DataSource.toDataSource(ReaderActivity.getInstance().getIssuePath() + "video/" + name))) {
					return new MediaInfo(60000, 0);
				}
			}
			return null;
		});
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private static ViewGroup page() {
		return ReaderActivity.getInstance().getPageContainer();
	}

	private MediaPlayer player() {
		// Throws if no player has been created yet.
		return players.get(players.size() - 1);
	}

	private static int image(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startIconOrAutoplayPlaysTheVideoInPlace() throws Exception {
		playable("clip.mp4", "other.mp4");
		open();
		goTo(2, 0);
		// The start icon's parent is the overlay that hides once playback starts.
		View start = (View) page().findViewById(R.id.initialIcon).getParent();
		assertEquals(View.VISIBLE, start.getVisibility());
		tap("mv1");
		assertEquals(View.INVISIBLE, start.getVisibility());
		// Playing in place means the video view's parent is the page container, not the reader
		// container.
		assertSame(page(), find(page(), DMVideoView.class).getParent());
		assertEquals(State.STARTED, shadowOf(player()).getState());

		// Page 2,1 starts its video without a tap; the third test, with only clip.mp4 playable,
		// shows this page then fails.
		goTo(2, 1);
		assertEquals(State.STARTED, shadowOf(player()).getState());
		assertSame(page(), find(page(), DMVideoView.class).getParent());
	}

	@Test
	public void controllerPlaysPausesSeeksAndGoesFullScreen() throws Exception {
		playable("clip.mp4");
		ReaderActivity reader = open();
		goTo(2, 0);
		tap("mv1");
		View controls = page().findViewById(R.id.controlsContainer);
		// The controls stay hidden after the tap that starts playback; a second tap shows them.
		assertEquals(View.INVISIBLE, controls.getVisibility());
		tap("mv1");
		assertEquals(View.VISIBLE, controls.getVisibility());

		View playPause = page().findViewById(R.id.playPause);
		tap(playPause);
		assertEquals(State.PAUSED, shadowOf(player()).getState());
		assertEquals(R.drawable.play, image(playPause));
		int at = player().getCurrentPosition();
		tap(page().findViewById(R.id.forward));
		// forward and rewind each move 5000 ms from the paused position, so after both it is back
		// at the start.
		assertEquals(at + 5000, player().getCurrentPosition());
		tap(page().findViewById(R.id.rewind));
		assertEquals(at, player().getCurrentPosition());
		SeekBar bar = page().findViewById(R.id.progressBar);
		// Tapping the bar's middle seeks near half of 60000 ms, 30000 within 3000; two settles let
		// the bar catch up to about 50.
		tap(bar);
		assertEquals(30000, player().getCurrentPosition(), 3000);
		settle();
		settle();
		assertEquals(50, bar.getProgress(), 5);
		tap(playPause);
		assertEquals(State.STARTED, shadowOf(player()).getState());
		assertEquals(R.drawable.pause, image(playPause));

		View fullscreen = page().findViewById(R.id.fullscreen);
		tap(fullscreen);
		// Full screen moves the view into the reader container and swaps the icon to minimize;
		// playback goes on from near 30000 ms, not from 0.
		assertSame(reader.getReaderContainer(), find(reader.getReaderContainer(), DMVideoView.class).getParent());
		assertEquals(R.drawable.minimize, image(fullscreen));
		assertEquals(State.STARTED, shadowOf(player()).getState());
		assertTrue(player().getCurrentPosition() >= 30000 - 3000);
		tap(fullscreen);
		assertSame(page(), find(page(), DMVideoView.class).getParent());

		// Seven settles, 3.5 s of clock with no touch, let the controls hide themselves; a tap
		// shows them again.
		for (int i = 0; i < 7; i++) {
			settle();
		}
		assertEquals(View.INVISIBLE, controls.getVisibility());
		tap("mv1");
		assertEquals(View.VISIBLE, controls.getVisibility());
	}

	@Test
	public void videoStopsWithItsPageAndOneThatCannotPlayTellsSo() throws Exception {
		playable("clip.mp4");
		ReaderActivity reader = open();
		goTo(2, 0);
		tap("mv1");
		MediaPlayer first = player();
		// Leaving the page ends the first player, and the next page's video cannot be opened, so
		// the toast shows and its start icon is disabled.
		goTo(2, 1);
		assertEquals(State.END, shadowOf(first).getState());
		assertEquals(reader.getString(R.string.error_media_cannot_be_played), ShadowToast.getTextOfLatestToast());
		assertFalse(page().findViewById(R.id.initialIcon).isEnabled());
	}

	@Test
	public void movieWithoutControlsGetsThemInFullScreen() throws Exception {
		playable("clip.mp4");
		ReaderActivity reader = open();
		goTo(2, 2);
		// mv3 has no controls on the page; a tap opens it full screen, where the controls appear
		// with the minimize icon.
		tap("mv3");
		View video = find(reader.getReaderContainer(), DMVideoView.class);
		assertSame(reader.getReaderContainer(), video.getParent());
		assertEquals(R.drawable.minimize, image(video.findViewById(R.id.fullscreen)));
		assertEquals(State.STARTED, shadowOf(player()).getState());
	}
}
