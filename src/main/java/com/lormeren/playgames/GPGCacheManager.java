/*
 * Keeps a queue of Play Games score, achievement and event updates in SharedPreferences as a JSON
 * array, so they can be sent later once a connected client is available. Each addObject call
 * reloads the stored list, appends one entry and writes the whole list back. publishPendingObjects
 * reloads the list, sends the entries oldest first, then removes the stored key. The in-memory
 * list is only valid between loadObjects and saveObjects, which nulls it, so any code reading
 * pendingObjects must call loadObjects first.
 */
package com.lormeren.playgames;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to manage the cache to sync achievements and scores to the Google Play Games
 */
class GPGCacheManager {

    private static final String INITIALIZED_KEY = "initialized_key";
    private static final String PENDING_OBJECTS_KEY = "pending_objects_key";
    private SharedPreferences prefs;
    private List<PendingObject> pendingObjects;

    public GPGCacheManager(@NonNull SharedPreferences sharedPreferences) {
        log(getClass(), "constructor called");
        prefs = sharedPreferences;
        // Only on the first construction against a given preferences store is the flag set and any
        // stored queue discarded; later constructions keep the queue.
        if (!prefs.getBoolean(INITIALIZED_KEY, false)) {
            prefs.edit().putBoolean(INITIALIZED_KEY, true).remove(PENDING_OBJECTS_KEY).apply();
        }
    }

    /**
     * Rebuilds the list from storage: if the stored string is not a valid array the list stays
     * empty, while a single bad element is skipped and the rest still load.
     */
    void loadObjects() {
        log(getClass(), "loadObjects()");
        pendingObjects = new ArrayList<>();
        String objs = prefs.getString(PENDING_OBJECTS_KEY, null);
        if (objs != null) {
            try {
                JSONArray oldObjs = new JSONArray(objs);
                for (int i = 0; i < oldObjs.length(); i++) {
                    try {
                        PendingObject obj = new PendingObject(oldObjs.getJSONObject(i));
                        log(getClass(), "loadObjects() - loading object: %s", obj);
                        pendingObjects.add(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        log(getClass(), "loadObjects() - objects loaded count: %d", pendingObjects.size());
    }

    void saveObjects(List<PendingObject> save) {
        log(getClass(), "saveObjects()");
        SharedPreferences.Editor edit = prefs.edit();
        if (save != null) {
            log(getClass(), "saveObjects() - saving objects count: %d", save.size());
            // Each PendingObject is itself a JSONObject, so this serializes to objects with
            // object_type, object_id and an optional value key, which is the form loadObjects
            // reads back.
            edit.putString(PENDING_OBJECTS_KEY, new JSONArray(save).toString());
        } else {
            log(getClass(), "saveObjects(save: null) - removing objects");
            edit.remove(PENDING_OBJECTS_KEY);
        }
        edit.apply();
        // Dropping the list forces the next reader to reload from preferences, so memory and
        // storage cannot drift apart.
        pendingObjects = null;
    }

    /**
     * Stores no value key: an ACHIEVEMENT entry is then unlocked when published, while a SCORE or
     * EVENT entry sends 0 because getValue falls back to 0.
     */
    void addObject(ObjectType type, String objectId) {
        log(getClass(), "addObject(type: %s, objectId: %s)", type, objectId);
        loadObjects();
        PendingObject obj = new PendingObject()
                .setObjectType(type)
                .setObjectId(objectId);
        pendingObjects.add(obj);
        log(getClass(), "addObject() - adding object: %s", obj);
        saveObjects(pendingObjects);
    }

    /**
     * With a value stored, an ACHIEVEMENT entry is incremented rather than unlocked, e.g. value 5
     * increments it by 5.
     */
    void addObject(ObjectType type, String objectId, int value) {
        log(getClass(), "addObject(type: %s, objectId: %s, value: %d)", type, objectId, value);
        loadObjects();
        PendingObject obj = new PendingObject()
                .setObjectType(type)
                .setObjectId(objectId)
                .setValue(value);
        pendingObjects.add(obj);
        log(getClass(), "addObject() - adding object: %s", obj);
        saveObjects(pendingObjects);
    }

    void publishPendingObjects(GoogleApiClient client) {
        log(getClass(), "publishPendingObjects(client: %s)", client);
        // Without a connected client nothing is loaded or changed, so the stored queue waits for a
        // later call.
        if (client == null || !client.isConnected()) {
            return;
        }

        loadObjects();
        // Entries leave the front one at a time after their send call; the results of those calls
        // are not checked.
        while (pendingObjects.size() > 0) {
            PendingObject obj = pendingObjects.get(0);
            log(getClass(), "publishPendingObjects() - sending pending object: %s", obj);
            switch (obj.getObjectType()) {
                case SCORE:
                    Games.Leaderboards.submitScore(client, obj.getObjectId(), obj.getValue());
                    break;
                case ACHIEVEMENT:
                    if (obj.hasValue()) {
                        Games.Achievements.increment(client, obj.getObjectId(), obj.getValue());
                    } else {
                        Games.Achievements.unlock(client, obj.getObjectId());
                    }
                    break;
                case EVENT:
                    Games.Events.increment(client, obj.getObjectId(), obj.getValue());
                    break;
            }
            pendingObjects.remove(0);
        }
        // Removes the stored key instead of writing an empty array; loadObjects treats both cases
        // as an empty queue.
        saveObjects(null);
    }

    static void log(Class callingClass, String message, Object... objects) {
        GooglePlayGames.log(callingClass, message, objects);
    }

    public enum ObjectType {
        ACHIEVEMENT, SCORE, EVENT;

        /**
         * These codes are what is persisted under object_type, so changing them would make stored
         * entries load as a different type.
         */
        public int value() {
            switch (this) {
                case ACHIEVEMENT:
                    return 0;
                case SCORE:
                    return 1;
                case EVENT:
                    return 2;
                default:
                    return -1;
            }
        }

        /**
         * Inverse of value(); an unknown code yields null, and getObjectType returns that null.
         */
        public static ObjectType valueOf(int value) {
            switch (value) {
                case 0:
                    return ACHIEVEMENT;
                case 1:
                    return SCORE;
                case 2:
                    return EVENT;
                default:
                    return null;
            }
        }
    }

    /**
     * Holds each field as a JSON key. The getters print the stack trace and return null or 0 when
     * a key is missing or has the wrong type.
     */
    class PendingObject extends JSONObject {

        public PendingObject() {
        }

        public PendingObject(JSONObject jsonObject) throws JSONException {
            // Copies the parsed element by round-tripping it through its string form.
            super(jsonObject.toString());
        }

        public ObjectType getObjectType() {
            ObjectType type = null;
            try {
                type = ObjectType.valueOf(getInt("object_type"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return type;
        }

        public String getObjectId() {
            String objectId = null;
            try {
                objectId = getString("object_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return objectId;
        }

        public int getValue() {
            int value = 0;
            try {
                value = getInt("value");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return value;
        }

        public PendingObject setObjectType(ObjectType type) {
            try {
                put("object_type", type.value());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public PendingObject setObjectId(String objectId) {
            try {
                put("object_id", objectId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public PendingObject setValue(int value) {
            try {
                put("value", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Used only to choose between incrementing and unlocking an achievement.
         */
        public boolean hasValue() {
            return has("value");
        }
    }
}
