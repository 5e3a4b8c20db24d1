package com.telsator.reader;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alralor.si.AppHost;
import com.alralor.si.DigiMag;
import com.telsator.mainframe.MainFrame;
import com.telsator.reader.issue.IssueNavigator;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w683dp-h400dp-land-hdpi")
public class ReaderActivityTest {

	private DigiMag digiMag;

	@Before
	public void setUp() {
		AppHost.reset();
	}

	private IssueNavigator open() throws Exception {
		String path = AppHost.installIssue(7, "basic");
		Intent intent = new Intent(MainFrame.INTENT_ACTION_OPEN_EXTERNAL_ISSUE);
		intent.putExtra(MainFrame.INTENT_EXTRA_ISSUEPATH, path);
		intent.putExtra(MainFrame.INTENT_EXTRA_ISSUEID, 7);
		digiMag = AppHost.start(intent);
		settle();
		return ReaderActivity.getInstance().getIssue();
	}

	/** Lets the loader and a swipe's scroll settle, drawing the window as the framework would. */
	private void settle() {
		for (int i = 0; i < 10; i++) {
			AppHost.idle(50);
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			View decor = digiMag.getWindow().getDecorView();
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	private void swipe(float x0, float y0, float x1, float y1) {
		View decor = digiMag.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++) {
			decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		}
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		settle();
	}

	@Test
	public void swipesInVerticalNavigation() throws Exception {
		IssueNavigator issue = open();
		View decor = digiMag.getWindow().getDecorView();
		System.out.println("decor " + decor.getWidth() + "x" + decor.getHeight());
		assertEquals(0, issue.getArticleIndex());
		assertEquals(0, issue.getPageOffset());
		swipe(900, 300, 200, 300);
		System.out.println("after left swipe " + issue.getArticleIndex() + "/" + issue.getPageOffset());
		swipe(500, 500, 500, 100);
		System.out.println("after up swipe " + issue.getArticleIndex() + "/" + issue.getPageOffset());
	}
}
