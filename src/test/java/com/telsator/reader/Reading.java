package com.telsator.reader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alralor.si.AppHost;
import com.alralor.si.DigiMag;
import com.telsator.mainframe.MainFrame;
import com.telsator.reader.dmobjects.LayoutItem;
import com.telsator.reader.issue.IssueNavigator;
import com.telsator.reader.issue.ImagePage;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: DigiMag with the issue "objects" (stubs/server/data/issues) open in the reader, and
 * a user's taps on it.
 */
public final class Reading {

	public static DigiMag app;

	private Reading() {
	}

	/** Starts DigiMag with the issue opened as the OPEN_EXTERNAL_ISSUE intent opens it. */
	public static ReaderActivity open() throws IOException {
		AppHost.reset();
		Intent intent = new Intent(MainFrame.INTENT_ACTION_OPEN_EXTERNAL_ISSUE);
		intent.putExtra(MainFrame.INTENT_EXTRA_ISSUEPATH, AppHost.installIssue(7, "objects"));
		intent.putExtra(MainFrame.INTENT_EXTRA_ISSUEID, 7);
		app = AppHost.start(intent);
		settle();
		return ReaderActivity.getInstance();
	}

	/** Lets 100 ms pass: the looper runs its frames and the window is drawn, as on the device. */
	public static void settle() {
		View decor = app.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 5; i++) {
			AppHost.idle(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			decor.draw(canvas);
		}
	}

	public static IssueNavigator issue() {
		return ReaderActivity.getInstance().getIssue();
	}

	/** Goes to a page as a thumbnail of the page viewer does. */
	public static void goTo(int article, int page) {
		issue().goToPage(article, page);
		settle();
	}

	/** The item of the current page with that id. */
	public static LayoutItem item(String id) {
		ImagePage page = (ImagePage) issue().getCurrentArticle().getVisiblePages().get(issue().getPageOffset());
		for (Object item : page.getElements()) {
			if (((LayoutItem) item).getName().equals(id)) {
				return (LayoutItem) item;
			}
		}
		throw new AssertionError("no item " + id);
	}

	/** Taps the middle of an item of the current page. */
	public static void tap(String id) {
		tap(item(id));
	}

	/** Taps the middle of an item's rectangle on the current page. */
	public static void tap(LayoutItem item) {
		int[] at = new int[2];
		ReaderActivity.getInstance().getPageContainer().getLocationInWindow(at);
		tapAt(at[0] + item.getLeft() + item.getWidth() / 2, at[1] + item.getTop() + item.getHeight() / 2);
	}

	/** Taps the middle of an item inside a container item (a popup, a scroll area's content). */
	public static void tap(LayoutItem container, LayoutItem item) {
		int[] at = new int[2];
		ReaderActivity.getInstance().getPageContainer().getLocationInWindow(at);
		tapAt(at[0] + container.getLeft() + item.getLeft() + item.getWidth() / 2, at[1] + container.getTop() + item.getTop() + item.getHeight() / 2);
	}

	/** Taps the middle of a view. */
	public static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		tapAt(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
	}

	/** Taps the window at x, y. */
	public static void tapAt(float x, float y) {
		View decor = app.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}
}
