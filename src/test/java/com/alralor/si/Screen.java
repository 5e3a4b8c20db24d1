package com.alralor.si;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: touches an activity's window as a finger would and lets it settle. Robolectric
 * draws no frames by itself, so the window is drawn after each round of the looper, as the
 * framework would (the reader's page holders settle a swipe when drawn).
 */
public final class Screen {

	private Screen() {
	}

	/** Lets the app's threads, the looper's clock and the drawing run for a while. */
	public static void settle(Activity activity) {
		// Eight rounds, each with 40 ms of wall time and 500 ms of looper time, advance the looper
		// clock by 8 × 500 = 4000 ms.
		for (int i = 0; i < 8; i++) {
			AppHost.idle(40);
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			View decor = activity.getWindow().getDecorView();
			// createBitmap throws for a zero width or height, so the decor must already be laid
			// out.
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	/** A finger moves from (x0, y0) to (x1, y1) in 120 ms. */
	public static void swipe(Activity activity, float x0, float y0, float x1, float y1) {
		View decor = activity.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// There are five moves, 20 ms apart, at equal steps. For example, x from 100 to 600 passes
		// 200, 300, 400, 500 and 600, so the last move lands on the end point before the up at 120
		// ms.
		for (int i = 1; i <= 5; i++) {
			decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		}
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		settle(activity);
	}

	public static void tap(Activity activity, float x, float y) {
		View decor = activity.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The 50 ms between down and up keep this a tap rather than a long press.
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(activity);
	}

	/** Clicks the view with the id, as a tap on it would. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle(activity);
	}
}
