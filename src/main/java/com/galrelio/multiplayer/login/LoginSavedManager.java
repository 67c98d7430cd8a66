/*
 * Records which login method was used last and keeps its data in the app's default
 * SharedPreferences: the Galrelio email and password, encrypted with SimpleCrypto, or the Facebook
 * access token. Every save writes both boolean flags as a pair, one true and one false, so at most
 * one method is marked active. LoginGalrelio saves after a successful login and reads the flag and
 * the decrypting getters to log in automatically. Being an enum with one constant, it has a single
 * shared instance that keeps no fields of its own.
 */
package com.galrelio.multiplayer.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public enum LoginSavedManager
{
	/**
	 * Every method reads or writes the preferences directly; nothing is cached between calls.
	 */
	INSTANCE;
	
	private static final String LOGIN_GALRELIO = "l_galrelio";
	private static final String LOGIN_GALRELIO_EMAIL = "l_galrelio_email";
	private static final String LOGIN_GALRELIO_PASS = "l_galrelio_pass";
	
	private static final String LOGIN_FACEBOOK = "l_facebook";
	private static final String LOGIN_FACEBOOK_TOKEN = "l_facebook_token";
	
	/**
	 * If either encryption throws, nothing is written and the previously stored login stays as it
	 * was.
	 */
	public void saveLoginGalrelio(Context context, String pEmail, String pPassword)
	{
		String encriptedEmail;
		String encriptedPass;
		SharedPreferences preferences;
		SharedPreferences.Editor preferencesEditor;
		
		try
		{
			encriptedEmail = SimpleCrypto.encrypt("CRYPTO_KEY_PLACEHOLDER", pEmail);
			encriptedPass = SimpleCrypto.encrypt("CRYPTO_KEY_PLACEHOLDER", pPassword);
			
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
			
			preferencesEditor = preferences.edit();
			preferencesEditor.putBoolean(LOGIN_GALRELIO, true);
			preferencesEditor.putBoolean(LOGIN_FACEBOOK, false);
			preferencesEditor.putString(LOGIN_GALRELIO_EMAIL, encriptedEmail);
			preferencesEditor.putString(LOGIN_GALRELIO_PASS, encriptedPass);
			// commit writes synchronously, so the values are stored before this method returns.
			preferencesEditor.commit();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The token is stored as given, without encryption, and both flags are switched to Facebook.
	 */
	public void saveLoginFacebook(Context context, String pAccessToken)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putBoolean(LOGIN_GALRELIO, false);
		preferencesEditor.putBoolean(LOGIN_FACEBOOK, true);
		preferencesEditor.putString(LOGIN_FACEBOOK_TOKEN, pAccessToken);
		preferencesEditor.commit();
	}
	
	/**
	 * Clears both flags and removes the token. The encrypted email and password entries remain,
	 * but hasLoginGalrelio now returns false, so LoginGalrelio no longer logs in automatically.
	 */
	public void clearLoginData(Context context)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putBoolean(LOGIN_GALRELIO, false);
		preferencesEditor.putBoolean(LOGIN_FACEBOOK, false);
		preferencesEditor.remove(LOGIN_FACEBOOK_TOKEN);
		preferencesEditor.commit();
	}
	
	public boolean hasLoginGalrelio(Context context)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		return preferences.getBoolean(LOGIN_GALRELIO, false);
	}
	
	/**
	 * Returns null when no email is stored or when decryption throws.
	 */
	public String getLoginGalrelioEmail(Context context)
	{
		SharedPreferences preferences;
		String encriptedEmail;
		String result = null;
		
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		encriptedEmail = preferences.getString(LOGIN_GALRELIO_EMAIL, null);
		
		if (encriptedEmail != null)
		{
			try
			{
				result = SimpleCrypto.decrypt("CRYPTO_KEY_PLACEHOLDER", encriptedEmail);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Same as the email getter: null when nothing is stored or decryption fails.
	 */
	public String getLoginGalrelioPassword(Context context)
	{
		SharedPreferences preferences;
		String encriptedPass;
		String result = null;
		
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		encriptedPass = preferences.getString(LOGIN_GALRELIO_PASS, null);
		
		if (encriptedPass != null)
		{
			try
			{
				result = SimpleCrypto.decrypt("CRYPTO_KEY_PLACEHOLDER", encriptedPass);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return result;
	}

	public boolean hasLoginFacebook(Context context)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		return preferences.getBoolean(LOGIN_FACEBOOK, false);
	}
	
	/**
	 * null when no token has been saved or after clearLoginData.
	 */
	public String getLoginFacebookToken(Context context)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		return preferences.getString(LOGIN_FACEBOOK_TOKEN, null);
	}
}
