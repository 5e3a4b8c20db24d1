/*
 * Holds the subscriber's email, password and session token in memory and persists the first two in
 * the private "DigiMag" shared preferences. The password is stored as AES hex from AesCipher,
 * seeded with DigiMagKioskSettings' secret key. load reads both values back and save writes both,
 * while clear and clearPassword blank the stored values without touching the in-memory fields.
 * Logged-on state comes only from the session token, which is never persisted; being remembered
 * means a non-empty stored email.
 */
package com.telsator.digimagkiosk.sharedlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.telsator.account.LoginCredentials;
import com.telsator.settings.DigiMagKioskSettings;
import com.telsator.sharedlibrary.Log;

public class UserSettings
	implements LoginCredentials
{

	private String email;
	private String password;
	private String sessionToken;

	public UserSettings()
	{
	}

	/*
	 * Implementation for LoginCredentials
	 */
	@Override
	public final String getUsername()
	{
		return email;
	}

	@Override
	public final void load( final Context context )
	{
		SharedPreferences sharedPref = context.getSharedPreferences( "DigiMag", Context.MODE_PRIVATE );
		email = sharedPref.getString( "subscription_email", "" );
		try
		{
			// An empty stored value skips decryption, so a cleared password loads as "" instead of
			// failing.
			if( !sharedPref.getString( "subscription_password", "" ).equals( "" ) )
				password = AesCipher.decrypt( DigiMagKioskSettings.DigiMagKioskLibrary_SecretKey, sharedPref.getString( "subscription_password", "" ) );
			else
				password = "";
		}
		catch( Exception e )
		{
			// Any failure to decrypt (wrong key, bad hex, bad padding) leaves the password empty,
			// so hasCredentials stays false until a new password is set.
			Log.debug( "UserSettings", "Could not decrypt password." );
			password = "";
			e.printStackTrace();
		}
	}

	@Override
	public final void setUsername( final String email )
	{
		this.email = email;
	}

	@Override
	public final String getPassword()
	{
		return password;
	}

	@Override
	public final void save( final Context context )
	{
		SharedPreferences sharedPref = context.getSharedPreferences( "DigiMag", Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString( "subscription_email", email );

		// If encryption fails, an empty string is stored, which load later reads as "no
		// password".
		String encrypted = "";
		try
		{
			encrypted = AesCipher.encrypt( DigiMagKioskSettings.DigiMagKioskLibrary_SecretKey, password );
		}
		catch( Exception e )
		{
			Log.debug( "UserSettings", "Could not encrypt password." );
			e.printStackTrace();
		}
		// When encryption fails, an empty string is stored, which load later reads back as no
		// password.
		editor.putString( "subscription_password", encrypted );

		editor.commit();
	}

	@Override
	public final void setPassword( final String password )
	{
		this.password = password;
	}

	@Override
	public final void clear( final Context context )
	{
		SharedPreferences sharedPref = context.getSharedPreferences( "DigiMag", Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString( "subscription_email", "" );
		editor.putString( "subscription_password", "" );
		editor.commit();
	}

	@Override
	public final boolean hasCredentials()
	{
		// Both fields must be non-null and non-empty. Before load or the setters run, both are
		// null and this returns false.
		return( email != null &&
				!"".equals( email ) ) && ( password != null &&
				!"".equals( password ) );
	}

	@Override
	public final void clearPassword( final Context context )
	{
		SharedPreferences sharedPref = context.getSharedPreferences( "DigiMag", Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = sharedPref.edit();
		// The stored email is kept, so isRemembered and isKeepSignedIn still return true
		// afterwards.
		editor.putString( "subscription_password", "" );
		editor.commit();
	}

	@Override
	public final boolean isRemembered( final Context context )
	{
		SharedPreferences sharedPref = context.getSharedPreferences( "DigiMag", Context.MODE_PRIVATE );
		return !sharedPref.getString( "subscription_email", "" ).equals( "" );
	}

	@Override
	public final void rememberAccount( final Context context )
	{
		save( context );
	}

	@Override
	public final void forgetAccount( final Context context )
	{
		clear( context );
	}

	@Override
	public final void setSessionToken( final String token )
	{
		sessionToken = token;
	}

	/**
	 * Logged on while the content server's session token is kept.
	 */
	@Override
	public final boolean isLoggedOn()
	{
		return sessionToken != null && !"".equals( sessionToken );
	}

	@Override
	public final boolean isKeepSignedIn( final Activity activity )
	{
		// Uses the activity as a Context, so the answer depends only on whether a stored email
		// exists.
		return isRemembered( activity );
	}
}
