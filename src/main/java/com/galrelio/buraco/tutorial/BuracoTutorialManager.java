/*
 * Records in the default shared preferences whether the tutorial has been shown, with commit
 * writing the change synchronously.
 */
package com.galrelio.buraco.tutorial;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public enum BuracoTutorialManager {
	INSTANCE;
	private static final String TUTORIAL_MUST_SHOW_KEY = "mustShowtutorialKey";
	
	public boolean mustShowTutorial(Context context) {
		// A missing key reads as true, so the tutorial is shown until registerTutorialShown stores
		// false.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(TUTORIAL_MUST_SHOW_KEY, true);
	}
	
	public void registerTutorialShown(Context context) {
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(TUTORIAL_MUST_SHOW_KEY, false);
		editor.commit();
	}

}
