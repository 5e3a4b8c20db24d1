package com.telsator.account;

/**
 * Logs in with the remembered account when the app starts.
 */
public interface AutoLoginHandler {

	void autoLogin();
}
