package com.lormeren.gamestats.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Keeps GameStatsData on the device, as JSON in a private SharedPreferences file.
 */
public class GameStatsManager
{
	private static final String PREFS = "game_stats";
	private static final String KEY_DATA = "data";

	private static final Gson gson = new Gson();

	public static void save(Context context, GameStatsData data)
	{
		preferences(context).edit().putString(KEY_DATA, gson.toJson(data)).commit();
	}

	public static boolean hasData(Context context)
	{
		return preferences(context).contains(KEY_DATA);
	}

	/**
	 * @return the saved GameStatsData, or null when nothing readable is saved
	 */
	public static Object load(Context context)
	{
		try {
			return gson.fromJson(preferences(context).getString(KEY_DATA, null), GameStatsData.class);
		} catch (JsonParseException e) {
			return null;
		}
	}

	private static SharedPreferences preferences(Context context)
	{
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
