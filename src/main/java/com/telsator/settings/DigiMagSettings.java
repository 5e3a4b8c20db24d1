package com.telsator.settings;

/**
 * Build-time settings of the reader.
 */
public final class DigiMagSettings {

	private DigiMagSettings() {
	}

	/** Logs the content server's answers. */
	public static final boolean DEBUG = false;

	/** Whether the status bar height is the fixed value below instead of measured. */
	public static final boolean useFixedStatusBarHeight = true;

	/**
	 * This value is used only while useFixedStatusBarHeight is true; the status bar is then taken
	 * as 0 high.
	 */
	public static final int fixedStatusBarHeight = 0;

	/** Duration of the page viewer's show and hide animations, in milliseconds. */
	public static final int flipViewAnimationDuration = 300;
}
