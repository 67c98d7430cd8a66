/*
 * Counts launches and activations and adds up usage time, driven by app lifecycle events that the
 * EventDispatcher singleton delivers to notifyEvent. Each handler first shifts the current date
 * into its "previous" field, stamps the new time from DateUtils, and then posts
 * TrackerEvent_ValuesUpdated with this tracker as the payload. Saved values come back through the
 * JSON constructor under the "usage" key, using the same keys that getValuesAsMap writes. The
 * update-related counters read ApplicationState's version tracker. The getters add the live time
 * since activation on top of the stored totals.
 */
package com.lormeren.appengine.applicationstate;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.utils.DateUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UsageTracker implements IEventObserver, ITracker {
    
    private final Logger logger = Logger.getLogger("AppEngine", getClass().getName());
    
    private String name;
    /**
     * These four counters are boxed Integers, so init must set them before any += runs; unboxing a
     * null would throw.
     */
    private Integer numberOfLaunches;
    private Integer numberOfActivations;
    private Integer numberOfLaunchesSinceLastUpdate;
    private Integer numberOfActivationsSinceLastUpdate;
    /**
     * Grows only in onAppDeactivate; getTotalUsageTime adds the time of the session still in
     * progress.
     */
    private long totalUsageTime;
    /**
     * Never read from JSON or written to the map, so it restarts at zero with every new instance.
     */
    private long usageTimeSinceLastLaunch;
    private long firstLaunchDate;
    private long launchDate;
    private long previousLaunchDate;
    private long activationDate;
    private long previousActivationDate;
    private long lastDeactivationDate;
    private long previousDeactivationDate;
    /**
     * Makes sure that only the first activation after an update, per instance, resets
     * numberOfActivationsSinceLastUpdate.
     */
    private boolean appUpdateTracked;

    /**
     * The long fields rely on Java's default of zero. Observers are registered here, so both
     * constructors subscribe before any restore is attempted.
     */
    private void init() {
        this.name = "usage";
        this.appUpdateTracked = false;
        this.numberOfActivationsSinceLastUpdate = this.numberOfLaunchesSinceLastUpdate = this.numberOfActivations = this.numberOfLaunches = 0;
        this.registerObservers();
    }
    
    public UsageTracker () {
        this.init();
    }
    
    public UsageTracker (JSONObject valueJSONObj) {
        this();
        
        // optString returns an empty string when the key is absent. A missing "usage" section
        // therefore logs an error and keeps the zero defaults, and the tracker stays subscribed.
        if (valueJSONObj == null || "".equals(valueJSONObj.optString(this.name))) {
            this.logger.error("UsageTracker init with values error.");
            return;
        }
        
        // optJSONObject yields null when the value is not an object, and that case is skipped
        // without a log.
        JSONObject usageJSONObj = valueJSONObj.optJSONObject(this.name);
        if (usageJSONObj != null) {
            // Zero values are skipped, which leaves the defaults, and those are zero as well, so
            // the outcome is the same either way.
            if (usageJSONObj.optInt("numberOfLaunches") != 0) this.numberOfLaunches = usageJSONObj.optInt("numberOfLaunches");
            if (usageJSONObj.optInt("numberOfActivations") != 0) this.numberOfActivations = usageJSONObj.optInt("numberOfActivations");
            if (usageJSONObj.optInt("numberOfLaunchesSinceLastUpdate") != 0) this.numberOfLaunchesSinceLastUpdate = usageJSONObj.optInt("numberOfLaunchesSinceLastUpdate");
            if (usageJSONObj.optInt("numberOfActivationsSinceLastUpdate") != 0) this.numberOfActivationsSinceLastUpdate = usageJSONObj.optInt("numberOfActivationsSinceLastUpdate");
            if (usageJSONObj.optLong("totalUsageTime") != 0) this.totalUsageTime = usageJSONObj.optLong("totalUsageTime");
            if (usageJSONObj.optLong("installDate") != 0) this.firstLaunchDate = usageJSONObj.optLong("installDate");
            if (usageJSONObj.optLong("launchDate") != 0) this.launchDate = usageJSONObj.optLong("launchDate");
            if (usageJSONObj.optLong("previousLaunchDate") != 0) this.previousLaunchDate = usageJSONObj.optLong("previousLaunchDate");
            if (usageJSONObj.optLong("activationDate") != 0) this.activationDate = usageJSONObj.optLong("activationDate");
            if (usageJSONObj.optLong("previousActivationDate") != 0) this.previousActivationDate = usageJSONObj.optLong("previousActivationDate");
            if (usageJSONObj.optLong("lastDeactivationDate") != 0) this.lastDeactivationDate = usageJSONObj.optLong("lastDeactivationDate");
            if (usageJSONObj.optLong("previousDeactivationDate") != 0) this.previousDeactivationDate = usageJSONObj.optLong("previousDeactivationDate");
        }
    }
    
    public int getNumberOfLaunches() {
        return this.numberOfLaunches;
    }
    
    @Override
    public Map<String, Object> getValuesAsMap() { 
        Map<String, Object> usageMap = new HashMap<String, Object>();
        // The counters are widened to Long, so every value in the map is a Long.
        usageMap.put("numberOfLaunches", Long.valueOf(this.numberOfLaunches));
        usageMap.put("numberOfActivations", Long.valueOf(this.numberOfActivations));
        usageMap.put("numberOfLaunchesSinceLastUpdate", Long.valueOf(this.numberOfLaunchesSinceLastUpdate));
        usageMap.put("numberOfActivationsSinceLastUpdate", Long.valueOf(this.numberOfActivationsSinceLastUpdate));
        usageMap.put("totalUsageTime", this.totalUsageTime);
        usageMap.put("installDate", this.firstLaunchDate);
        usageMap.put("launchDate", this.launchDate);
        usageMap.put("previousLaunchDate", this.previousLaunchDate);
        usageMap.put("activationDate", this.activationDate);
        usageMap.put("previousActivationDate", this.previousActivationDate);
        usageMap.put("lastDeactivationDate", this.lastDeactivationDate);
        usageMap.put("previousDeactivationDate", this.previousDeactivationDate);
        return usageMap;
    }
    
    private void registerObservers() {
        EventDispatcher.getInstance().addObserver("AppLifecycleEvent_ApplicationDidBecomeActive", this);
        EventDispatcher.getInstance().addObserver("AppLifecycleEvent_ApplicationDidEnterBackground", this);
        EventDispatcher.getInstance().addObserver("AppLifecycleEvent_ApplicationLaunched", this);
        EventDispatcher.getInstance().addObserver("TrackerEvent_ApplicationUpdated", this);
        EventDispatcher.getInstance().addObserver("TrackerEvent_ValuesUpdated", this);
    }
    
    @Override
    public void notifyEvent(Event event) {
        // Any event type other than these four, including TrackerEvent_ValuesUpdated, causes no
        // change here.
        if (event.getType().equals("AppLifecycleEvent_ApplicationDidBecomeActive")) this.onAppActivate();
        else if (event.getType().equals("AppLifecycleEvent_ApplicationDidEnterBackground")) this.onAppDeactivate();
        else if (event.getType().equals("AppLifecycleEvent_ApplicationLaunched")) this.onAppLaunch();
        else if (event.getType().equals("TrackerEvent_ApplicationUpdated")) this.onAppUpdate();
    }
    
    private void onAppUpdate () {
        
    }
    
    private void onAppActivate() {
        // The old activation date has to be copied before it is overwritten, or the previous value
        // would be lost.
        this.previousActivationDate = this.activationDate;
        
        //updates the activation date to NOW
        this.activationDate = DateUtils.getTimeInSeconds();
        
        this.numberOfActivations += 1;

        //verifica se o app foi atualizado e se a atualização já foi rastreada
        if (ApplicationState.instance().getVersions().getAppWasUpdated() && !this.appUpdateTracked) {
            // Set to 1 rather than 0, so that this activation is counted as the first one since
            // the update.
            this.numberOfActivationsSinceLastUpdate = 1;
            this.appUpdateTracked = true;
        }
        else {
            // This branch also runs for every later activation in the same instance once
            // appUpdateTracked is true.
            this.numberOfActivationsSinceLastUpdate += 1;
        }
        
        EventDispatcher.getInstance().postEvent("TrackerEvent_ValuesUpdated", this);
    }
    
    private void onAppDeactivate() {
        // The old date is shifted out first, as in onAppActivate.
        this.previousDeactivationDate = this.lastDeactivationDate;
        //updates the last deactivation date to NOW
        this.lastDeactivationDate = DateUtils.getTimeInSeconds();
        
        //how much time the application STAYED in this last use
        Long timeOfUseAfterLastActivation = this.lastDeactivationDate - this.activationDate;
        
        //if its negative something wrong happened, dont use it.
        if (timeOfUseAfterLastActivation < 0) { timeOfUseAfterLastActivation = 0L; }
        
        //Adds time in use to the total time in use
        this.totalUsageTime += timeOfUseAfterLastActivation;
        
        //adds time in use to the time in use since last launch
        this.usageTimeSinceLastLaunch += timeOfUseAfterLastActivation;
        
        EventDispatcher.getInstance().postEvent("TrackerEvent_ValuesUpdated", this);
    }
    
    private void onAppLaunch() {
        // The old launch date is shifted out before it is overwritten.
        this.previousLaunchDate = this.launchDate;
        
        //updates launch date to now
        this.launchDate = DateUtils.getTimeInSeconds();
        // Filled only when nothing was restored and no earlier launch happened in this instance,
        // so it keeps the very first launch time.
        if (this.firstLaunchDate == 0) this.firstLaunchDate = this.launchDate;
        
        //increment Launches counter
        this.numberOfLaunches += 1;
        
        //verifica se o app foi atualizado
        if (ApplicationState.instance().getVersions().getAppWasUpdated()) {
            // There is no tracked flag here. Every launch in a process where the version tracker
            // reports an update sets this back to 1.
            this.numberOfLaunchesSinceLastUpdate = 1;
        }
        else {
            this.numberOfLaunchesSinceLastUpdate += 1;
        }
        
        EventDispatcher.getInstance().postEvent("TrackerEvent_ValuesUpdated", this);
    }
    
    //GETTERS
    
    public String getName() {
        return this.name;
    }
    
    public Long getTimeSinceLaunch() {
        // Clamps to zero if the clock is behind the stored date.
        Long timeSinceLaunch = DateUtils.getTimeInSeconds() - this.launchDate;
        return (timeSinceLaunch < 0) ? 0L: timeSinceLaunch;
    }
    
    public Long getTimeSinceActivation() {
        Long currentTimeSinceActivation = DateUtils.getTimeInSeconds() - this.activationDate;
        return (currentTimeSinceActivation < 0) ? 0L:currentTimeSinceActivation;
    }
    
    /**
     * Example: with a total of 100, activation at 1000, last deactivation at 900 and now at 1030,
     * the result is 100 + 30 = 130. If the last deactivation were 1050, the app would count as
     * inactive and the result would be just 100.
     */
    public Long getTotalUsageTime() {
        // The stored total grows only on deactivation. While the app is active, the time since the
        // last activation is added on top of it.
        return (this.totalUsageTime + ((this.lastDeactivationDate > this.activationDate) ? 0L : this.getTimeSinceActivation()));
    }
    
    public Long getTimeSinceAppInstall() {
        Long timeSinceInstall = DateUtils.getTimeInSeconds() - this.firstLaunchDate;
        return (timeSinceInstall < 0) ? 0L: timeSinceInstall;
    }
    
    /**
     * Applies the same active-session rule as getTotalUsageTime, but on top of the in-memory
     * per-launch total.
     */
    public Long getUsageTimeSinceLastLaunch() {
        return (this.usageTimeSinceLastLaunch + ((this.lastDeactivationDate > this.activationDate) ? 0L : this.getTimeSinceActivation()));
    }
    
    /**
     * Pega o tempo entre a última desativação e a última ativação. 
     * Ou seja quanto tempo o app ficou desativado antes de ser ativado novamente.
     * @return O tempo em segundos.
     */
    public Long getTimeBetweenDeactivationAndActivation() {
        // Example: activation at 1000 and last deactivation at 940 gives 60. While the app is in
        // the background, the last deactivation is later than the activation, so the difference is
        // negative and 0 is returned.
        Long timeBetweenActivationDeactivation = this.activationDate - this.lastDeactivationDate; 
        return (timeBetweenActivationDeactivation < 0L || this.activationDate == 0L) ? 0L: timeBetweenActivationDeactivation;
    }
}
