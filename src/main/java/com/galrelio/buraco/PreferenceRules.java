/*
 * Static helpers read and write the game-rule settings in the default shared preferences: player
 * count, difficulty, joker, grouping, open discard and clean going-out. The class is also a
 * full-screen preference activity. Each getter returns a fixed default when its key is missing.
 * Each setter commits one key synchronously and shares its key string with the matching getter.
 */
package com.galrelio.buraco;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

public class PreferenceRules extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FULLSCREEN is set as both the flags and the mask, so only that window flag changes for
		// this activity.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@SuppressWarnings("deprecation")
	public static String getNumPlayers(Context context) {
		// The player count is stored as a string with default "4", so callers have to parse it
		// into a number themselves.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("num_players", "4");
	}

	@SuppressWarnings("deprecation")
	public static void setNumPlayers(Context context, String newNum) {
		Editor prefEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		prefEditor.putString("num_players", newNum);
		prefEditor.commit();
	}

	@SuppressWarnings("deprecation")
	public static String getDifficult(Context context) {
		// Difficulty is a string with default "hard"; nothing here maps it to a numeric level.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("difficult", "hard");
	}

	@SuppressWarnings("deprecation")
	public static void setDifficult(Context context, String newDiff) {
		Editor prefEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		prefEditor.putString("difficult", newDiff);
		prefEditor.commit();
	}

	@SuppressWarnings("deprecation")
	public static Boolean getAllowJoker(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("allow_joker", true);
	}

	@SuppressWarnings("deprecation")
	public static void setAllowJoker(Context context, boolean doAllow) {
		Editor prefEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		prefEditor.putBoolean("allow_joker", doAllow);
		prefEditor.commit();
	}

	@SuppressWarnings("deprecation")
	public static Boolean getAllowGroup(Context context) {
		// Unlike the other boolean rules in this class, grouping defaults to false, so it stays
		// off until setAllowGroup stores true.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("allow_group", false);
	}

	@SuppressWarnings("deprecation")
	public static void setAllowGroup(Context context, boolean doAllow) {
		Editor prefEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		prefEditor.putBoolean("allow_group", doAllow);
		prefEditor.commit();
	}

	@SuppressWarnings("deprecation")
	public static Boolean getDiscardOpen(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("discard_open", true);
	}

	@SuppressWarnings("deprecation")
	public static void setDiscardOpen(Context context, boolean isOpen) {
		Editor prefEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		prefEditor.putBoolean("discard_open", isOpen);
		prefEditor.commit();
	}

	@SuppressWarnings("deprecation")
	public static Boolean getGoOutClean(Context context) {
		// Defaults to true when nothing has been saved.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("go_out_clean", true);
	}

	@SuppressWarnings("deprecation")
	public static void setGoOutClean(Context context, boolean needClean) {
		Editor prefEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		prefEditor.putBoolean("go_out_clean", needClean);
		// The commit is synchronous, so the next getGoOutClean call returns the new value.
		prefEditor.commit();
	}
}
