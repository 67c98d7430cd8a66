package com.galrelio.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Enum singleton recording the game's analytics on the device: every event and screen view is
 * logged and counted in the "analytics" SharedPreferences, keyed by its names. Nothing is sent.
 * Call init before anything else; until then hits are only logged.
 */
public enum AnalyticsManager
{
	INSTANCE;

	private static final String TAG = "AnalyticsManager";

	private SharedPreferences preferences;

	public void init(Context context)
	{
		preferences = context.getApplicationContext().getSharedPreferences("analytics", Context.MODE_PRIVATE);
	}

	public void sendEvent(String category, String action, String label)
	{
		record("event/" + category + "/" + action + "/" + label);
	}

	/**
	 * @param value the event's value; callers pass -1 when it has none
	 */
	public void sendEvent(String category, String action, String label, long value)
	{
		record("event/" + category + "/" + action + "/" + label + (value >= 0 ? "/" + value : ""));
	}

	public void sendView(String screenName)
	{
		record("view/" + screenName);
	}

	private void record(String key)
	{
		Log.d(TAG, key);
		if (preferences != null) {
			preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
		}
	}
}
