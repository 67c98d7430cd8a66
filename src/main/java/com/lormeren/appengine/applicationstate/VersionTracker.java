/*
 * Decides whether this run follows an app update by comparing a fixed version number against the
 * version history restored from the "versions" JSON section. If the current version is missing, it
 * is appended, appWasUpdated becomes true, and an AsyncTask posts TrackerEvent_ValuesUpdated and
 * TrackerEvent_ApplicationUpdated. Other trackers read getAppWasUpdated to reset their
 * since-update counters.
 */
package com.lormeren.appengine.applicationstate;

import android.os.AsyncTask;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionTracker implements ITracker {
	private Integer currentVersion;
    private String name;
    private List<Integer> versionHistory;
    private Boolean appWasUpdated;
    
    private void init() {
    	// This constant is the version that the history lookup searches for.
    	this.currentVersion = 1090900;
        name = "versions";
        this.appWasUpdated = false;
        versionHistory = new ArrayList<Integer>();
    }
    
    public VersionTracker () {
        this.init();
    }
    
    public VersionTracker (JSONObject valueJSONObj) {
    	this.init();
    	
    	// Null input, or a missing "versions" object, leaves the history empty and appWasUpdated
    	// false.
    	if (valueJSONObj == null) return;
    	
        if (valueJSONObj.optJSONObject(this.name) != null) {
            JSONObject versionsJSONObj = valueJSONObj.optJSONObject(this.name);
            
            if (versionsJSONObj != null) {
            	JSONArray versionsJSONArray = versionsJSONObj.optJSONArray("versionHistory");
                if (versionsJSONArray != null) {
                    for (int i = 0; i < versionsJSONArray.length(); ++i) {
                    	versionHistory.add(versionsJSONArray.optInt(i));
                    }
                }
                
                // Example: a history of [1, 2] becomes [1, 2, currentVersion] with appWasUpdated
                // true. If the current version is already present, nothing changes and no events
                // are posted.
                if (!this.versionHistory.contains(this.currentVersion)) {
                	this.versionHistory.add(this.currentVersion);
                	this.appWasUpdated = true;
                	
                	// doInBackground runs on a worker thread, so observers receive both events off
                	// the calling thread and after this constructor has already stored the new
                	// history.
                	new UpdateAsync().execute();
                }
            }
        }
    }
    
    @Override
    public Map<String, Object> getValuesAsMap() { 
        Map<String, Object> versionsMap = new HashMap<String, Object>();
        versionsMap.put("versionHistory", this.versionHistory.toArray());
        return versionsMap;
    }

    public String getName() {
        return this.name;
    }
    
    public Boolean getAppWasUpdated() {
    	return appWasUpdated;
    }
    
    private class UpdateAsync extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... attr) {
            // ValuesUpdated is posted before ApplicationUpdated, so listeners see the extended
            // history first.
            EventDispatcher.getInstance().postEvent("TrackerEvent_ValuesUpdated", VersionTracker.this);
            EventDispatcher.getInstance().postEvent("TrackerEvent_ApplicationUpdated", VersionTracker.this);
            return null;
        }
    }
}
