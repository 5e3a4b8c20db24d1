/*
 * Checks the page viewer overlay of the reader on a 1024x768 landscape screen. The toolbar button
 * and the close button show and hide it, thumbnails and article labels in two galleries move to
 * pages, and a seek bar follows the selected thumbnail. app, open, tap, goTo, issue and settle
 * come from the static import of Reading, and each test starts after an AppHost reset.
 */
package com.telsator.reader;

import static com.telsator.reader.Reading.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alralor.si.AppHost;
import com.telsator.digimagsolution.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class PageViewerTest {

	@Before
	public void reset() {
		AppHost.reset();
	}

	private static View viewer() {
		// The overlay is taken as the parent of its top wrapper, and the tests check that parent's
		// visibility.
		return (View) app.findViewById(R.id.pageViewerTopWrapper).getParent();
	}

	private static Gallery thumbs() {
		return app.findViewById(R.id.pageViewerImgGallery);
	}

	/** The gallery's view of a position. */
	private static View child(Gallery gallery, int position) {
		// A Gallery only holds views for visible positions, so the position is shifted by the
		// first visible one to find the child.
		return gallery.getChildAt(position - gallery.getFirstVisiblePosition());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void flipViewButtonShowsAndHidesThumbnails() throws Exception {
		open();
		tap(app.findViewById(R.id.pageviewerImageView));
		assertEquals(View.VISIBLE, viewer().getVisibility());
		assertEquals("Objects Issue", text(viewer(), R.id.pageViewerHeaderIssueTitle));
		assertEquals(3, thumbs().getCount());
		View first = child(thumbs(), 0);
		assertEquals("Front", text(first, R.id.captionTextView));
		assertEquals("Links and web", text(first, R.id.descriptionTextView));
		assertEquals(View.VISIBLE, first.findViewById(R.id.storyBullet).getVisibility());
		tap(app.findViewById(R.id.closebutton));
		assertEquals(View.GONE, viewer().getVisibility());
		tap(app.findViewById(R.id.pageviewerImageView));
		tap(app.findViewById(R.id.pageviewerImageView));
		assertEquals(View.GONE, viewer().getVisibility());
	}

	@Test
	public void thumbnailTapGoesToItsPage() throws Exception {
		open();
		goTo(1, 1);
		tap(app.findViewById(R.id.pageviewerImageView));
		// After goTo(1, 1), with one thumbnail per article, thumbnail 1 is selected because it is
		// the article shown.
		assertEquals(1, thumbs().getSelectedItemPosition());
		tap(child(thumbs(), 2));
		assertEquals(2, issue().getArticleIndex());
		assertEquals(0, issue().getPageOffset());
		assertFalse(ReaderActivity.getInstance().isPageViewerShown());
	}

	@Test
	public void labelsJumpToTheirArticleAndScrubberFollows() throws Exception {
		open();
		tap(app.findViewById(R.id.pageviewerImageView));
		Gallery labels = app.findViewById(R.id.LabelGallery);
		SeekBar scrubber = app.findViewById(R.id.gallerySeekBar);
		assertEquals(2, scrubber.getMax());
		tap(child(labels, 2));
		assertEquals(2, thumbs().getSelectedItemPosition());
		assertEquals(2, scrubber.getProgress());
		tap(child(labels, 0));
		assertEquals(0, thumbs().getSelectedItemPosition());
		// Only the selected label, 0 here, gets a GradientDrawable background.
		assertTrue(child(labels, 0).findViewById(R.id.LabelTextView).getBackground() instanceof GradientDrawable);
		assertFalse(child(labels, 2).findViewById(R.id.LabelTextView).getBackground() instanceof GradientDrawable);
		tap(scrubber);
		// The tap on the scrubber lands on position 1 of the 0 to 2 range, and the thumbnails
		// follow it.
		assertEquals(1, thumbs().getSelectedItemPosition());
	}

	@Test
	public void withHorizontalNavigationEachPageHasAThumbnail() throws Exception {
		AppHost.setting("Navigation.Horizontal page navigation", true);
		open();
		tap(app.findViewById(R.id.pageviewerImageView));
		assertEquals(7, thumbs().getCount());
		// With one thumbnail per page there are 7, so the scrubber runs from 0 to 6.
		assertEquals(6, ((SeekBar) app.findViewById(R.id.gallerySeekBar)).getMax());
		View second = child(thumbs(), 1);
		// Thumbnail 1 is the second page of article 0, so it has no caption and its story bullet
		// is invisible rather than gone.
		assertEquals("", text(second, R.id.captionTextView));
		assertEquals(View.INVISIBLE, second.findViewById(R.id.storyBullet).getVisibility());
		tap(child(thumbs(), 3));
		// Position 3 maps to article 1 page 1, since article 0 fills positions 0 and 1 and article
		// 1 starts at 2.
		assertEquals(1, issue().getArticleIndex());
		assertEquals(1, issue().getPageOffset());
	}

	@Test
	public void rotationWhileTheViewerIsOpenWaitsUntilItCloses() throws Exception {
		ReaderActivity reader = open();
		tap(app.findViewById(R.id.pageviewerImageView));
		RuntimeEnvironment.setQualifiers("w768dp-h1024dp-port-mdpi");
		((ShadowViewRootImpl) Shadow.extract(app.getWindow().getDecorView().getViewRootImpl())).callDispatchResized();
		settle();
		assertEquals(View.VISIBLE, viewer().getVisibility());
		// While the viewer is open the reader keeps its landscape mode; the portrait mode is
		// applied only when the viewer closes.
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, reader.getDisplayMode());
		tap(app.findViewById(R.id.closebutton));
		assertEquals(Configuration.ORIENTATION_PORTRAIT, reader.getDisplayMode());
	}
}
