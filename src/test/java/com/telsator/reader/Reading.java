package com.telsator.reader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alralor.si.AppHost;
import com.alralor.si.DigiMag;
import com.telsator.mainframe.MainFrame;
import com.telsator.reader.dmobjects.LayoutItem;
import com.telsator.reader.issue.IssueNavigator;
import com.telsator.reader.issue.ImagePage;

import java.io.IOException;
import java.time.Duration;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Test helper: DigiMag with the issue "objects" (stubs/server/data/issues) open in the reader, and
 * a user's taps on it.
 */
public final class Reading {

	/**
	 * Set by open(); settle, swipe and tapAt read this window, so each test has to call open()
	 * before them.
	 */
	public static DigiMag app;

	private Reading() {
	}

	/** Starts DigiMag (after AppHost.reset) with the issue opened as the OPEN_EXTERNAL_ISSUE intent opens it. */
	public static ReaderActivity open() throws IOException {
		Intent intent = new Intent(MainFrame.INTENT_ACTION_OPEN_EXTERNAL_ISSUE);
		// The id 7 given here must match INTENT_EXTRA_ISSUEID below. The tests expect the bundle
		// under files/7.
		intent.putExtra(MainFrame.INTENT_EXTRA_ISSUEPATH, AppHost.installIssue(7, "objects"));
		intent.putExtra(MainFrame.INTENT_EXTRA_ISSUEID, 7);
		app = AppHost.start(intent);
		settle();
		return ReaderActivity.getInstance();
	}

	/**
	 * Lets half a second pass as on the device: the clock moves on while the looper runs (a gallery's or
	 * scroller's fling posts itself until its time is up), the loader threads run, and the window is
	 * drawn.
	 */
	public static void settle() {
		View decor = app.getWindow().getDecorView();
		// The window must already be laid out, because Bitmap.createBitmap rejects a width or
		// height of zero. The canvas keeps the size the window had when settle began.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		// 500 steps of 1 ms of the clock give half a second.
		for (int ms = 0; ms < 500; ms++) {
			// At most 20 tasks run per millisecond. This stops a task that reposts itself with no
			// delay from holding the clock still.
			for (int task = 0; task < 20 && !looper.isIdle(); task++) {
				looper.runOneTask();
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
			// At ms 0, 100, ..., 400 the other threads get 20 ms of real time and the window is
			// drawn, five times in all.
			if (ms % 100 == 0) {
				sleep();
				decor.draw(canvas);
			}
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set, so the interrupt is not lost.
			Thread.currentThread().interrupt();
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
		// getPageOffset indexes the visible pages of the current article. The cast fails if that
		// page is not an ImagePage.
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
		// Item coordinates are relative to the page container, so the container's window position
		// is added.
		tapAt(at[0] + item.getLeft() + item.getWidth() / 2, at[1] + item.getTop() + item.getHeight() / 2);
	}

	/** Taps the middle of an item inside a container item (a popup, a scroll area's content). */
	public static void tap(LayoutItem container, LayoutItem item) {
		int[] at = new int[2];
		ReaderActivity.getInstance().getPageContainer().getLocationInWindow(at);
		// The item's coordinates are relative to its container item, and the container's are
		// relative to the page.
		tapAt(at[0] + container.getLeft() + item.getLeft() + item.getWidth() / 2, at[1] + container.getTop() + item.getTop() + item.getHeight() / 2);
	}

	/** Taps the middle of a view. */
	public static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		tapAt(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
	}

	/** Drags a view's middle by dx, dy in 50 ms; a fling, or the finger rests before it lifts. */
	public static void swipe(View view, int dx, int dy, boolean fling) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2, y = at[1] + view.getHeight() / 2;
		View decor = app.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		// A fling lifts at 50 ms, right after the last 10 ms move, so the finger is still moving.
		// Otherwise it rests 250 ms, so the release has about no speed.
		long up = down + (fling ? 50 : 300);
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			// dx * i / 5 is integer division. For dx = -200 the steps are -40, -80, ..., -200.
			decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
		}
		decor.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		settle();
	}

	/** The first view of that class in a view tree. */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		// Depth-first, parent before children. Gives null when no view of the class is found.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the window at x, y. */
	public static void tapAt(float x, float y) {
		View decor = app.getWindow().getDecorView();
		// Down and up 50 ms apart at one point with no move between, so it reads as a tap.
		long down = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}
}
