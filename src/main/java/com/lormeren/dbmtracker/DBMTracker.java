/*
 * Counts app launches in the private "dbm_tracker" SharedPreferences file and logs each count. The
 * ids passed to setup are kept in memory only and appear in the log line. createInstance must run
 * before instance(), which returns null until then.
 */
package com.lormeren.dbmtracker;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.lormeren.gamesapplication.helper.GamesApplicationInformationHelper;

/**
 * Launch tracker. Nothing is sent anywhere: each launch is counted on the device with the ids
 * given to setup.
 */
public class DBMTracker {
    private static DBMTracker instance;

    private final SharedPreferences preferences;
    /**
     * These stay null until setup runs, and String.format prints them as "null".
     */
    private String appPackageId;
    private String actionMemberId;
    private String activityMemberId;

    private DBMTracker(Application application) {
        preferences = application.getSharedPreferences("dbm_tracker", Context.MODE_PRIVATE);
    }

    public static void createInstance(Application application) {
        instance = new DBMTracker(application);
    }

    public static DBMTracker instance() {
        return instance;
    }

    public void setup(String appPackageId, String actionMemberId, String activityMemberId) {
        this.appPackageId = appPackageId;
        this.actionMemberId = actionMemberId;
        this.activityMemberId = activityMemberId;
    }

    public void trackAppLaunch() {
        // The first launch reads the default 0 and stores 1, along with the wall-clock time of
        // this launch.
        int launches = preferences.getInt("launches", 0) + 1;
        preferences.edit().putInt("launches", launches).putLong("last_launch", System.currentTimeMillis()).apply();
        GamesApplicationInformationHelper.instance().log(String.format("DBMTracker: launch %d of %s (action %s, activity %s)",
                launches, appPackageId, actionMemberId, activityMemberId));
    }
}
