/*
 * Connects the AppEngine plugin system to an AdTypeManager that loads and shows banner,
 * interstitial, rewarded and native ads. setup reads the plugin attributes into a
 * trigger-to-placement map and into static AdTypeManager settings. act then receives engine
 * triggers and gates them by an INITIAL, INITIALIZING, INITIALIZED state. It either handles the
 * four built-in triggers itself or resolves the trigger's placements and dispatches each one by ad
 * type. The manager's listener fills the placement-to-type map and marks the plugin initialized,
 * while lifecycle callbacks and observed engine events keep the current Activity, pause, resume
 * and consent in step with the manager.
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.applovin.sdk.AppLovinSdk;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.configuration.AppConfiguration;
import com.lormeren.appengine.configuration.PluginConfigurationDumper;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.http.Reachability;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.PluginConfiguration;
import com.lormeren.appengine.plugins.PluginExecutionResult;
import com.lormeren.appengine.plugins.Version;
import com.lormeren.appengine.triggers.Trigger;
import com.lormeren.appengine.utils.JSONUtils;
import com.lormeren.smartads.adtype.AdTypeManager;
import com.lormeren.smartads.adtype.AdTypeManagerListener;
import com.lormeren.smartads.entity.AdTypeModel;
import com.lormeren.smartads.networkAd.NetworkAdProviderManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The main class of the plugin.
 * */
public class SmartAdsPlugin implements IPlugin, Application.ActivityLifecycleCallbacks, IEventObserver {
    /**
     * Gate used by act: INITIAL accepts only SmartAds_Initialize, INITIALIZING drops every
     * trigger, and INITIALIZED accepts everything except SmartAds_Initialize. SmartAds_Destroy
     * returns the state to INITIAL, and only the manager listener moves it to INITIALIZED.
     */
    private enum InitStatus {
        INITIAL,
        INITIALIZING,
        INITIALIZED
    }
    
    private Logger logger;
    private AdTypeManager adTypeManager;
    /**
     * Most recent Activity passed to onActivityResumed or applicationDidBecomeActive. act ignores
     * every trigger while it is null, and it is the Activity used to create the manager and to run
     * UI work.
     */
    private Activity currentActivity;
    private InitStatus initStatus;
    /**
     * Set when initialization starts and used only to log how long initialization took once the
     * manager reports readiness.
     */
    private Date initDate;
    /**
     * Maps a trigger name to raw JSON text that describes its placements, either as an array of
     * objects or as a single object, each holding a placement key. Lookups use the exact trigger
     * name, unlike the case-insensitive checks for the built-in triggers.
     */
    private Map<String, String> triggerMap;
    /**
     * Maps a placement name to its ad type and is rebuilt from the manager each time the manager
     * finishes initializing; a placement absent from this map is treated as disabled.
     */
    private Map<String, AdTypeModel> placementTypeMap;
    private PluginConfiguration pluginConfiguration;
    private boolean forceOnboardConfig;
    /**
     * Set to true in the constructor and never changed by this class; passed to configForPlugin
     * and reported to the engine.
     */
    private boolean isInitializedBeforeRemoteConfig;
    private String amazonAppId = "";
    /**
     * Fallback banner position read from the configuration, used when a trigger's placement gives
     * no valid position; it stays null if none is configured.
     */
    private SmartStandardPosition standardBannerDefaultPosition = null;

    public SmartAdsPlugin() {
        this(false);
    }

    /**
     * Registers for activity lifecycle callbacks and for the two engine events right away, so
     * AppEngine must already hold its Application when the plugin is built. The flag is later
     * passed to AdTypeManager.initialize.
     */
    public SmartAdsPlugin(Boolean _forceOnboardConfig) {
        logger = Logger.getLogger("SmartAds", getClass().getSimpleName());

        AppEngine.instance().getApplication().registerActivityLifecycleCallbacks(this);

        initStatus = InitStatus.INITIAL;
        placementTypeMap = new HashMap<>();

        triggerMap = new HashMap<>();
        forceOnboardConfig = _forceOnboardConfig;

        isInitializedBeforeRemoteConfig = true;
        EventDispatcher.getInstance().addObserver("PrivacyEvent_ConsentChanged", this);
        EventDispatcher.getInstance().addObserver("ShowMediationDebugger", this);
    }

    public void setForceOnboardConfig(boolean _forceOnboardConfig) {
        forceOnboardConfig = _forceOnboardConfig;
    }

    @Override
    public String getIdentifier() {
        return "smartads";
    }

    @Override
    public String getName() {
        return "SmartAds";
    }

    @Override
    public Version getVersion() {
        // Removes a snapshot suffix and then everything from the first character that is neither a
        // digit nor a dot, so "7.5.14-0" becomes "7.5.14".
        String version = "7.5.14-0".replace("-SNAPSHOT", "");
        version = version.replaceAll("[^0-9.].*$", "");
        return new Version(version);
    }

    @Override
    public String getBuildNumber() {
        return String.valueOf(70514000);
    }

    @Override
    public boolean isInitializedBeforeRemoteConfig() {
        return isInitializedBeforeRemoteConfig;
    }

    /**
     * Must run before SmartAds_Initialize, because it stores the Amazon app id and the banner
     * flags as static AdTypeManager settings that actInitialize and the manager read later. A null
     * configuration throws IllegalStateException.
     */
    @Override
    public void setup(AppConfiguration appConfiguration) {
        if (appConfiguration == null) {
            throw new IllegalStateException("Cannot setup a plugin without an app configuration object. " +
                    "Check if the config json file exists and its syntax.");
        }
        logger.verbose("SmartAds Version: 7.5.14-0");

        pluginConfiguration = appConfiguration.configForPlugin(getIdentifier(), isInitializedBeforeRemoteConfig);
        if (AppEngine.instance().getIsIntranet()) {
            logger.debug("Plugin configuration: %s",
                    PluginConfigurationDumper.dump(pluginConfiguration));
            logger.debug("Plugin attributes: %s",
                    JSONUtils.asJsonString("pluginAttributes", pluginConfiguration.getAttributes()));
        }

        try {
            // Map triggers with placements
            JSONObject triggerPlacementMap = new JSONObject((String) pluginConfiguration.getAttributes().get("triggerPlacementMap"));
            // The attribute holds JSON text whose values are themselves JSON text; each value
            // stays a string until act tokenizes it for a specific trigger.
            triggerMap = JSONUtils.fromJsonToMap(triggerPlacementMap);

            // Read the plugin attributes
            Map<String, String> configMap = new HashMap<>();
            JSONObject configJSON = new JSONObject(pluginConfiguration.getAttributes());
            // Flattens every plugin attribute into string values so the individual settings below
            // can be read by key.
            configMap = JSONUtils.fromJsonToMap(configJSON);

            // Check Amazon appID
            if (configMap.containsKey("AmazonApplicationId") &&
                    configMap.get("AmazonApplicationId") != null &&
                    !configMap.get("AmazonApplicationId").isEmpty()) {
                this.amazonAppId = configMap.get("AmazonApplicationId");
                AdTypeManager.Companion.setAmazonAppId(amazonAppId);
            }

            // Check Standard Banner parameters
            if (configMap.get("standardBannerDefaultPosition") != null &&
                    !configMap.get("standardBannerDefaultPosition").isEmpty()) {
                standardBannerDefaultPosition = stringToBannerPosition(configMap.get("standardBannerDefaultPosition"));
            }
            // Boolean.parseBoolean is true only for "true" in any letter case, so a value such as
            // "1" or "yes" turns adaptive banners off. A missing key leaves them on.
            if (configMap.containsKey("AdaptiveBanners") &&
                    configMap.get("AdaptiveBanners") != null) {
                boolean isAdaptive = Boolean.parseBoolean(configMap.get("AdaptiveBanners"));
                AdTypeManager.Companion.setAdaptiveBanners(isAdaptive);
            } else {
                AdTypeManager.Companion.setAdaptiveBanners(true);
            }
            // Uses the same parsing as AdaptiveBanners: a missing key means true, and any text
            // other than "true" means false.
            if (configMap.containsKey("standardBannerUpdatePosition") &&
                    configMap.get("standardBannerUpdatePosition") != null) {
                boolean isUpdatePosition = Boolean.parseBoolean(configMap.get("standardBannerUpdatePosition"));
                AdTypeManager.Companion.setUpdatePositionBanner(isUpdatePosition);
            } else {
                AdTypeManager.Companion.setUpdatePositionBanner(true);
            }
        } catch (JSONException e) {
            // Only malformed JSON is caught here. If the trigger map text fails to parse,
            // triggerMap keeps its previous contents and none of the later settings are applied.
            if (AppEngine.instance().getIsIntranet()) {
                logger.debug("Plugin configuration json bad format.");
            }
        }
    }

    @Override
    public PluginExecutionResult act(Trigger trigger, Map<String, Object> data) {
        // The checks run in this order and the first match returns: no Activity, initializing,
        // uninitialized with a non-init trigger, initialized with the init trigger. As a result,
        // after SmartAds_Destroy only SmartAds_Initialize gets through.
        try {
            //Check to activity reference
            if (currentActivity == null) {
                if (AppEngine.instance().getIsIntranet()) {
                    logger.warn("act - SmartAds plugin needs the Activity reference. " +
                            "Trigger '%s' was ignored.", trigger.getName());
                }
                return PluginExecutionResult.ExecutionFinished;
            }
            //Check for initialization status
            if (initStatus == InitStatus.INITIALIZING) {
                if (AppEngine.instance().getIsIntranet()) {
                    logger.warn("act - SmartAds is initializing. Trigger '%s' was ignored.",
                            trigger.getName());
                }
                return PluginExecutionResult.ExecutionFinished;
            }
            //If SmartAds is not initialized and it wasn't requested yet, ignore all triggers except SmartAds_Initialize
            if (initStatus == InitStatus.INITIAL && !"SmartAds_Initialize".equalsIgnoreCase(trigger.getName())) {
                if (AppEngine.instance().getIsIntranet()) {
                    logger.warn("act - SmartAds initialization was not requested. " +
                            "Trigger '%s' was ignored.", trigger.getName());
                }
                return PluginExecutionResult.ExecutionFinished;
            }
            //If SmartAds is already initialized, ignore trigger SmartAds_Initialize
            if (initStatus == InitStatus.INITIALIZED && "SmartAds_Initialize".equalsIgnoreCase(trigger.getName())) {
                if (AppEngine.instance().getIsIntranet()) {
                    logger.warn("act - SmartAds is already initialized. Trigger '%s' was ignored.",
                            trigger.getName());
                }
                return PluginExecutionResult.ExecutionFinished;
            }

            // Check for initialize trigger
            if ("SmartAds_Initialize".equalsIgnoreCase(trigger.getName())) {
                // Reached only from INITIAL. Initialization finishes later through
                // adTypeManagerListener, and until then act drops every trigger.
                actInitialize(data);
                AppEngine.instance().registerAdsTriggerStats(trigger.getName(), "", false);
                return PluginExecutionResult.ExecutionFinished;
            }

            // Check for destroy trigger
            if ("SmartAds_Destroy".equalsIgnoreCase(trigger.getName())) {
                if (AppEngine.instance().getIsIntranet()) {
                    logger.verbose("act - 'SmartAds_Destroy' trigger fired. Destroying SmartAds...");
                }
                // With data, the manager receives the new data and is destroyed but kept; without
                // data it is destroyed and dropped. Either way the state returns to INITIAL, so
                // the next SmartAds_Initialize creates a fresh manager.
                initStatus = InitStatus.INITIAL;
                //check if data is present and set a new data controller if true
                if (data != null && !data.isEmpty() && data.size() != 0) {
                    adTypeManager.setDataController(data);
                    adTypeManager.destroy();
                } else {
                    adTypeManager.destroy();
                    adTypeManager = null;
                }
                AppEngine.instance().registerAdsTriggerStats(trigger.getName(), "", false);
                return PluginExecutionResult.ExecutionFinished;
            }

            // Check for rewarded trigger
            if ("CheckRewardedVideoAvailability".equalsIgnoreCase(trigger.getName())) {
                // Availability is reported by an event posted from the UI thread, not by the
                // return value of act.
                handleCheckRewardedVideo(adTypeManager);
                AppEngine.instance().registerAdsTriggerStats(trigger.getName(), "", false);
                return PluginExecutionResult.ExecutionFinished;
            }
            // Check for nativeAd trigger
            if ("CheckNativeAdAvailability".equalsIgnoreCase(trigger.getName())) {
                handleCheckNativeAd(adTypeManager, trigger.getName());
                AppEngine.instance().registerAdsTriggerStats(trigger.getName(), "", false);
                return PluginExecutionResult.ExecutionFinished;
            }

            // We are assuming the trigger mapping will return a json array
            Object json = new JSONTokener(triggerMap.get(trigger.getName())).nextValue();
            // Any trigger not handled above is looked up in the trigger map. If the lookup or
            // parsing throws, the outer catch logs the error and the method still returns
            // ExecutionFinished.
            if (json == null) {
                if (AppEngine.instance().getIsIntranet()) {
                    logger.debug("Act - The trigger '%s' is not associated with any SmartAds placements",
                            trigger.getName());
                }
                return PluginExecutionResult.ExecutionFinished;
            }

            // Try to convert the mapped placement to a JSONArray
            try {
                // The cast comes first, so a single-object mapping fails here before any placement
                // is handled and falls through to the JSONObject branch below. Failures inside an
                // array element are caught per element and do not stop the remaining placements.
                JSONArray placementArray = (JSONArray) json;
                for (int i = 0; i < placementArray.length(); i++) {
                    try {
                        JSONObject placementObjects = placementArray.getJSONObject(i);
                        Map<String, String> placements = JSONUtils.fromJsonToMap(placementObjects);
                        handlePlacementMap(adTypeManager, placements, trigger, data);
                    } catch (Exception ex) {
                        logger.debug(ex.getMessage());
                    }
                }
            } catch (Exception e) {
                // Try to convert the mapped placement to a JSONObject
                JSONObject jsonStr = (JSONObject) new JSONTokener(triggerMap.get(trigger.getName())).nextValue();
                // Parses the same text again as one placement object; a value that is neither an
                // array nor an object throws to the outer catch.
                Map<String, String> placements = JSONUtils.fromJsonToMap(jsonStr);
                handlePlacementMap(adTypeManager, placements, trigger, data);
            }
        } catch (Exception e) {
            logger.debug(e.getMessage());

            if (AppEngine.instance().getIsIntranet()) {
                logger.info("Act - method call for plugin %s with trigger name: %s",
                        getIdentifier(), trigger.getName());
            }
        }

        return PluginExecutionResult.ExecutionFinished;
    }

    /**
     * Sets INITIALIZING before the manager exists, so triggers that arrive in the meantime are
     * dropped by act. The Amazon SDK starts only if setup stored a non-empty AmazonApplicationId.
     * The listener is attached before initialize, so a completion reported during initialize still
     * reaches it.
     */
    private void actInitialize(Map<String, Object> data) {
        if (AppEngine.instance().getIsIntranet()) {
            logger.verbose("act - 'SmartAds_Initialize' trigger fired. SmartAds initialization starts...");
        }
        initStatus = InitStatus.INITIALIZING;
        initDate = new Date();

        //Check for Amazon appID. If set, initialize the Amazon SDK
        if (AdTypeManager.Companion.getAmazonAppId() != null && !AdTypeManager.Companion.getAmazonAppId().isEmpty()) {
            NetworkAdProviderManager.INSTANCE.initializeAmazon(currentActivity);
        } else {
            if (AppEngine.instance().getIsIntranet()) {
                logger.debug("[STD][INT][AMZN] 'AmazonApplicationId' not found on aeconfig, AmazonSDK WILL NOT be initialized");
            }
        }

        //Create and initialize the ad type manager
        adTypeManager = AdTypeManager.Companion.create(currentActivity, EventDispatcher.getInstance());
        adTypeManager.setDataController(data);
        adTypeManager.setListener(adTypeManagerListener);
        adTypeManager.initialize(forceOnboardConfig);
    }

    private AdTypeManagerListener adTypeManagerListener = new AdTypeManagerListener() {
        @Override
        public void onManagerInitialized() {
            // Rebuilds the map in the order standard, interstitial, rewarded, native. A name
            // listed under two types keeps the later one; for example, a placement in both the
            // standard and rewarded lists maps to REWARDED.
            placementTypeMap.clear();
            for (String placement : adTypeManager.getStandardPlacements()) {
                placementTypeMap.put(placement, AdTypeModel.STANDARD);
            }
            for (String placement : adTypeManager.getInterstitialPlacements()) {
                placementTypeMap.put(placement, AdTypeModel.INTERSTITIAL);
            }
            for (String placement : adTypeManager.getRewardedPlacements()) {
                placementTypeMap.put(placement, AdTypeModel.REWARDED);
            }
            for (String placement : adTypeManager.getNativeAdPlacements()) {
                placementTypeMap.put(placement, AdTypeModel.NATIVE_AD);
            }

            // This is the only place the state becomes INITIALIZED; from then on act accepts
            // placement triggers.
            initStatus = InitStatus.INITIALIZED;
            EventDispatcher.getInstance().postEvent("SmartAdsEvent_SmartAdsInitialized", this);
            if (AppEngine.instance().getIsIntranet()) {
                Date currentDate = new Date();
                // Elapsed milliseconds divided by 1000.0, so 2350 ms is logged as 2.35 sec(s).
                double length = (currentDate.getTime() - initDate.getTime()) / 1000.0;
                logger.verbose("SmartAds initialization finished (length = %.2f sec(s))", length);
            }
        }
    };

    /**
     * Each placement entry either ends with the default not-ready event, when the placement is
     * missing, empty or has no usable type, or is passed to the handler for its ad type.
     */
    private void handlePlacementMap(AdTypeManager adTypeManager,
                                    Map<String, String> placementMap,
                                    Trigger trigger,
                                    Map<String, Object> data) {
        String placement = placementMap.get("placement");
        Map<String, Object> eventExtra = new HashMap<>();
        eventExtra.put("triggerName", trigger.getName());
        eventExtra.put("isAdReady", false);

        // Both a missing and an empty placement are rejected, and stats record an empty string for
        // null. Unlike the disabled-placement case below, this path also registers trigger stats.
        if (placement == null || "".equals(placement)) {
            if (AppEngine.instance().getIsIntranet()) {
                logger.error("Invalid placements data for trigger %s : %s", trigger.getName(), placementMap);
            }
            AppEngine.instance().registerAdsTriggerStats(trigger.getName(), placement != null ? placement : "", false);
            postSomeDefaultEvent(eventExtra);
            return;
        }
        // A placement that is named in the trigger map but was not reported by the manager
        // resolves to null here and is treated as disabled.
        AdTypeModel adType = placementTypeMap.get(placement);
        logger.debug("Trigger name: %s, placements: %s, ad type: %s", trigger.getName(), placement, adType);
        // Abort if placement type not found
        if (adType == null || adType == AdTypeModel.UNKNOWN) {
            if (AppEngine.instance().getIsIntranet()) {
                logger.error("The placement (%s) was mapped in AppEngine config but it is disabled in SmartAds config", placement);
            }
            postSomeDefaultEvent(eventExtra);
            return;
        }

        switch (adType) {
            case STANDARD:
                handleStandardPlacementMap(adTypeManager, placementMap, data, trigger, placement);
                break;
            case INTERSTITIAL:
                handleInterstitialPlacementMap(adTypeManager, placement, trigger);
                break;
            case REWARDED:
                handleRewardedPlacementMap(adTypeManager, placement, trigger, data);
                break;
            case NATIVE_AD:
                handleNativeAdPlacementMap(adTypeManager, placement, trigger, data, placementMap);
                break;
        }
    }

    /**
     * Passes the map as both sender and payload. Listeners receive isAdReady false with only the
     * trigger name, and no placement or ad format.
     */
    private void postSomeDefaultEvent(Map<String, Object> extra) {
        EventDispatcher.getInstance().postEvent("SmartAdsEvent_WillPresentAd", extra, extra);
    }

    /**
     * Turns the banner on, with its position and optional offset, or turns it off, depending on
     * the placement's show value.
     */
    private void handleStandardPlacementMap(AdTypeManager adTypeManager,
                                            Map<String, String> placementMap,
                                            Map<String, Object> data,
                                            Trigger trigger,
                                            String placement) {
        // show defaults to on: a missing value or "1" keeps it true, and any other value goes
        // through Boolean.parseBoolean. So "true" shows the banner, while "0", "false" or "yes"
        // hide it.
        boolean showAd = true;
        if (placementMap.get("show") != null && !(placementMap.get("show").equalsIgnoreCase("1"))) {
            showAd = Boolean.parseBoolean(placementMap.get("show"));
        }
        logger.debug("showAd: %s", showAd);

        if (showAd) {
            // valueOf needs an exact constant name, and a null or unknown name gives null here. In
            // that case the configured default position is used, which may itself be null.
            SmartStandardPosition bannerPosition = stringToBannerPosition(placementMap.get("position"));
            // The offset and its unit come from the trigger data under the smartads key, and the
            // offset is applied only when both are present.
            Integer leftOffset = retrieveIntValue(data, "leftOffset", null);
            SmartStandardPosition.OffsetUnit offsetUnit = SmartStandardPosition.OffsetUnit.fromString(
                    retrieveStringValue(data, "offsetUnit", null));

            // Define standard banner position
            if (bannerPosition != null) {
                adTypeManager.setStandardPositionConstraint(bannerPosition);
            } else {
                adTypeManager.setStandardPositionConstraint(standardBannerDefaultPosition);
            }

            // Set offset with its unit
            if (leftOffset != null && offsetUnit != null) {
                adTypeManager.setStandardOffset(leftOffset, offsetUnit);
            }

            // Enable standard Banner
            adTypeManager.setInfoStats(trigger.getName(), placement);
            // Records the trigger and placement on the manager before enabling the banner; the
            // hide path registers trigger stats itself instead.
            adTypeManager.enableStandard();
        } else {
            AppEngine.instance().registerAdsTriggerStats(trigger.getName(), placement, false);
            adTypeManager.disableStandard();
        }
    }

    /**
     * Tries to show the interstitial at once and reports the result in SmartAdsEvent_WillPresentAd
     * whether or not an ad was ready.
     */
    private void handleInterstitialPlacementMap(AdTypeManager adTypeManager,
                                                String placement,
                                                Trigger trigger) {
        boolean availableToShow = adTypeManager.tryToShowInterstitial(placement, trigger.getName());
        Map<String, Object> dataEvent = new HashMap<>();
        dataEvent.put("adPlacement", placement);
        dataEvent.put("triggerName", trigger.getName());
        dataEvent.put("adFormat", AdTypeModel.INTERSTITIAL.getEventValue());
        dataEvent.put("isAdReady", availableToShow);
        EventDispatcher.getInstance().postEvent("SmartAdsEvent_WillPresentAd", this, dataEvent);
        if (!availableToShow && AppEngine.instance().getIsIntranet()) {
            logger.debug("Can't show Interstitial [placement = %s]", placement);
        }
    }

    /**
     * Runs the show attempt on the Activity's UI thread and posts no event here. The click source
     * is optional and is null when it is absent from the data.
     */
    private void handleRewardedPlacementMap(AdTypeManager adTypeManager,
                                            String placement,
                                            Trigger trigger,
                                            Map<String, Object> data) {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String clickSource = retrieveStringValue(data, "click_source", null);
                adTypeManager.tryToShowRewarded(placement, trigger.getName(), clickSource);
            }
        });
    }

    private void handleNativeAdPlacementMap(AdTypeManager adTypeManager,
                                            String placement,
                                            Trigger trigger,
                                            Map<String, Object> data,
                                            Map<String, String> placementMap) {
        // Hide the native ad when show is 0
        if (placementMap != null && placementMap.containsKey("show") && "0".equalsIgnoreCase(placementMap.get("show").toString())) {
            // A show value of "0" queues a hide, but the block below is still queued as well. Both
            // run on the UI thread in that order: first the hide, then the availability event and
            // the show attempt.
            currentActivity.runOnUiThread(() -> adTypeManager.tryToHiddenNativeAd(placement, trigger.getName(), data, placementMap));
        }

        // Post availability and try to show
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppEngine.instance().getIsIntranet()) {
                    logger.debug("Checking NativeAd Availability...");
                }

                Map<String, Object> parameters = new HashMap<>();
                // Availability is read and posted before the show attempt, so listeners see
                // readiness as it was just before showing.
                parameters.put("isAdReady", adTypeManager.checkNativeAdAvailable());
                EventDispatcher.getInstance().postEvent("SmartAdsEvent_NativeAdAvailability", SmartAdsPlugin.this, parameters);

                adTypeManager.tryToShowNativeAd(placement, trigger.getName(), data, placementMap);
            }
        });
    }

    /**
     * Queues the availability check and its event on the UI thread; callers learn the answer only
     * from SmartAdsEvent_RewardedVideoAvailability.
     */
    private void handleCheckRewardedVideo(AdTypeManager adTypeManager) {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.debug("Checking Rewarded Video Availability...");

                Map<String, Object> parameters = new HashMap<>();
                parameters.put("isAdReady", adTypeManager.checkRewardedAvailable(true));
                if (AppEngine.instance().getIsIntranet()) {
                    logger.debug("%s - Sending event: %s - [parameters = %s]",
                            "CheckRewardedVideoAvailability", "SmartAdsEvent_RewardedVideoAvailability", parameters);
                }
                EventDispatcher.getInstance().postEvent("SmartAdsEvent_RewardedVideoAvailability", SmartAdsPlugin.this, parameters);
            }
        });
    }

    /**
     * Works like the rewarded check but also puts the trigger name in the event payload.
     */
    private void handleCheckNativeAd(AdTypeManager adTypeManager, String triggerName) {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.debug("Checking NativeAd  Availability...");

                Map<String, Object> parameters = new HashMap<>();
                parameters.put("isAdReady", adTypeManager.checkNativeAdAvailable());
                parameters.put("triggerName", triggerName);
                if (AppEngine.instance().getIsIntranet()) {
                    logger.debug("%s - Sending event: %s - [parameters = %s]",
                            "CheckNativeAdAvailability", "SmartAdsEvent_NativeAdAvailability", parameters);
                }
                EventDispatcher.getInstance().postEvent("SmartAdsEvent_NativeAdAvailability", SmartAdsPlugin.this, parameters);
            }
        });
    }

    /**
     * Builds a rewarded event payload with placement, trigger name, ad format and readiness.
     */
    private Map<String, Object> generateRewardedExtraMap(boolean isAdReady, String placement, Trigger trigger) {
        String triggerName = trigger.getName();
        Map<String, Object> extra = new HashMap<>();
        extra.put("adPlacement", placement);
        extra.put("triggerName", triggerName);
        extra.put("adFormat", AdTypeModel.REWARDED.getEventValue());
        extra.put("isAdReady", isAdReady);
        return extra;
    }

    private Map<String, Object> generateNativeAdExtraMap(boolean isAdReady) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("isAdReady", isAdReady);
        return extra;
    }

    /**
     * Enum names must match exactly, including letter case; a null or unknown value returns null
     * instead of throwing.
     */
    private SmartStandardPosition stringToBannerPosition(String position) {
        try {
            return SmartStandardPosition.valueOf(position);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Trigger-specific options live in a nested map stored under the smartads key of the trigger
     * data. A missing data map or nested map returns the default without logging, and a missing
     * key also returns the default but logs an error on intranet.
     */
    private String retrieveStringValue(Map<String, Object> data,
                                       String key,
                                       String defaultValue) {
        if (data == null || !data.containsKey("smartads")) {
            return defaultValue;
        }

        Map<String, String> smartadsData = (Map<String, String>) data.get("smartads");
        if (smartadsData.containsKey(key)) {
            return smartadsData.get(key);
        }

        if (AppEngine.instance().getIsIntranet()) {
            logger.error("Trigger attribute '%s' not found!", key);
        }
        return defaultValue;
    }

    /**
     * Uses the same lookup as retrieveStringValue, but the stored value must be an Integer. Any
     * other type, such as a Long or a String, throws ClassCastException to the caller.
     */
    private Integer retrieveIntValue(Map<String, Object> data,
                                     String key,
                                     Integer defaultValue) {
        if (data == null || !data.containsKey("smartads")) {
            return defaultValue;
        }

        Map<String, Object> smartadsData = (Map<String, Object>) data.get("smartads");
        if (smartadsData.containsKey(key)) {
            Integer attrValue = (Integer) smartadsData.get(key);
            attrValue.intValue();
            return (Integer) smartadsData.get(key);
        }

        if (AppEngine.instance().getIsIntranet()) {
            logger.error("Trigger attribute '%s' not found!", key);
        }
        return defaultValue;
    }

    /**
     * These four names are the triggers that act handles itself before it consults the trigger
     * map.
     */
    @Override
    public ArrayList<Trigger> getDefaultTriggers() {
        ArrayList<Trigger> defaultTriggers = new ArrayList<>(0);
        defaultTriggers.add(new Trigger("SmartAds_Initialize"));
        defaultTriggers.add(new Trigger("SmartAds_Destroy"));
        defaultTriggers.add(new Trigger("CheckRewardedVideoAvailability"));
        defaultTriggers.add(new Trigger("CheckNativeAdAvailability"));
        return defaultTriggers;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The Activity is stored at once so act can use it, but it is passed to the manager only
        // after initialization and after a 100 ms delay. The inner null check covers a
        // SmartAds_Destroy without data that drops the manager during that delay.
        currentActivity = activity;
        if (adTypeManager != null && initStatus == InitStatus.INITIALIZED) {
            new Handler().postDelayed(() -> {
                if (adTypeManager != null) {
                    if (AppEngine.instance().getIsIntranet()) {
                        logger.verbose("Setting activity: %s", activity);
                    }
                    adTypeManager.setActivity(activity);
                }
            }, 100);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public int getInitializationPriority() {
        return 10000;
    }

    @Override
    public void applicationDidEnterBackground(Activity activity) {
        if (AppEngine.instance().getIsIntranet()) {
            logger.verbose("Application did enter background");
        }
        // Pause and resume are skipped before initialization finishes and after destroy, because
        // the state is then not INITIALIZED.
        if (adTypeManager != null && initStatus == InitStatus.INITIALIZED) {
            adTypeManager.pause();
        }
    }

    @Override
    public void applicationDidBecomeActive(Activity activity) {
        if (AppEngine.instance().getIsIntranet()) {
            logger.verbose("Application did become active");
        }
        // Updates the Activity used by act, but unlike onActivityResumed does not pass it to the
        // manager.
        currentActivity = activity;

        if (adTypeManager != null && initStatus == InitStatus.INITIALIZED) {
            adTypeManager.resume();
        }
    }

    @Override
    public void notifyEvent(Event e) {
        // Consent changes reach the manager whenever it exists, even during initialization. The
        // mediation debugger opens only when Reachability reports intranet, which is a different
        // check from the AppEngine flag used for logging.
        if (e.getType().equals("PrivacyEvent_ConsentChanged")) {
            if (adTypeManager != null) {
                adTypeManager.updateGdprConsent();
            }
        } else if (e.getType().equals("ShowMediationDebugger")) {
            if (Reachability.isIntranet()) {
                AppLovinSdk.getInstance(AppEngine.instance().getApplicationContext()).showMediationDebugger();
            }
        }
    }
}
