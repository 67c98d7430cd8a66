/*
 * Keeps a running count per event name in the private "custom_events" SharedPreferences file and
 * logs each new total through GamesApplicationInformationHelper. createInstance must run before
 * instance(), which returns null until then.
 */
package com.lormeren.customevents;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormeren.gamesapplication.helper.GamesApplicationInformationHelper;

/**
 * Counts the application's events on the device, in its own SharedPreferences file.
 */
public class CustomEvents {
    private static final String PREFS = "custom_events";
    private static final String EVENT_SETUP = "application_setup";
    private static final String EVENT_END_OF_GAME = "end_of_game";

    private static CustomEvents instance;

    private final SharedPreferences preferences;

    private CustomEvents(Context context) {
        // Taking the application context means the passed context, such as an activity, is not
        // held by the shared instance.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Each call replaces the shared instance.
     */
    public static void createInstance(Context context) {
        instance = new CustomEvents(context);
    }

    public static CustomEvents instance() {
        return instance;
    }

    /**
     * Counts one application setup; the ids, when given, are kept for later setups.
     */
    public void setupApplication(String applicationId, String userId) {
        SharedPreferences.Editor editor = preferences.edit();
        // A null id leaves the value stored by an earlier setup in place.
        if (applicationId != null) {
            editor.putString("application_id", applicationId);
        }
        if (userId != null) {
            editor.putString("user_id", userId);
        }
        editor.apply();
        count(EVENT_SETUP);
    }

    public void registerEndOfGame() {
        count(EVENT_END_OF_GAME);
    }

    private void count(String event) {
        // An absent key reads as 0, so the first event of a name stores 1.
        int total = preferences.getInt(event, 0) + 1;
        preferences.edit().putInt(event, total).apply();
        GamesApplicationInformationHelper.instance().log(String.format("CustomEvents: %s (%d)", event, total));
    }
}
