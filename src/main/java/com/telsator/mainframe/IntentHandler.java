package com.telsator.mainframe;

import android.content.Intent;

/**
 * Implemented by objects that can handle an intent.
 * 
 */
public interface IntentHandler {

	/**
	 * Handle an intent.
	 * 
	 * @param intent
	 *            The intent to handle.
	 */
	public void handleIntent(Intent intent);

}
