/*
 * The start (host/java): runs the content server's stand-in on this machine and DigiMag in
 * Robolectric, optionally with a launch intent, lets the main looper run, prints what the screen
 * shows and saves a screenshot to target/start.png. See README.md.
 */
package com.alralor.si.host;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralor.si.DigiMag;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import cds.ContentServer;
import market.MarketBillingService;

/**
 * Native graphics mode makes screen.draw produce real pixels. The qualifiers fix the window size:
 * 400dp at hdpi's 1.5 scale makes the screenshot 600 pixels wide.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h683dp-port-hdpi")
public class Start {

	@Test
	public void start() throws Exception {
		// Both are started before the activity is built, so they are in place when DigiMag's setup
		// runs.
		ContentServer.start();
		MarketBillingService.install();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DigiMag.class);
		// The system property "action" picks the intent action; without it the action is
		// ACTION_MAIN.
		intent.setAction(System.getProperty("action", Intent.ACTION_MAIN));
		// "extras" holds comma-separated key=value pairs, for example "issue=42,title=x", which
		// puts the int 42 and the string "x". With no property, "".split(",") gives one empty
		// entry, which has no '=' and is skipped.
		for (String extra : System.getProperty("extras", "").split(",")) {
			// The limit of 2 keeps any further '=' inside the value.
			String[] pair = extra.split("=", 2);
			if (pair.length == 2) {
				// Only an optional minus sign followed by digits becomes an int extra; anything
				// else stays a string.
				if (pair[1].matches("-?\\d+")) {
					intent.putExtra(pair[0], Integer.parseInt(pair[1]));
				} else {
					intent.putExtra(pair[0], pair[1]);
				}
			}
		}
		// setup() takes the activity through create, start and resume and makes it visible.
		DigiMag digiMag = Robolectric.buildActivity(DigiMag.class, intent).setup().get();
		// The property "seconds" sets how long to run, 5 by default, which gives 5000 ms.
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 5);
		while (System.currentTimeMillis() < end) {
			// Each pass runs the tasks queued on the main looper; the sleep gives other threads
			// time to post more.
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		View screen = digiMag.getWindow().getDecorView();
		System.out.println("The screen shows:");
		print(screen, "  ");
		// The bitmap has the size of the laid-out decor view, so the whole window is captured.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream fails if the target directory does not exist; try-with-resources closes
		// the stream.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	/**
	 * Walks the view tree depth first and prints one line for each view that shows something. An
	 * invisible or gone view hides its whole subtree.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only a view with an assigned id (above 0) gets its resource entry name; other views
		// print an empty name.
		String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String what = null;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			what = "\"" + ((TextView) view).getText() + "\"";
		} else if (view instanceof WebView) {
			what = "web page " + ((WebView) view).getUrl();
		} else if (view instanceof ImageView && view.getId() > 0) {
			// Selected is checked before enabled, so a selected, disabled image prints "selected".
			what = (view.isSelected() ? "selected" : view.isEnabled() ? "enabled" : "disabled");
		}
		if (what != null) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + name + ": " + what);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Children are indented further only below a view that printed a line, so layout
				// containers add no indentation.
				print(((ViewGroup) view).getChildAt(i), indent + (what != null ? "  " : ""));
			}
		}
	}
}
