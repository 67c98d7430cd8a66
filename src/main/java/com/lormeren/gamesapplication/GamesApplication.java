package com.lormeren.gamesapplication;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.lormeren.gamesapplication.helper.GamesApplicationInformationHelper;

/**
 * Base Application of the games. It tells when the app goes to the background (the last of its
 * started activities stops) and comes back, and it is the default handler for uncaught exceptions,
 * handing each one on to the handler that was the default before it.
 * Subclasses register it with registerActivityLifecycleCallbacks(this) in their onCreate.
 */
public class GamesApplication extends Application
        implements Application.ActivityLifecycleCallbacks, Thread.UncaughtExceptionHandler {

    private static GamesApplication instance;

    /**
     * Set by setSpecialCase when the app itself is about to open an outside screen: the next
     * background and foreground transitions it causes are not reported.
     */
    private boolean specialCase;

    private Thread.UncaughtExceptionHandler previousHandler;
    private int startedActivities;
    private boolean inSpecialCase;

    public static GamesApplication instance() {
        return instance;
    }

    public static void setSpecialCase() {
        instance.specialCase = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // A handler left by an earlier instance of this class is skipped, so handlers never chain up.
        if (previousHandler instanceof GamesApplication) {
            previousHandler = ((GamesApplication) previousHandler).previousHandler;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(getClass().getSimpleName(), "Uncaught exception in thread " + thread.getName(), ex);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    protected void onBecameBackground() {
        GamesApplicationInformationHelper.instance().log("GamesApplication: background");
    }

    protected void onBecameForeground() {
        GamesApplicationInformationHelper.instance().log("GamesApplication: foreground");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (++startedActivities == 1) {
            if (inSpecialCase) {
                inSpecialCase = false;
            } else {
                onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            if (specialCase) {
                specialCase = false;
                inSpecialCase = true;
            } else {
                onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
