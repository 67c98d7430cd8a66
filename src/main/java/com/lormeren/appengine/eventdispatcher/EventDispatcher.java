package com.lormeren.appengine.eventdispatcher;

import android.util.Log;

/**
 * AppEngine's events, posted by type with their sender. Nothing in this build observes them, so
 * each posted event is written to the log.
 */
public class EventDispatcher {

    private static EventDispatcher instance;

    public static synchronized EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public void postEvent(String eventType, Object sender) {
        Log.d("AppEngine", "Event " + eventType + " from " + sender.getClass().getName());
    }
}
