/*
 * Static helpers read and write display and interface settings in the application's default shared
 * preferences. The class is also a preference screen activity that opens full screen. Each getter
 * returns the stored value, or a fixed default when the key has never been written. Each setter
 * writes one key and commits it before returning, so a getter called right after it sees the new
 * value. A getter and its setter are linked only by the same key string, so renaming the key in
 * one but not the other makes the getter fall back to its default.
 */
package com.galrelio.buraco;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

public class PreferenceInterface extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing FULLSCREEN as both the flags and the mask turns on only that flag and leaves the
		// window's other flags as they were; it affects this activity's window alone.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@SuppressWarnings("deprecation")
	public static String getSpeed(Context context) {
		// Returns "normal" until a speed has been saved; whatever string setSpeed stored is
		// returned as is, with no check against a known set.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("speed", "normal");
	}

	@SuppressWarnings("deprecation")
	public static void setSpeed(Context context, String value) {
		Editor prefEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		prefEditor.putString("speed", value);
		// commit blocks until the write finishes, and its boolean result is not passed back, so
		// the caller cannot tell whether the write succeeded.
		prefEditor.commit();
	}

	@SuppressWarnings("deprecation")
	public static Boolean getCompacMeld(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("meld_type", true);
	}

	@SuppressWarnings("deprecation")
	public static void setCompactMeld(Context context, boolean value) {
		Editor prefEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		prefEditor.putBoolean("meld_type", value);
		prefEditor.commit();
	}
	
	@SuppressWarnings("deprecation")
	public static Boolean getShowMeldArea(Context context) {
		// This and the melded-points flag below both default to true, so those areas show until a
		// setter stores false.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("show_meld_area", true);
	}
	
	@SuppressWarnings("deprecation")
	public static void setShowMedlArea(Context context, boolean value) {
		Editor prefEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		prefEditor.putBoolean("show_meld_area", value);
		prefEditor.commit();
	}
	
	@SuppressWarnings("deprecation")
	public static Boolean getShowMeldedPoints(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("show_melded_points", true);
	}
	
	@SuppressWarnings("deprecation")
	public static void setShowMeldedPoints(Context context, boolean value) {
		Editor prefEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		prefEditor.putBoolean("show_melded_points", value);
		prefEditor.commit();
	}

	@SuppressWarnings("deprecation")
	public static int getDeck(Context context) {
		// Deck and table choices are stored as ints and both default to 1; getBkg reads the
		// "table" key that setBkg writes.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				"deck", 1);
	}

	@SuppressWarnings("deprecation")
	public static void setDeck(Context context, int value) {
		Editor prefEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		prefEditor.putInt("deck", value);
		prefEditor.commit();
	}

	@SuppressWarnings("deprecation")
	public static int getBkg(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				"table", 1);
	}

	@SuppressWarnings("deprecation")
	public static void setBkg(Context context, int value) {
		Editor prefEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		prefEditor.putInt("table", value);
		prefEditor.commit();
	}
	
	@SuppressWarnings("deprecation")
	public static String getOrientation(Context context) {
		// Orientation is a free string defaulting to "auto", and the inversion flag read below
		// defaults to false.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				"orientation", "auto");
	}

	@SuppressWarnings("deprecation")
	public static void setOrientation(Context context, String value) {
		Editor prefEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		prefEditor.putString("orientation", value);
		prefEditor.commit();
	}
	
	@SuppressWarnings("deprecation")
	public static Boolean getOrientationInv(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"orientation_inv", false);
	}

	@SuppressWarnings("deprecation")
	public static void setOrientationInv(Context context, boolean value) {
		Editor prefEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		prefEditor.putBoolean("orientation_inv", value);
		prefEditor.commit();
	}
	
	@SuppressWarnings("deprecation")
	public static Boolean getRemoveScaleTablet(Context context) {
		// Defaults to false, so nothing changes until setRemoveScaleTablet(context, true) is
		// stored.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("remove_scale_tablet", false);
	}

	@SuppressWarnings("deprecation")
	public static void setRemoveScaleTablet(Context context, boolean value) {
		Editor prefEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		prefEditor.putBoolean("remove_scale_tablet", value);
		prefEditor.commit();
	}
}
