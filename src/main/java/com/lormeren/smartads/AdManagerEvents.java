/*
 * Keeps one listener list per event name under the class lock.
 */
package com.lormeren.smartads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The ad library's events, by name: listeners register for the names they want and receive each
 * posted event with its info map, on the thread that posts it.
 */
public class AdManagerEvents {

    public interface AdManagerEventsListener {
        void onPostedEvent(String eventId, HashMap<String, Object> eventInfo);
    }

    private static final HashMap<String, List<AdManagerEventsListener>> listeners = new HashMap<>();

    public static synchronized void registerListener(AdManagerEventsListener listener, String eventId) {
        List<AdManagerEventsListener> list = listeners.get(eventId);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventId, list);
        }
        // A listener registered twice for one name still receives each event once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public static synchronized void unregisterListener(AdManagerEventsListener listener, String eventId) {
        List<AdManagerEventsListener> list = listeners.get(eventId);
        if (list != null) {
            // Removing a listener that was never registered does nothing.
            list.remove(listener);
        }
    }

    public static void postEvent(String eventId, HashMap<String, Object> eventInfo) {
        List<AdManagerEventsListener> targets;
        synchronized (AdManagerEvents.class) {
            List<AdManagerEventsListener> list = listeners.get(eventId);
            // Dispatch works on a copy taken under the lock, so listeners run without the lock
            // held and may register or unregister while an event is delivered.
            targets = list == null ? new ArrayList<AdManagerEventsListener>() : new ArrayList<>(list);
        }
        for (AdManagerEventsListener listener : targets) {
            listener.onPostedEvent(eventId, eventInfo);
        }
    }
}
