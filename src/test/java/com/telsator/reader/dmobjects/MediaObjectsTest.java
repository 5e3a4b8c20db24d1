/*
 * Drives the reader over the test issue and checks its media objects: a slideshow gallery, a
 * scroll area and audio items. Each test opens the issue, moves to a page, taps or swipes, then
 * checks view parents, scroll offsets, play-icon drawables and each MediaPlayer's shadow state.
 */
package com.telsator.reader.dmobjects;

import static com.telsator.reader.Reading.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alralor.si.AppHost;
import com.telsator.digimagsolution.R;
import com.telsator.reader.ReaderActivity;
import com.telsator.reader.gui.PageScrollView;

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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class MediaObjectsTest {

	/**
	 * Filled by the create listener in creation order, so index 0 is the first player the app made
	 * and the last index is the newest; JUnit builds a new test object per test, so each test
	 * starts with an empty list.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void media() {
		AppHost.reset();
		// The issue's audio lasts a minute.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
		// Without this listener the players the app creates could not be reached, and no test
		// could read their state.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private static ViewGroup page() {
		return ReaderActivity.getInstance().getPageContainer();
	}

	/**
	 * Counts only children that hold an audio play icon, in child order; the post-increment
	 * compares before counting, so index 0 is the first such child and index 1 the second.
	 */
	private static int icon(int index) {
		int seen = 0;
		for (int i = 0; i < page().getChildCount(); i++) {
			View icon = page().getChildAt(i).findViewById(R.id.audioPlayIcon);
			if (icon != null && seen++ == index) {
				return shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId();
			}
		}
		throw new AssertionError("no audio " + index);
	}

	@Test
	public void slideshowFlingsThroughSlidesAndGoesFullScreen() throws Exception {
		ReaderActivity reader = open();
		goTo(1, 0);
		FlingGallery gallery = find(page(), FlingGallery.class);
		// A quick 200-pixel leftward fling moves the gallery one slide, to position 1.
		swipe(gallery, -200, 0, true);
		assertEquals(1, gallery.getSelectedItemPosition());
		// The first tap moves the gallery into the reader container (full screen); the second puts
		// it back on the page.
		tap(gallery);
		assertSame(reader.getReaderContainer(), gallery.getParent());
		tap(gallery);
		assertSame(page(), gallery.getParent());
	}

	@Test
	public void scrollAreaScrollsItsContentWithItsObjects() throws Exception {
		open();
		goTo(1, 0);
		PageScrollView area = find(page(), PageScrollView.class);
		// The area opens already scrolled by 100 pixels.
		assertEquals(100, area.getScrollY());
		for (int i = 0; i < 3; i++) {
			swipe(area, 0, -250, false);
		}
		// tap(View) uses the child's location in the window, which includes the area's scroll
		// after three slow 250-pixel drags, so the tap reaches the object where it now is.
		tap(((ViewGroup) area.getChildAt(0)).getChildAt(0));
		assertEquals(0, issue().getArticleIndex());
		assertEquals(1, issue().getPageOffset());
	}

	@Test
	public void audioPlaysAndPausesOnTaps() throws Exception {
		open();
		goTo(1, 1);
		tap("au2");
		assertEquals(R.drawable.audiostopenabledicon, icon(1));
		MediaPlayer played = players.get(players.size() - 1);
		assertEquals(State.STARTED, shadowOf(played).getState());
		// The second tap pauses the same player instead of making a new one.
		tap("au2");
		assertEquals(R.drawable.audioplayenabledicon, icon(1));
		assertEquals(State.PAUSED, shadowOf(played).getState());
	}

	@Test
	public void autoplayStartsWithItsPageAndOnlyBackgroundAudioPlaysOn() throws Exception {
		open();
		goTo(1, 1);
		MediaPlayer background = players.get(0);
		assertEquals(State.STARTED, shadowOf(background).getState());
		// Tapping au2 makes the second player; leaving the page ends it while the autoplaying
		// first one keeps playing.
		tap("au2");
		MediaPlayer other = players.get(1);
		goTo(1, 0);
		assertEquals(State.STARTED, shadowOf(background).getState());
		assertEquals(State.END, shadowOf(other).getState());
		// Coming back restarts the first audio without a new player, so only two exist.
		goTo(1, 1);
		assertEquals(R.drawable.audiostopenabledicon, icon(0));
		assertEquals(2, players.size());
	}
}
