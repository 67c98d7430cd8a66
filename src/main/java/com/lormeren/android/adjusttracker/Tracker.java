/*
 * Turns an event named by a string resource into an Adjust event. The three shorter entry points
 * pass null for the parameter maps they lack and delegate to the four-argument trackEvent. That
 * method fetches a Context from the loader on each call, reads the token from the resource,
 * attaches any callback and partner parameters, and hands the event to Adjust. It does not check
 * whether Adjust was initialized; AdjustTracker checks that before calling in.
 */
package com.lormeren.android.adjusttracker;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.Map;

final class Tracker {

    private static final String TAG = "Tracker";

    static void trackEvent(AdjustTracker.ContextLoader contextLoader,
                           @StringRes int resStringEventId) {
        trackEvent(contextLoader, resStringEventId, null, null);
    }

    static void trackEventWithCallbackParams(AdjustTracker.ContextLoader contextLoader,
                                             @StringRes int resStringEventId,
                                             Map<String, String> callbackParams) {
        trackEvent(contextLoader, resStringEventId, callbackParams, null);
    }

    static void trackEventWithPartnerParams(AdjustTracker.ContextLoader contextLoader,
                                            @StringRes int resStringEventId,
                                            Map<String, String> partnerParams) {
        trackEvent(contextLoader, resStringEventId, null, partnerParams);
    }

    static void trackEvent(AdjustTracker.ContextLoader contextLoader,
                           @StringRes int resStringEventId,
                           Map<String, String> callbackParams,
                           Map<String, String> partnerParams) {

        // A null loader, a null context or an empty token each stop the call with a log line
        // instead of throwing.
        if (contextLoader == null) {
            Logger.logError(TAG, "ERROR! - Param AdjustTracker.ContextLoader cannot be null!");
            return;
        }

        Context context = contextLoader.loadContext();
        if (context == null) {
            Logger.logError(TAG, "ERROR! - AdjustTracker.ContextLoader.loadContext() is returning null!");
            return;
        }

        // getString throws Resources.NotFoundException for an unknown id; an existing but empty
        // resource is the case caught below.
        String adjustEventToken = context.getString(resStringEventId);
        if (TextUtils.isEmpty(adjustEventToken)) {
            Logger.logWarn(TAG, String.format(
                    "WARNING! - Resource '%s' cannot be null. Populate this resource with your correct Adjust event token!",
                    context.getResources().getResourceName(resStringEventId)));
            return;
        }

        AdjustEvent adjustEvent = new AdjustEvent(adjustEventToken);

        Logger.logInfo(TAG, String.format("Tracking event '%s' with token '%s'.",
                context.getResources().getResourceName(resStringEventId), adjustEventToken));

        // Each entry is logged, then added; a null map adds nothing, as when
        // trackEventWithPartnerParams passes null here.
        if (callbackParams != null) {
            for (String key : callbackParams.keySet()) {
                Logger.logInfo(TAG, "    With Callback Parameters: [name:] " + key + ",  [value:] " + callbackParams.get(key));
                adjustEvent.addCallbackParameter(key, callbackParams.get(key));
            }
        }

        if (partnerParams != null) {
            for (String key : partnerParams.keySet()) {
                Logger.logInfo(TAG, "    With Partner Parameters: [name:] " + key + ",  [value:] " + partnerParams.get(key));
                adjustEvent.addPartnerParameter(key, partnerParams.get(key));
            }
        }

        Adjust.trackEvent(adjustEvent);
    }

}
