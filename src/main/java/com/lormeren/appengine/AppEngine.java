/*
 * Acts as the app-wide singleton that starts a plugin engine. create() builds the instance and
 * registers it for activity lifecycle callbacks. A connectivity ping then sets the logging mode
 * (intranet flag, banner, remote-config fallback) before CreateAppEngine subscribes to privacy and
 * Firebase events. initialize() must follow once an activity exists: it sets privacy permissions,
 * either all forced on or through an id lookup on a worker thread and the privacy flow, then lets
 * the Orchestrator set up the plugins. Triggers and foreground/background changes go to the
 * Orchestrator, with a few internal trigger names routed separately, and remote-config reads go to
 * the FirebaseRemoteConfig wrapper. The shared _isIntranet flag gates most debug logging and is
 * reset by the ping, the remote "log_enabled" value and a VPN status call made after Firebase
 * reports it is initialized.
 */
package com.lormeren.appengine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.lormeren.appengine.applicationstate.ApplicationState;
import com.lormeren.appengine.configuration.AppConfiguration;
import com.lormeren.appengine.configuration.RemoteAttributes;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.firebaseremoteconfig.FirebaseRemoteConfig;
import com.lormeren.appengine.firebasetoken.ManagerLogTokenFirebase;
import com.lormeren.appengine.http.NetworkUtils;
import com.lormeren.appengine.http.VpnApi;
import com.lormeren.appengine.http.repository.ExecuteCommandConnectVpn;
import com.lormeren.appengine.http.repository.VpnRepository;
import com.lormeren.appengine.http.usecase.VpnUseCase;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.installid.Manager3XMUserId;
import com.lormeren.appengine.installid.ManagerAppLovinUserId;
import com.lormeren.appengine.installid.ManagerInstallId;
import com.lormeren.appengine.installid.ManagerSurveyUserId;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.RegisteredPlugins;
import com.lormeren.appengine.privacymanager.IPrivacyFlowControllerListener;
import com.lormeren.appengine.privacymanager.PermissionSource;
import com.lormeren.appengine.privacymanager.PrivacyFlowController;
import com.lormeren.appengine.privacymanager.PrivacyManager;
import com.lormeren.appengine.privacymanager.filemanager.PrivacyEmbeddedFileManager;
import com.lormeren.appengine.privacymanager.jsonmodel.Permission;
import com.lormeren.appengine.privacymanager.jsonmodel.PermissionGroup;
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderType;
import com.lormeren.appengine.triggerdebug.ManagerTriggerDebug;
import com.lormeren.appengine.triggerdebug.model.Ads;
import com.lormeren.appengine.triggerdebug.model.Analytics;
import com.lormeren.appengine.triggerdebug.model.TriggerStats;
import com.lormeren.appengine.utils.JSONUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import retrofit2.Retrofit;

public class AppEngine implements Application.ActivityLifecycleCallbacks, IEventObserver {

    /**
     * Set by the constructor and cleared at the start of each create(); instance() throws while it
     * is null.
     */
    private static AppEngine instance;
    /**
     * Initialized in the constructor before the ping, so statusVpnRemoteConfig can read
     * "log_enabled" through it from the ping callback.
     */
    private FirebaseRemoteConfig firebaseRemoteConfig = new FirebaseRemoteConfig();
    /**
     * Static but assigned in the constructor, so the static forceLog needs create() to have run
     * first.
     */
    private static Logger logger;

    private Orchestrator orchestrator;
    private Application application;
    private RemoteAttributes remoteAttributes;

    /**
     * Local class names of resumed, non-excluded activities. One entry is added per resume and one
     * removed per pause, so an empty list means no tracked activity is in front.
     */
    private List<String> foregroundActivities = new ArrayList<>();
    /**
     * Local class names whose lifecycle events are left out of foreground/background tracking.
     */
    private List<String> excludedAdActivities = new ArrayList<>();
    /**
     * Filled only by CreateAppEngine, so every trigger goes down the normal path until that has
     * run.
     */
    private List<String> internalTriggers = new ArrayList<>();

    /**
     * Holds the first created activity, then whichever activity last resumed. initialize()
     * requires it to be non-null and hands it to the privacy flow.
     */
    private Activity currentActivity = null;
    /**
     * Starts false, so the first resume in the process does not report applicationDidBecomeActive;
     * only a resume after a background stop does.
     */
    private boolean isBackground;

    private PrivacyFlowController privacyFlowController;
    /**
     * Volatile because loadAdvertisingId writes it on a worker thread while getAdvertisingId may
     * read it from another thread.
     */
    private volatile String advertisingId;

    /**
     * When true, initialize() skips the id lookup and the privacy flow and turns every permission
     * ON.
     */
    private boolean forceOnboardConfig;
    private AuditInfo auditInfo;

    // AppEngine Application Status
    private boolean _isIntranet = false;
    /**
     * Defaults to true; when false, getTriggerStatsJson returns an empty string.
     */
    private boolean _isTriggerStats =  true;
    private boolean _isGoogleUMP =  false;
    /**
     * True once the remote "log_enabled" value, or setVpnRemote, has decided the intranet mode;
     * setupLogger then skips the VPN status call.
     */
    private boolean _isVpnRemoteConfig = false;
    /**
     * Set from the constructor's ping result: true on success, false otherwise.
     */
    private boolean _isBanner = false;

    /**
     * These three names are the only entries createInternalTriggers adds, so only they are sent to
     * executeInternalTrigger.
     */
    public static final String internalTriggerAppEngineCheckRemoteAttributesAvailable = "AppEngineCheckRemoteAttributesAvailable";
    public static final String internalTriggerPerformTraceStart = "perform_trace_start";
    public static final String internalTriggerPerformTraceStop = "perform_trace_stop";

    /**
     * Only INITIAL lets initialize() proceed. initialize() moves the status to INITIALIZING, and
     * INITIALIZED is set through the package-private setInitStatus.
     */
    public enum InitializationStatus {
        INITIAL, INITIALIZING, INITIALIZED;
    }

    /**
     * Passed to Logger.init in create() before the instance exists; the constructor's
     * setIntranet(false) then reinitializes the logger again.
     */
    private static boolean isIntranetParam = false;

    private InitializationStatus initStatus = InitializationStatus.INITIAL;

    /**
     * Names are compared with Activity.getLocalClassName(), so they must use that form. An
     * activity excluded after it resumed keeps its foreground entry, because pause no longer
     * removes it.
     */
    public void addExcludedActivity(String className) {
        this.excludedAdActivities.add(className);
    }

    /**
     * instance is assigned before the remote config, the orchestrator and the ping are started, so
     * anything they run can already reach AppEngine.instance().
     */
    private AppEngine(Application app) {
        logger = Logger.getLogger("AppEngine", getClass().getName());

        // Starts in non-intranet mode, which also resets Logger, until the ping or the remote
        // config says otherwise.
        setIntranet(false);

        instance = this;
        this.application = app;

        firebaseRemoteConfig.init();
        this.orchestrator = new Orchestrator();
        this.remoteAttributes = new RemoteAttributes();
        this.privacyFlowController = new PrivacyFlowController();

        // Both outcomes end in CreateAppEngine. Success turns intranet and banner on. Failure
        // first falls back to the remote "log_enabled" value through statusVpnRemoteConfig, which
        // runs CreateAppEngine, and only afterwards clears the banner.
        ExecuteCommandConnectVpn.INSTANCE.pingNew(status -> {
            if (!status){
                statusVpnRemoteConfig();
                setBanner(false);
            }else{
                setIntranet(true);
                setBanner(true);
                CreateAppEngine();
            }
        });
    }

    /**
     * Completes setup once the logging mode is known. It touches ApplicationState, checks the
     * config file and identifiers, subscribes to the two events handled by notifyEvent, and
     * registers the internal trigger names.
     */
    private void CreateAppEngine() {

        // Get AppEngine application state
        ApplicationState.instance();

        if (getIsIntranet()){
            logger.debug("Initializing AppEngine - version 1.9.9-0 - build number:1090900");
        }

        // Only logs a hint; setup continues without the privacy configuration file.
        if (PrivacyEmbeddedFileManager.INSTANCE.getPrivacyConfigurationFile() == null) {
            logger.debug("privacy_center_configuration.json not found! Please, add this file into the res/raw directory.");
        }
        // A missing identifier is only logged. The example meta-data error below is printed even
        // outside intranet mode.
        if(ApplicationInfo.getInstance().getAppIdentifier() == null) {
            if (getIsIntranet()){
                logger.error("The app identifier is undefined. This can cause unexpected behaviors and will prevent the " +
                        "AppEngine and its plugins to retrieve an updated configuration over internet.");
            }

            logger.error("Define it as in this example: \n" +
                    "<meta-data android:name=\"appengine_app_identifier\" android:value=\"EXAMPLE_IDENTIFIER_ANDROID\" />\n" +
                    "<meta-data android:name=\"appengine_game_name\" android:value=\"EXAMPLE_GAME\" />");
        }

        if (getIsIntranet()){
            logger.debug("Debug environment: " + (ApplicationInfo.getInstance().isDebugEnvironment() ? "YES" : "NO"));
            logger.debug("Country code: " + ApplicationInfo.getInstance().getCountryCode());
            logger.debug("App version: " + ApplicationInfo.getInstance().getAppVersion() +
                    " (version code: " + ApplicationInfo.getInstance().getAppVersionCode() + ")");
            logger.debug("App identifier: " + ApplicationInfo.getInstance().getAppIdentifier());
            logger.debug("Game identifier: " + ApplicationInfo.getInstance().getGameName());
        }

        EventDispatcher.getInstance().addObserver("PrivacyEvent_ConsentChanged", this);
        EventDispatcher.getInstance().addObserver("AppEngineEvent_FirebaseInitialized", this);

        createInternalTriggers();

        if (getIsIntranet()){
            logger.debug("AppEngine created");
        }
    }

    /**
     * Clearing instance first makes instance() throw until the new constructor assigns it.
     * Callbacks are registered only after construction, so currentActivity stays null until an
     * activity is created or resumed.
     */
    public static void create(Application app) {
        instance = null;
        Logger.init(isIntranetParam);
        AppEngine engine = new AppEngine(app);
        app.registerActivityLifecycleCallbacks(engine);
    }

    public static AppEngine instance() {
        if (instance != null) {
            return instance;
        } else {
            throw new RuntimeException("Your application must call AppEngine.create(Application app) to initialize AppEngine properly.\n");
        }
    }

    /**
     * Expected to run before initialize(), since initialize() ends in orchestrator.setup().
     */
    public void setupWithPlugins(RegisteredPlugins registeredPlugins) {
        this.orchestrator.setRegisteredPlugins(registeredPlugins);
    }

    public IPlugin getPluginWithIdentifier(String identifier) {
        return orchestrator.getPluginWithIdentifier(identifier);
    }

    public void setForceOnboardConfig(boolean forceOnboardConfig) {
        this.forceOnboardConfig = forceOnboardConfig;
    }

    /**
     * Runs once. Any status other than INITIAL only logs (in intranet mode) and returns.
     */
    public void initialize() {
        if (getInitStatus() != InitializationStatus.INITIAL) {
            if (instance().getIsIntranet()){
                logger.error("AppEngine setup will be ignored due to its current status: " + getInitStatus());
            }
            return;
        }
        // Checked before the status changes, so a call that throws here leaves the status at
        // INITIAL and can be retried once an activity has been seen.
        if (this.currentActivity == null) {
            throw new IllegalStateException("Could not setup plugins. Method should be called AFTER " +
                    "Android lifecycle acquires an activity. Check if 'setupWithPlugins' is being called in Application class.");
        }
        setInitStatus(InitializationStatus.INITIALIZING);
        if (this.forceOnboardConfig) {
            if (instance().getIsIntranet()){
                logger.warn("AppEngine setup forceOnboardConfig");
            }
            // The all-ON group marked as system-defined stands in place of any user consent.
            PrivacyManager.INSTANCE.updatePermissions(
                    new PermissionGroup(Permission.ON, Permission.ON, Permission.ON, Permission.ON),
                    PermissionSource.DEFINED_BY_SYSTEM
            );
            PrivacyManager.INSTANCE.logPermissions();
            orchestrator.setup();
        } else {
            // The listener below is called on the worker thread started by loadAdvertisingId, so
            // the privacy flow and orchestrator.setup() begin on that thread.
            loadAdvertisingId(application, new AdvertisingIdLoaderListener() {
                @Override
                public void onAdvertisingIdLoaded() {
                    // advertisingId holds the install id written by loadAdvertisingId, not the
                    // platform advertising id.
                    privacyFlowController.runPrivacyFlow(
                            ApplicationInfo.getInstance().getAppIdentifier(),
                            advertisingId,
                            new IPrivacyFlowControllerListener() {
                                @Override
                                public void onFlowFinished() {
                                    logPrivacy("Privacy Regulation flow finished");

                                    // Crashlytics logging is matched to the CRASH permission
                                    // before the plugins are set up.
                                    updateCrashlyticsPermission();

                                    PrivacyManager.INSTANCE.logPermissions();

                                    orchestrator.setup();
                                }
                            },
                            currentActivity);
                }

                @Override
                public void onError() {
                    if (instance().getIsIntranet()){
                        logger.warn("[PRIVACY] advertisingId could not be found! PrivacyRegulationFlow could not run.");
                        logger.debug("[PRIVACY] Defining all permissions as: ON");
                    }
                    // Without an id the privacy flow is skipped and every permission is forced ON,
                    // as with forceOnboardConfig, but here sendAdjust also reports the GDPR flag.
                    PrivacyManager.INSTANCE.updatePermissions(
                            new PermissionGroup(Permission.ON, Permission.ON, Permission.ON, Permission.ON),
                            PermissionSource.DEFINED_BY_SYSTEM
                    );
                    PrivacyManager.INSTANCE.logPermissions();
                    orchestrator.setup();

                     sendAdjust();

                }
            });
        }
    }

    public void executeTrigger(String triggerName) {
        // Passes an empty mutable map, so the routing below and the orchestrator always get a
        // non-null params map.
        this.executeTrigger(triggerName, new HashMap<String, Object>());
    }

    public void executeTrigger(String triggerName, Map<String, Object> params) {
        //checks if it is an internal trigger before dispatching
        if (isInternalTrigger(triggerName)) {
            // Internal names go only to executeInternalTrigger and never reach the normal
            // dispatch.
            orchestrator.executeInternalTrigger(triggerName, params);
            return;
        }

        orchestrator.executeTrigger(triggerName, params);
    }


    /**
     * This overload has no internal-trigger check, so every name goes to executeTrigger. A
     * non-null activity is stored under "Activity", replacing any such key parsed from the JSON.
     */
    public void executeTrigger(String triggerName, String params, Activity activity) {
        Map<String, Object> map = JSONUtils.convertJsonArrayToMap(params);
        if (activity != null) {
            map.put("Activity", activity);
        }
        orchestrator.executeTrigger(triggerName, map);
    }

    public void executeTrigger(String triggerName, String params) {
        // The JSON is converted first, then routed like the Map overload.
        Map<String, Object> paramsMap = JSONUtils.convertJsonArrayToMap(params);
        //checks if it is an internal trigger before dispatching
        if (isInternalTrigger(triggerName)) {
            orchestrator.executeInternalTrigger(triggerName, paramsMap);
            return;
        }

        orchestrator.executeTrigger(triggerName, paramsMap);
    }


    public Application getApplication() {
        return this.application;
    }

    public AppConfiguration getAppConfiguration() {
        // Returns null only when orchestrator is null.
        return orchestrator == null ? null : orchestrator.getAppConfiguration();
    }

    public PrivacyFlowController getPrivacyFlowController() {
        return privacyFlowController;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public Context getApplicationContext() {
        return this.application.getApplicationContext();
    }

    /**
     * Each call adds one ad record (provider, placement, impression or not) to the stats that
     * getTriggerStatsJson serializes.
     */
    public void registerAdsTriggerStats(String provider, String placement, boolean impression){
        Ads adLog = new Ads(provider, placement, impression);
        ManagerTriggerDebug.INSTANCE.registerAds(adLog);
    }

    public void registerAnalytics( String actionName, boolean complete) {
        Analytics analyticsLog = new Analytics(actionName, complete);
        ManagerTriggerDebug.INSTANCE.registerAnalytics(analyticsLog);
    }

    /**
     * Serializes the current TriggerStats with a new Gson. When stats are switched off it returns
     * "" rather than null, so callers always get a string.
     */
    public String getTriggerStatsJson(){
        if (this._isTriggerStats){
            TriggerStats stats = ManagerTriggerDebug.INSTANCE.getTriggerStats();

            Gson gson = new Gson();

            String strJson = gson.toJson(stats);

            if (instance().getIsIntranet()){
                logger.verbose("The getTriggerStatsJson result => " + strJson);
            }

            return strJson;
        }else{
            if (instance().getIsIntranet()){
                logger.verbose("The getTriggerStatsJson result => set to false");
            }

            return "";
        }
    }

    public void setIsTriggerStats(boolean status){
        this._isTriggerStats = status;

        return;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only the first created activity is kept here; later ones take over when they resume.
        if(this.currentActivity == null) {
            this.currentActivity = activity;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Always replaced, so currentActivity is the last resumed activity, including excluded
        // ones.
        this.currentActivity = activity;
        // While initialization waits on the initial consent and a different activity comes to the
        // front, consent is requested again. The class-name check stops the consent screen itself
        // from triggering a new request.
        if (instance().getInitStatus() == InitializationStatus.INITIALIZING &&
                privacyFlowController != null &&
                privacyFlowController.isRequestingInitialConsentFromUser() &&
                !activity.getLocalClassName().contains("InitialConsent")) {
            if (instance().getIsIntranet()){
                logger.verbose("App was showing Initial Consent. Requesting consent from user again...");
            }
            privacyFlowController.requestConsentFromUser();
        }
        if(this.excludedAdActivities.contains(activity.getLocalClassName())) {
            // do nothing as it's not a valid activity to be evaluated
        } else {
            String activityIdentifier = activity.getLocalClassName();
            // Example: A pauses (list empty), B resumes (list [B]), A stops. The list is not
            // empty, so no background is reported. Pressing home instead gives A paused, then A
            // stopped, with the list empty.
            foregroundActivities.add(activityIdentifier);

            // The flag is cleared right away, so later resumes do not report becoming active
            // again.
            if(isBackground) {
                isBackground = false;
                orchestrator.applicationDidBecomeActive(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(this.excludedAdActivities.contains(activity.getLocalClassName())) {
            // do nothing as it's not a valid activity to be evaluated
        } else {
            String activityIdentifier = activity.getLocalClassName();
            // remove(Object) drops a single occurrence, so two resumes of the same class name need
            // two pauses to clear.
            if(foregroundActivities.contains(activityIdentifier)) {
                foregroundActivities.remove(activityIdentifier);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (this.excludedAdActivities.contains(activity.getLocalClassName())) {
            // do nothing as it's not a valid activity to be evaluated
        } else {
            // Each stop of a tracked activity while the list is empty sets the background flag and
            // reports applicationDidEnterBackground.
            if(isApplicationClosed()) {
                isBackground = true;
                orchestrator.applicationDidEnterBackground(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private boolean isApplicationClosed() {
        return foregroundActivities.size() == 0;
    }

    public RemoteAttributes getRemoteAttributes() {
        return remoteAttributes;
    }

    /**
     * Requires create() to have run, since the static logger is assigned in the constructor.
     */
    public static void forceLog(boolean enableForceLog) {
        logger.forceLog(enableForceLog);
    }

    /**
     * Package-private, so only code in this package can move the status, for example to
     * INITIALIZED.
     */
    void setInitStatus(InitializationStatus status) {
        this.initStatus = status;
    }

    public InitializationStatus getInitStatus() {
        return this.initStatus;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public String getInstallId() {
        return ManagerInstallId.INSTANCE.getInstallId();
    }

    public String getAppLovinUserId(){
        return ManagerAppLovinUserId.INSTANCE.getAppLovinId();
    }

    public String getSurveyUserId() {
        return ManagerSurveyUserId.INSTANCE.getSurveyUserId();
    }

    public String getX3mUserId() {
        return Manager3XMUserId.INSTANCE.getX3mUserId();
    }

    public String getStringRemoteConfigSync(String callElement) {
        return firebaseRemoteConfig.getStringRemoteConfigSync(callElement);
    }

    public String getStringRemoteConfig(String callElement) {
        // The wrapper's result is cast to String and will throw if the wrapper returns any other
        // type.
        return (String) firebaseRemoteConfig.getStringRemoteConfig(callElement);
    }

    public double getNumberRemoteConfig(String callElement) {
        return firebaseRemoteConfig.getNumberRemoteConfig(callElement);
    }

    public boolean getBooleanRemoteConfig(String callElement) {
        return firebaseRemoteConfig.getBooleanRemoteConfig(callElement);
    }

    public String getStringForJsonRemoteConfig(String callElement) {
        return firebaseRemoteConfig.getStringForJsonRemoteConfig(callElement);
    }

    @Override
    public void notifyEvent(Event event) {
        // Events are matched by their type string; any other type is ignored.
        switch (event.getType()) {
            case "PrivacyEvent_ConsentChanged":
                updateCrashlyticsPermission();
                break;
            case "AppEngineEvent_FirebaseInitialized":
                setupLogger();
                break;
        }
    }

    private interface AdvertisingIdLoaderListener {
        void onAdvertisingIdLoaded();
        void onError();
    }

    /**
     * getAdvertisingIdInfo is a blocking call that must not run on the main thread, which is why
     * it runs on a new thread.
     */
    private void loadAdvertisingId(final Context context, final AdvertisingIdLoaderListener listener) {
        new Thread(new Runnable() {
            public void run() {
                if (instance().getIsIntranet()){
                    logger.verbose("Getting advertisingId");
                }
                // Any exception from getAdvertisingIdInfo lands in the catch and calls onError. One
                // thrown by onAdvertisingIdLoaded itself is only logged.
                boolean loaded = false;
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // The platform id is only logged; the stored value is the install id.
                    advertisingId = ManagerInstallId.INSTANCE.getInstallId();
                    if (instance().getIsIntranet()){
                        logger.verbose("AdvertisingId = %s", "[" + adInfo.getId() + "]");
                        logger.verbose("InstallID = %s", "[" + advertisingId + "]");
                    }
                    loaded = true;
                    listener.onAdvertisingIdLoaded();
                } catch (Exception e) {
                    if (instance().getIsIntranet()){
                        logger.error("Error getting advertisingId: %s", e.getMessage());
                    }                    if (!loaded) {
                        listener.onError();
                    }
                }
            }
        }).start();
    }

    private void createConsentChanged() {
        EventDispatcher.getInstance().addObserver("PrivacyEvent_ConsentChanged", this);
    }

    private void createInternalTriggers() {
        internalTriggers.add(internalTriggerAppEngineCheckRemoteAttributesAvailable);
        internalTriggers.add(internalTriggerPerformTraceStart);
        internalTriggers.add(internalTriggerPerformTraceStop);
    }

    private boolean isInternalTrigger(String triggerName) {
        // Linear scan for an exact match; a null name returns false, because equals(null) is
        // false.
        for (String item : internalTriggers) {
            if (item.equals(triggerName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Crashlytics is enabled/disabled based on its CRASH privacy permission
     */
    private void updateCrashlyticsPermission() {
        // A null result means there is no CRASH permission for "Crashlytics", and the Crashlytics
        // mode is left as it is.
        Permission permission = PrivacyManager.INSTANCE.getPermission(ProviderType.CRASH, "Crashlytics");
        if (permission != null) {
            switch (permission) {
                case ON:
                    // Switches only when the mode differs, so repeated consent events do not
                    // toggle or log again.
                    if (!Logger.getSendLogsToCrashlytics()) {
                        if (instance().getIsIntranet()){
                            logPrivacy("Enabling 'sendLogsToCrashlytics'...");
                        }
                        Logger.setSendLogsToCrashlyticsMode(true);
                    }
                    break;
                case OFF:
                // SAFE is handled like OFF and turns sending off.
                case SAFE:
                    if (Logger.getSendLogsToCrashlytics()) {
                        logPrivacy("Disabling 'sendLogsToCrashlytics'...");
                        Logger.setSendLogsToCrashlyticsMode(false);
                    }
                    break;
            }
        }
    }

    /**
     * Provide Logs ONLY if 'AppEngine is Intranet' is selected
     * @param log - Log to print
     */
    private void logPrivacy(String log) {
        if (instance().getIsIntranet()){
            logger.verbose("[PRIVACY] %s", log);
        }
    }

    /**
     * Runs on each Firebase-initialized event and is skipped once the remote config has decided
     * the mode.
     */
    private void setupLogger() {
        if (!isVpnRemoteConfig()) {
            // Builds the chain Retrofit, VpnApi, VpnRepository, VpnUseCase just for this single
            // status request.
            Retrofit retrofit = NetworkUtils.Companion.getRetrofigInstance();
            VpnApi vpnInstance = retrofit.create(VpnApi.class);
            VpnRepository repositoryCallVPNApi = new VpnRepository(vpnInstance);
            VpnUseCase useCase = new VpnUseCase(repositoryCallVPNApi);

            useCase.getVPNStatus(status -> {
                // Re-checked inside the callback, so a remote-config decision made after the
                // request was sent is kept rather than overwritten by the status.
                if (!isVpnRemoteConfig()) {
                    setIntranet(status);
                    if (!getIsIntranet()) {
                        // A non-intranet status falls back to the remote "log_enabled" value,
                        // which also runs CreateAppEngine again.
                        statusVpnRemoteConfig();
                    }
                }

                if (getIsIntranet()) {
                    ManagerLogTokenFirebase.INSTANCE.infoTokenLogger();
                        // The AuditInfo callback is registered only on Android 11 (API 30) and
                        // later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        new AuditInfo(this.application, true).registerCallBack();
                    }
                }
            });
        }
    }

    // Set AppEngine when VPN REMOTE CONFIG does not work.
    private void statusVpnRemoteConfig() {
        // True: the remote-config flag is set and intranet takes the remote value. False: the
        // remote-config flag is cleared and intranet is left unchanged. CreateAppEngine runs in
        // both cases.
        if (getBooleanRemoteConfig("log_enabled")){
            setVpnRemoteConfig(true);
            setVpnRemoteConfig(true);
            setIntranet(getBooleanRemoteConfig("log_enabled"));
            setIntranet(getBooleanRemoteConfig("log_enabled"));
            setIntranet(getBooleanRemoteConfig("log_enabled"));

            CreateAppEngine();
        }else{
            setVpnRemoteConfig(false);
            setVpnRemoteConfig(false);

            CreateAppEngine();
        }
    }

    /**
     * Example: setVpnRemote(true) sets both flags to true. setVpnRemote(false) clears the
     * remote-config flag but leaves _isIntranet as it was.
     */
    public void setVpnRemote(boolean status){
        setVpnRemoteConfig(status);
        if (isVpnRemoteConfig()) {
            setIntranet(status);
        }
    }

    public boolean getIsIntranet(){
        return this._isIntranet;
    }

    public void setIntranet(boolean intranet){
        // Every change is also passed to Logger.init, so the Logger is reset along with the flag.
        this._isIntranet = intranet;
        Logger.init(intranet);

        return;
    }

    public boolean getBannerLog(){
        return this._isBanner;
    }

    private void setBanner(boolean status){
        this._isBanner = status;

        return;
    }

    public boolean isVpnRemoteConfig(){

        return this._isVpnRemoteConfig;
    }

    public void setVpnRemoteConfig(boolean status){

        this._isVpnRemoteConfig = status;
        return;
    }

    public void getPermission(){
        PrivacyManager.INSTANCE.getPermission(ProviderType.ANALYTICS, "Adjust");

        return;
    }

    public void sendAdjust() {
        // Passes the current GDPR flag together with a completion callback that does nothing.
        privacyFlowController.sendAdjustGdpr(PrivacyManager.INSTANCE.isGdpr(), new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return null;
            }
        });

    }
}
