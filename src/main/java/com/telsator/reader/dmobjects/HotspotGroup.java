package com.telsator.reader.dmobjects;

import java.util.ArrayList;

/**
 * The hotspots of one page; only one of them shows its popup at a time.
 */
public final class HotspotGroup {
	/**
	 * getHotspots returns this list itself, so callers fill and read the same list.
	 */
	private ArrayList<Hotspot> hotspots = new ArrayList<Hotspot>();

	public ArrayList<Hotspot> getHotspots(){
		return hotspots;
	}
}
