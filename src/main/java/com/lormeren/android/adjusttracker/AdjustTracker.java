/*
 * Wires the Adjust SDK into the app through one shared AdjustTracker. It reads the app token and
 * an optional default tracker token from the manifest meta-data, and starts Adjust in sandbox or
 * production depending on the debuggable flag. It also forwards every activity's resume and pause
 * to Adjust. Tracking calls turn string resources into Adjust event tokens through Tracker, and
 * each one only logs a warning until initializeAdjust() has succeeded. The constructor subscribes
 * to ad-manager events, so received and presented ads become impression events through EasyMode.
 * Callers get the instance with getInstance() and must call initializeAdjust() with an Application
 * context before tracking.
 */
package com.lormeren.android.adjusttracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.lormeren.smartads.AdManagerEvents;
import com.lormeren.smartads.SmartAd;

import java.util.HashMap;
import java.util.Map;

public class AdjustTracker implements AdManagerEvents.AdManagerEventsListener {

	/**
	 * Supplies the Context on demand; initializeAdjust() needs it to return the Application, and
	 * Tracker calls it again on each event to read resources.
	 */
	public interface ContextLoader {
		Context loadContext();
	}

    private static final String TAG = "AdjustTracker";

	public static final String PARAM_KEY_REWARD_TYPE = "reward_type";
	public static final String PARAM_VALUE_REWARD_TYPE_VIDEO = "video";
	public static final String PARAM_VALUE_REWARD_TYPE_INTERSTITIAL = "interstitial";

	private static final String META_TAG_ADJUST_TOKEN = "com.lormeren.android.mobile_tracker.adjust_app_token";

	/**
	 * Created once by getInstance() and never replaced, so the ContextLoader passed on the first
	 * call is the one kept.
	 */
	private static AdjustTracker instance;
	private ContextLoader contextLoader;
	private EasyMode easyMode;
	/**
	 * Set true only after Adjust.onCreate and the lifecycle registration both complete; every
	 * tracking path checks it through isInitialized().
	 */
	private boolean initialized;

	/**
	 * Registers for ad events at once, so impressions can arrive before initializeAdjust();
	 * trackEvent then drops them through the isInitialized() check.
	 */
	private AdjustTracker( ContextLoader contextLoader ) {
		this.contextLoader = contextLoader;
		initListeners();
	}

	/**
	 * Hands the URI of an incoming Intent to Adjust; an intent with no data is ignored, and any
	 * exception is logged instead of propagating to the caller.
	 */
	public static void appWillOpenUrl(Intent intent) {
		try {
			if ( intent == null ) {
                Logger.logInfo(TAG, "Intent param null!");
				return;
			}

			Uri data = intent.getData();
			if ( data != null ) {
				Adjust.appWillOpenUrl( data );
			}
		} catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
		}
	}

	/**
	 * Rejects a null loader even when the instance already exists; later non-null loaders are
	 * accepted but not stored.
	 */
	public static AdjustTracker getInstance(@NonNull ContextLoader contextLoader) {
		if ( contextLoader == null ) {
			throw new IllegalArgumentException( "ContextLoader param cannot be null!" );
		}

		if ( instance == null ) {
			instance = new AdjustTracker(contextLoader);
		}

		return instance;
	}

	public void initializeAdjust(Application application, String appToken) {}

	/**
	 * Each failed check returns early with initialized still false, so every later tracking call
	 * becomes a logged no-op.
	 */
	public void initializeAdjust() {
		Context context = contextLoader.loadContext();
		if ( context == null || !( context instanceof Application ) ) {
            Logger.logWarn(TAG, "======================= ADJUST TRACKER ERROR ======================================");
            Logger.logWarn(TAG, " " + ContextLoader.class.getSimpleName() + ".loadContext() needs to return a valid Context and this Context must ");
            Logger.logWarn(TAG, " be instanceof android.app.Application.");
            Logger.logWarn(TAG, " AdjustTracker will not work!!!");
            Logger.logWarn(TAG, "===================================================================================");

			return;
		}
		Application application = (Application) context;

		try {
			ApplicationInfo ai = getApplicationInfo(application);
			String appToken = getAppToken(ai);

			// isEmpty covers both a manifest with no meta-data bundle (getAppToken returns null)
			// and an empty token value.
			if ( TextUtils.isEmpty(appToken) ) {
                Logger.logWarn(TAG, "======================= ADJUST TRACKER ERROR ======================================");
                Logger.logWarn(TAG, " You need to configure meta tag " + META_TAG_ADJUST_TOKEN + " ");
                Logger.logWarn(TAG, " in your AndroidManifest.xml file");
                Logger.logWarn(TAG, "===================================================================================");

				return;
			}
			// Reaching here means getAppToken found a non-empty token, so metaData is non-null;
			// the tracker token is optional and may come back null.
			String adjustTrackerToken = ai.metaData.getString(
			        "com.lormeren.android.mobile_tracker.adjust_tracker_token");

            Logger.logInfo(TAG, "Using adjust_app_token: " + appToken);
            Logger.logInfo(TAG, "Using adjust_tracker_token: " + adjustTrackerToken);

			// Example: a debug build has FLAG_DEBUGGABLE set, so flags & FLAG_DEBUGGABLE is
			// non-zero and Adjust runs in the sandbox; a release build runs in production.
			boolean isDebug = ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			String environment = isDebug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;

			Logger.logInfo(TAG, "Adjust initialized to run in the follow environment: " + environment);

			AdjustConfig adjustConfig = new AdjustConfig(application, appToken, environment);
			adjustConfig.setLogLevel(LogLevel.VERBOSE);

			// The default tracker is set only when the optional meta tag has a value.
			if (!TextUtils.isEmpty(adjustTrackerToken)) {
				adjustConfig.setDefaultTracker(adjustTrackerToken);
			}

			// Adjust is created before the resume/pause callbacks are registered, and initialized
			// is set last, so if either step throws, tracking stays disabled.
			Adjust.onCreate( adjustConfig );
			registerActivityLifecycleCallbacks(application);

			initialized = true;
		} catch (PackageManager.NameNotFoundException e) {
            // getApplicationInfo throws this when the package name cannot be resolved.
            Logger.logError(TAG, "You need to specify " +
                    "com.lormeren.android.mobile_tracker.use_adjust boolean value " +
                    "and " + META_TAG_ADJUST_TOKEN + " string value to setup adjust.");
		}
	}

	/**
	 * Resolves the string resource into an event token and sends it; before initialization it only
	 * logs a warning.
	 */
	public void trackEvent(@StringRes int resAdjustTrackerEvent) {
        if ( isInitialized() ) {
            Tracker.trackEvent(contextLoader, resAdjustTrackerEvent);
        }
	}

	public void trackEventWithCallbackParams(@StringRes int resAdjustTrackerEvent,
	                                         Map<String, String> callbackParams) {
		if ( isInitialized() ) {
			Tracker.trackEventWithCallbackParams(contextLoader, resAdjustTrackerEvent, callbackParams);
		}
	}

	public void trackEventWithPartnerParams(@StringRes int resAdjustTrackerEvent,
	                                        Map<String, String> partnerParams) {
		if ( isInitialized()) {
            Tracker.trackEventWithPartnerParams(contextLoader, resAdjustTrackerEvent, partnerParams);
        }
	}

    /**
     * Either map may be null; Tracker skips a null map.
     */
    public void trackEvent(@StringRes int resAdjustTrackerEvent,
	                       Map<String, String> callbackParams,
	                       Map<String, String> partnerParams) {
        if ( isInitialized()) {
            Tracker.trackEvent(contextLoader, resAdjustTrackerEvent, callbackParams, partnerParams);
        }
    }

	/**
	 * These two names must match the cases in onPostedEvent, which ignores any other event.
	 */
	private void initListeners() {
		AdManagerEvents.registerListener(this, "konReceiveAd");
		AdManagerEvents.registerListener(this, "konPresentScreen");
	}

	/**
	 * Forwards each activity's resume and pause to Adjust so it can tell when the app is in the
	 * foreground; the other hooks do nothing.
	 */
	private void registerActivityLifecycleCallbacks(Application application) {
		application.registerActivityLifecycleCallbacks( new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle bundle) {}

			@Override
			public void onActivityStarted(Activity activity) {}

			@Override
			public void onActivityResumed( Activity activity ) {
				if ( isInitialized() ) {
                    Logger.logDebug(TAG,
							String.format( "Registered lifecycle callback. %s.onActivityResumed()",
                                    activity.getClass().getName() )
					);

					Adjust.onResume();
				}
			}

			@Override
			public void onActivityPaused( Activity activity ){
				if ( isInitialized() ) {
                    Logger.logDebug(TAG,
							String.format("Registered lifecycle callback. %s.onActivityPaused()", activity.getClass().getName())
					);

					Adjust.onPause();
				}
			}

			@Override
			public void onActivityStopped(Activity activity) {}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

			@Override
			public void onActivityDestroyed(Activity activity) {}
		});
	}

	/**
	 * Logs a warning each time it returns false, so every ignored tracking call leaves a trace in
	 * the log.
	 */
	private boolean isInitialized() {
		if ( !initialized ) {
            Logger.logWarn(TAG,
                    "WARNING! - You need to call AdjustTracker.initializeAdjust() inside your Application class before use the tracker methods!");
		}

		return initialized;
	}

	private String getAppToken(ApplicationInfo ai) {
        // metaData is null when the manifest declares no meta-data at all
        return ai.metaData == null ? null : ai.metaData.getString(META_TAG_ADJUST_TOKEN);
	}

	/**
	 * GET_META_DATA is needed, or ApplicationInfo.metaData is not filled in.
	 */
	private ApplicationInfo getApplicationInfo(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	}

	@Override
	public void onPostedEvent( String eventName, HashMap<String, Object> params ) {
		// Event names other than the two registered ones fall through and are ignored.
		switch ( eventName ) {
			case "konReceiveAd":
				handleOnReceiveAd( params );
				break;

			case "konPresentScreen":
				handleOnPresentScreen( params );
				break;
		}
	}

	/**
	 * MEDIUM_RECT ads count as medium-rect impressions and BANNER_INGAME_SP ads as standard
	 * impressions; other identifiers are not tracked.
	 */
	private void handleOnReceiveAd( HashMap<String, Object> params ) {
		SmartAd smartAd = getSmartAd( params );
		if ( smartAd != null ) {
			if ( isMediumRect( smartAd ) ) {
				getEasyMode().trackImpressionMediumRect();
			} else if ( isBannerInGameSp( smartAd ) ) {
				getEasyMode().trackImpressionStandard();
			}
		} else {
			Logger.logWarn(TAG, "WARNING! - SmartAd null on handle ReceiveAd event!");
		}
	}

	private void handleOnPresentScreen( HashMap<String, Object> params ) {
		SmartAd smartAd = getSmartAd( params );
		if ( smartAd != null ) {
			if ( isInterstitialImpression( smartAd ) ) {
				getEasyMode().trackImpressionInterstitial();
			}
		} else {
			Logger.logWarn(TAG, "WARNING! - SmartAd null on handle PresentScreen event!");
		}
	}

	/**
	 * A missing "ad" key yields null, which the handlers log; a value of another type would throw
	 * ClassCastException.
	 */
	private SmartAd getSmartAd( HashMap<String, Object> params ) {
		return (SmartAd) params.get( "ad" );
	}

	/**
	 * A presented screen counts as an interstitial impression only for the four full-match start
	 * and end identifiers, single player or multiplayer.
	 */
	private boolean isInterstitialImpression( SmartAd smartAd ) {
		return isSinglePlayerFullMatchStart(smartAd) || isSinglePlayerFullMatchEnd(smartAd) ||
				isMultiPlayerFullMatchStart(smartAd) || isMultiPlayerFullMatchEnd(smartAd);
	}

	private boolean isMultiPlayerFullMatchEnd( SmartAd smartAd ) {
		return "MULTI_PLAYER_FULL_MATCHEND".equals(smartAd.getIdentifier());
	}

	private boolean isMultiPlayerFullMatchStart( SmartAd smartAd ) {
		return "MULTI_PLAYER_FULL_MATCHSTART".equals(smartAd.getIdentifier());
	}

	private boolean isSinglePlayerFullMatchEnd( SmartAd smartAd ) {
		return "SINGLE_PLAYER_FULL_MATCHEND".equals(smartAd.getIdentifier());
	}

	private boolean isSinglePlayerFullMatchStart( SmartAd smartAd ) {
		return "SINGLE_PLAYER_FULL_MATCHSTART".equals(smartAd.getIdentifier());
	}

	private boolean isMediumRect( SmartAd smartAd ) {
		return "MEDIUM_RECT".equals( smartAd.getIdentifier() );
	}

	private boolean isBannerInGameSp( SmartAd smartAd ) {
		return "BANNER_INGAME_SP".equals( smartAd.getIdentifier() );
	}

	/**
	 * Created on first use and then reused; as an inner class, EasyMode uses this tracker's
	 * initialized flag and contextLoader.
	 */
	public EasyMode getEasyMode() {
		if ( easyMode == null ) {
			easyMode = new EasyMode();
		}

		return easyMode;
	}

	/**
	 * Fixed tracking shortcuts whose event tokens come from string resources; the impression
	 * methods are private and reached only from the ad-event handlers.
	 */
	public class EasyMode {
		private void trackImpressionInterstitial() {
			trackEvent(R.string.adjusttracker_event_impression_interstitial);
		}

		private void trackImpressionStandard() {
			trackEvent(R.string.adjusttracker_event_impression_standard);
		}

		private void trackImpressionMediumRect() {
			trackEvent(R.string.adjusttracker_event_impression_medium_rect);
		}

		/**
		 * The same one-entry map is sent as both callback and partner parameters, e.g.
		 * reward_type=video in each.
		 */
		public void trackRewardVideoViewedEvent() {
			Map<String, String> params = new HashMap<>(1);
			params.put(PARAM_KEY_REWARD_TYPE, PARAM_VALUE_REWARD_TYPE_VIDEO);

            trackEvent(R.string.adjusttracker_event_reward_viewed, params, params);
		}

		public void trackRewardInterstitialViewedEvent() {
			Map<String, String> params = new HashMap<>(1);
			params.put(PARAM_KEY_REWARD_TYPE, PARAM_VALUE_REWARD_TYPE_INTERSTITIAL);

            trackEvent(R.string.adjusttracker_event_reward_viewed, params, params);
		}

        public void trackEndMatchEvent() {
            trackEvent(R.string.adjusttracker_event_end_match);
        }

		/**
		 * Skips Tracker because the revenue must be set on the AdjustEvent, so it repeats the
		 * initialization and empty-token checks itself.
		 */
		@SuppressLint("DefaultLocale")
		public void trackPurchaseEvent(double revenue, String currency) {
			if ( isInitialized() ) {
                int adjusttracker_event_purchase = R.string.adjusttracker_event_purchase;
                String resourceName = contextLoader.loadContext().getResources().getResourceName(adjusttracker_event_purchase);
                String adjustEventToken = contextLoader.loadContext().getString(adjusttracker_event_purchase);

				if (TextUtils.isEmpty(adjustEventToken)) {
                    Logger.logWarn(TAG, String.format(
                            "WARNING - Resource '%s' cannot be null. Populate this resource with your correct Adjust event token!",
                            resourceName));
                    return;
                }

                AdjustEvent adjustEvent = new AdjustEvent(adjustEventToken);
                // Revenue and currency go to Adjust exactly as given.
                adjustEvent.setRevenue(revenue, currency);
                Adjust.trackEvent(adjustEvent);

                // %.2f uses the device's default locale, hence the lint suppression; e.g. revenue
                // 1.5 logs as 1.50, or as 1,50 in a comma-decimal locale.
                Logger.logInfo(TAG, String.format("Tracking event '%s' with token '%s'. Revenue: %.2f, Currency: %s",
                        resourceName, adjustEventToken, revenue, currency));
            }
		}
	}
}
