package com.alralor.si;

import static org.junit.Assert.fail;

import android.content.Intent;

import com.telsator.digimagkiosk.issuesync.IssueSync;
import com.telsator.digimagkiosk.kioskfacade.IssueCollector;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.digimagkiosk.kioskfacade.LoadingDialog;
import com.telsator.digimagkiosk.sharedlibrary.CacheTimer;
import com.telsator.mainframe.MainFrame;
import com.telsator.reader.ReaderActivity;
import com.telsator.settings.AppSettings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import cds.ContentServer;

/**
 * Test helper: starts DigiMag as a fresh process would, with the content server's stand-in
 * running, and lets the main looper run while the app's threads talk to the server.
 */
public final class AppHost {

	private AppHost() {
	}

	/** Clears the app's singletons: each test starts as a new process. */
	public static void reset() {
		// Every static field the app keeps across activities has to be cleared here; any one left
		// out carries state over from the previous test.
		ReflectionHelpers.setStaticField(KioskFacade.class, "instance", null);
		ReflectionHelpers.setStaticField(LoadingDialog.class, "instance", null);
		ReflectionHelpers.setStaticField(CacheTimer.class, "cacheDurationMs", -1);
		ReflectionHelpers.setStaticField(CacheTimer.class, "lastUpdatedMillis", -1L);
		ReflectionHelpers.setStaticField(IssueSync.class, "syncing", false);
		ReflectionHelpers.setStaticField(AppSettings.class, "settings", null);
		ReflectionHelpers.setStaticField(ReaderActivity.class, "instance", null);
		ReflectionHelpers.setStaticField(MainFrame.class, "instance", null);
	}

	/** Starts DigiMag with the launch intent (null: as from the launcher). */
	public static DigiMag start(Intent intent) throws IOException {
		// The server is started before the activity is built, so the first requests made at
		// startup find it.
		ContentServer.start();
		if (intent == null) {
			intent = new Intent(Intent.ACTION_MAIN);
		}
		// setClass replaces any component already in a passed intent, so only its action and
		// extras matter.
		intent.setClass(RuntimeEnvironment.getApplication(), DigiMag.class);
		DigiMag digiMag = Robolectric.buildActivity(DigiMag.class, intent).setup().get();
		// These 200 ms give the work started at launch time to post its results to the main
		// looper.
		idle(200);
		return digiMag;
	}

	/** Runs the main looper for the given time. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// At least one round runs, even for 0 ms.
		do {
			ShadowLooper.idleMainLooper();
			sleep();
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	public static void idleUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting until " + what);
			}
			// Sleeping in wall-clock time lets the app's own threads progress; idling the looper
			// alone would not give them time.
			ShadowLooper.idleMainLooper();
			sleep();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Sets a setting as the settings plist would give it (before DigiMag starts, after reset).
	 */
	@SuppressWarnings("unchecked")
	public static void setting(String key, Object value) {
		// If AppSettings has not loaded the plist yet, it is loaded here and stored in the field,
		// so later gets see the changed map.
		Map<String, Object> node = ReflectionHelpers.getStaticField(AppSettings.class, "settings");
		if (node == null) {
			node = IssueCollector.loadPlist(RuntimeEnvironment.getApplication(), AppSettings.SETTINGS_FILE).getRootElement();
			ReflectionHelpers.setStaticField(AppSettings.class, "settings", node);
		}
		String[] parts = key.split("\\.");
		for (int i = 0; i < parts.length - 1; i++) {
			// Every part but the last must name an existing dictionary, or a NullPointerException
			// follows. The last part is added or replaced.
			node = (Map<String, Object>) node.get(parts[i]);
		}
		node.put(parts[parts.length - 1], value);
	}

	/**
	 * Copies an issue folder of the content server's stand-in to where the app keeps an installed
	 * issue (files/id/), and returns that path.
	 */
	public static String installIssue(int id, String folder) throws IOException {
		Path from = new File("stubs/server/data/issues/" + folder).toPath();
		// For example, id 7 ends up under files/7/ in the external files directory.
		Path to = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "files/" + id).toPath();
		// Files.walk lists each directory before its contents, so the target folders exist before
		// files are copied into them.
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// The path ends in a slash so callers can append file names directly.
		return to.toString() + "/";
	}
}
