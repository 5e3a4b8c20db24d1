package com.telsator.sharedlibrary;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small helpers: showing an error, and the hash that signs requests to the content server.
 */
public class AppUtils {

	private final Context context;

	public AppUtils(Context context) {
		this.context = context;
	}

	public void showError(String message) {
		new ErrorDialog(context).showMessage(message);
	}

	/**
	 * Returns the SHA-1 hash of the UTF-8 text as lower-case hex.
	 */
	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The mask turns the signed byte into 0..255, so -1 prints as "ff" with no sign.
				// Two digits per byte give 40 characters for SHA-1's 20 bytes.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-1 and UTF-8, so neither of these catches is
			// expected to run.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
