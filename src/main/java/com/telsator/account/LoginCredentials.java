package com.telsator.account;

import android.app.Activity;
import android.content.Context;

/**
 * The user's account: name, password and session, in memory and as remembered on the device.
 */
public interface LoginCredentials {

	String getUsername();

	void setUsername(String username);

	String getPassword();

	void setPassword(String password);

	/** Reads the remembered account. */
	void load(Context context);

	/** Remembers the account. */
	void save(Context context);

	/** Forgets the remembered account. */
	void clear(Context context);

	void clearPassword(Context context);

	boolean isRemembered(Context context);

	boolean hasCredentials();

	void rememberAccount(Context context);

	void forgetAccount(Context context);

	void setSessionToken(String token);

	boolean isLoggedOn();

	boolean isKeepSignedIn(Activity activity);
}
