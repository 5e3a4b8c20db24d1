package com.telsator.settings;

/**
 * Build-time settings of the kiosk: the content server and this product.
 */
public final class DigiMagKioskSettings {

	private DigiMagKioskSettings() {
	}

	/** The content server's JSON-RPC address (on this machine). */
	public static final String DigiMagKioskLibrary_URL = "http://localhost:8089/cds";

	/**
	 * The market product ids used in the tests are this value followed by ".issue" and the issue
	 * number.
	 */
	public static final String DigiMagKioskLibrary_ProductID = "com.alralor.si";

	/** Shared with the content server: signs requests and seeds the stored password's key. */
	public static final String DigiMagKioskLibrary_SecretKey = "alralor-si-kiosk";

	/** Connect timeout, in seconds. */
	public static final int DigiMag_DefaultNetworkTimeout = 30;

	public static final String DigiMag_ApplicationVersion = "1.10";
}
