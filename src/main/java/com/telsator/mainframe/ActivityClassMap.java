package com.telsator.mainframe;

import com.telsator.reader.ReaderActivity;

import java.util.HashMap;

/**
 * This class maps an item index to it's corresponding activity class.
 * Classes that cannot be loaded are left out.
 * 
 */
final class ActivityClassMap extends HashMap<Integer, Class<?>> {

	private ClassLoader loader;

	ActivityClassMap(final ClassLoader loader) {

		this.loader = loader;
		// The reader is always mapped under key 9. The other entries exist only when their classes
		// load.
		put(9, ReaderActivity.class);

		// A class that fails to load leaves its key absent, so get(3), get(4) or get(6) then
		// returns null.
		try {
			put(3, loader.loadClass("com.telsator.digimagkiosk.DMHTMLStore"));
		} catch (final ClassNotFoundException e) {
		}
		try {
			put(4, loader.loadClass("com.telsator.digimagkiosk.DMLibrary"));
		} catch (final ClassNotFoundException e) {
		}
		try {
			put(6, loader.loadClass("com.telsator.digimagkiosk.DMMyAccount"));
		} catch (final ClassNotFoundException e) {
		}
	}
}
