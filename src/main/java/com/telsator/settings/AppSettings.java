/*
 * Looks up app settings by dotted key in the settings plist from the assets, which is loaded once
 * on first use and kept for the process's life. Typed getters fall back to a default when the key
 * is missing or holds another type. The test host clears the cached map between tests to force a
 * reload.
 */
package com.telsator.settings;

import com.longevitysoft.android.xml.plist.domain.PList;
import com.telsator.digimagkiosk.kioskfacade.IssueCollector;
import com.telsator.mainframe.MainFrame;

import java.util.Map;
import java.util.Vector;

/**
 * The app's settings, read from the settings plist in the assets. A key is a path into the
 * nested dictionaries, e.g. "Flipview.Thumbs.Minimum page thumb height".
 */
public final class AppSettings {

	public static final String SETTINGS_FILE = "settings.plist";

	private static Map<String, Object> settings;

	private AppSettings() {
	}

	/**
	 * Synchronized so that two first callers cannot both load the plist. Each key part steps one
	 * level into the nested dictionaries. A missing part makes the node null, and a part reached
	 * through a non-dictionary stops at once; both return null.
	 */
	private static synchronized Object get(String key) {
		if (settings == null) {
			PList plist = IssueCollector.loadPlist(MainFrame.getInstance(), SETTINGS_FILE);
			settings = plist.getRootElement();
		}
		Object node = settings;
		for (String part : key.split("\\.")) {
			if (!(node instanceof Map)) {
				return null;
			}
			node = ((Map) node).get(part);
		}
		return node;
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		Object value = get(key);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static boolean isEnabled(String key) {
		return getBoolean(key, false);
	}

	public static int getInt(String key, int defaultValue) {
		Object value = get(key);
		// A plist real is truncated: 2.7 becomes 2.
		return value instanceof Number ? ((Number) value).intValue() : defaultValue;
	}

	public static String getString(String key, String defaultValue) {
		Object value = get(key);
		return value instanceof String ? (String) value : defaultValue;
	}

	public static String getString(String key) {
		return getString(key, "");
	}

	/**
	 * Only a plist array gives items, each turned into text. A missing key or any other type gives
	 * an empty vector, never null.
	 */
	public static Vector<String> getVector(String key) {
		Vector<String> items = new Vector<String>();
		Object value = get(key);
		if (value instanceof Object[]) {
			for (Object item : (Object[]) value) {
				items.add(String.valueOf(item));
			}
		}
		return items;
	}
}
