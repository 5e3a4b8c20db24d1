package com.telsator.reader.dmobjects;

import static com.telsator.reader.Reading.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telsator.digimagsolution.R;
import com.telsator.reader.ReaderActivity;

import java.io.File;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class PageObjectsTest {

	private static Intent browsed() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static ViewGroup page() {
		return ReaderActivity.getInstance().getPageContainer();
	}

	@Test
	public void storyLinkGoesToItsArticleAndPage() throws Exception {
		open();
		tap("sl1");
		assertEquals(1, issue().getArticleIndex());
		assertEquals(1, issue().getPageOffset());

		goTo(0, 0);
		WebView web = page().findViewById(R.id.webView);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ww://storylink?itemid=3");
		settle();
		assertEquals(2, issue().getArticleIndex());
		assertEquals(0, issue().getPageOffset());
	}

	@Test
	public void webLinkOpensInAppPopupOrBrowser() throws Exception {
		ReaderActivity reader = open();
		tap("wl1");
		WebView web = reader.getReaderContainer().findViewById(R.id.webLinkWebView);
		assertEquals("http://localhost:8089/cds/store/index.html", shadowOf(web).getLastLoadedUrl());
		tap(reader.getReaderContainer().findViewById(R.id.weblinkCloseButton));
		assertNull(reader.getReaderContainer().findViewById(R.id.webLinkWebView));

		tap("wl2");
		Intent intent = browsed();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost:8089/cds/privacy.html", intent.getDataString());
	}

	@Test
	public void webElementsShowBundlePagesInPageOrOpenAsLinks() throws Exception {
		ReaderActivity reader = open();
		String url = shadowOf((WebView) page().findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, new File(URI.create(url)).getPath().endsWith("/files/7/html/widget.html"));
		assertTrue(new File(URI.create(url)).isFile());

		goTo(1, 0);
		url = shadowOf((WebView) page().findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(new File(URI.create(url)).isFile());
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
		tap(second.getActiveArea());
		tap(second.getClose());
		tap(second.getActiveArea());
		tap(second.getPopup(), (LayoutItem) second.getElements().get(0));
		assertEquals(2, issue().getArticleIndex());
	}
}
