/*
 * Checks how the reader's page objects answer the user on the test issue: story links, web links,
 * web elements, hotspots with popups, toolbar toggling, and web page failures. Tests drive the app
 * through the Reading helpers; where a tap cannot reach a WebView's content they call its shadow's
 * WebViewClient or DownloadListener directly and then settle. Browser launches are read back as
 * activity starts recorded by the application's shadow.
 */
package com.telsator.reader.dmobjects;

import static com.telsator.reader.Reading.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alralor.si.AppHost;
import com.telsator.digimagsolution.R;
import com.telsator.reader.ReaderActivity;

import java.io.File;
import java.net.URI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class PageObjectsTest {

	@Before
	public void reset() {
		// Each test opens the issue anew on a reset host.
		AppHost.reset();
	}

	private static Intent browsed() {
		// Each call takes one recorded start intent off the shadow's queue.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static ViewGroup page() {
		return ReaderActivity.getInstance().getPageContainer();
	}

	/** Whether the top view of the group is the error layer. */
	private static boolean showsErrorLayer(ViewGroup group) {
		// The error layer is recognized by its background colour: the layout is inflated fresh and
		// its colour compared with the top child's; both backgrounds must be ColorDrawables or the
		// cast throws.
		View top = group.getChildAt(group.getChildCount() - 1);
		View error = View.inflate(top.getContext(), R.layout.webview_error, null);
		return ((ColorDrawable) error.getBackground()).getColor() == ((ColorDrawable) top.getBackground()).getColor();
	}

	@Test
	public void storyLinkGoesToItsArticleAndPage() throws Exception {
		open();
		// sl1 on the first page goes to article 1, page 1.
		tap("sl1");
		assertEquals(1, issue().getArticleIndex());
		assertEquals(1, issue().getPageOffset());

		goTo(0, 0);
		WebView web = page().findViewById(R.id.webView);
		// A story link inside HTML reaches the app as a URL its WebViewClient overrides; calling
		// that directly stands in for a tap in the page, and settle lets the navigation run before
		// the asserts expect article 2, page 0.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ww://storylink?itemid=3");
		settle();
		assertEquals(2, issue().getArticleIndex());
		assertEquals(0, issue().getPageOffset());
	}

	@Test
	public void webLinkOpensInAppPopupOrBrowser() throws Exception {
		ReaderActivity reader = open();
		// wl1 opens in an in-app popup web view added to the reader container; its close button
		// removes it again.
		tap("wl1");
		WebView web = reader.getReaderContainer().findViewById(R.id.webLinkWebView);
		assertEquals("http://localhost:8089/cds/store/index.html", shadowOf(web).getLastLoadedUrl());
		tap(reader.getReaderContainer().findViewById(R.id.weblinkCloseButton));
		assertNull(reader.getReaderContainer().findViewById(R.id.webLinkWebView));

		// wl2 instead hands its URL to a browser as an ACTION_VIEW intent.
		tap("wl2");
		Intent intent = browsed();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost:8089/cds/privacy.html", intent.getDataString());
	}

	@Test
	public void webElementsShowBundlePagesInPageOrOpenAsLinks() throws Exception {
		ReaderActivity reader = open();
		String url = shadowOf((WebView) page().findViewById(R.id.webView)).getLastLoadedUrl();
		// The first page's web element loads a file from the issue's installed html folder, and
		// that file must exist.
		assertTrue(url, new File(URI.create(url)).getPath().endsWith("/files/7/html/widget.html"));
		assertTrue(new File(URI.create(url)).isFile());

		goTo(1, 0);
		url = shadowOf((WebView) page().findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(new File(URI.create(url)).isFile());
		// we2 shows the same bundle page in the popup, whose back button closes it; we3 goes out
		// to the browser.
		tap("we2");
		assertEquals(url, shadowOf((WebView) reader.getReaderContainer().findViewById(R.id.webLinkWebView)).getLastLoadedUrl());
		tap(reader.getReaderContainer().findViewById(R.id.weblinkBackButton));
		assertNull(reader.getReaderContainer().findViewById(R.id.webLinkWebView));
		tap("we3");
		assertEquals("http://localhost:8089/cds/licence.html", browsed().getDataString());
	}

	@Test
	public void hotspotShowsAndClosesItsPopup() throws Exception {
		open();
		goTo(0, 1);
		Hotspot second = (Hotspot) item("hs2");
		LayoutItem link = (LayoutItem) second.getElements().get(0);
		// Opening and then closing the popup before tapping where its link sits must not navigate,
		// so the article stays 0; after reopening, the same tap goes to article 2.
		tap(second.getActiveArea());
		tap(second.getClose());
		tap(second.getPopup(), link);
		assertEquals(0, issue().getArticleIndex());
		tap(second.getActiveArea());
		tap(second.getPopup(), link);
		assertEquals(2, issue().getArticleIndex());
	}

	@Test
	public void autopopupOpensWithItsPageAndOnePopupIsOpenAtATime() throws Exception {
		open();
		goTo(0, 1);
		// The audio icon is on the page only while the autopopup's popup is open: opening hs2
		// closes it and opening hs1 brings it back.
		assertNotNull(page().findViewById(R.id.audioPlayIcon));
		tap(((Hotspot) item("hs2")).getActiveArea());
		assertNull(page().findViewById(R.id.audioPlayIcon));
		tap(((Hotspot) item("hs1")).getActiveArea());
		assertNotNull(page().findViewById(R.id.audioPlayIcon));
		// Opening hs1 closed hs2's popup, so a tap where its link was leaves the article at 0.
		tap((((Hotspot) item("hs2")).getPopup()), (LayoutItem) ((Hotspot) item("hs2")).getElements().get(0));
		assertEquals(0, issue().getArticleIndex());
	}

	@Test
	public void tapOnWebViewTogglesToolbars() throws Exception {
		open();
		View toolbar = app.findViewById(R.id.tabbarWrapper);
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		WebView web = page().findViewById(R.id.webView);
		// The touch goes straight to the web view at a point inside it rather than through the
		// window, and this single tap hides the toolbar.
		long down = SystemClock.uptimeMillis();
		web.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		settle();
		assertEquals(View.INVISIBLE, toolbar.getVisibility());
	}

	@Test
	public void failedPagesShowTheErrorLayerAndUnopenedDownloadsATip() throws Exception {
		ReaderActivity reader = open();
		WebView web = page().findViewById(R.id.webView);
		// A load failure replaces the page's web view with the error layer; in the popup the layer
		// is checked in the web view's parent.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no host", "http://nowhere/");
		assertNull(page().findViewById(R.id.webView));
		assertTrue(showsErrorLayer(page()));

		tap("wl1");
		web = reader.getReaderContainer().findViewById(R.id.webLinkWebView);
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no host", "http://nowhere/");
		assertTrue(showsErrorLayer((ViewGroup) web.getParent()));

		// With activity checking on, starting an activity no app can handle fails, so a download
		// of an unknown MIME type ends in the toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(web).getDownloadListener().onDownloadStart("http://localhost:8089/cds/a.xyz", "", "", "application/x-none", 10);
		assertEquals(reader.getString(R.string.error_download_no_activity_for_mimetype), ShadowToast.getTextOfLatestToast());
	}
}
