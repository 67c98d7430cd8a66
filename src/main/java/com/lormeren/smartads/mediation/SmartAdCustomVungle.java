/*
 * Serves Vungle ads as a Google Mobile Ads custom event that also acts as Vungle's event listener.
 * requestInterstitialAd stores the listener, initializes VunglePub with the server string and
 * registers this object for events. A later playable change to true is what reports onAdLoaded.
 * showInterstitial plays an ad only when one is playable. The start, end, unavailable and playable
 * events are posted to the activity from AdManager and run there on the UI thread before reaching
 * the listener.
 */
package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.lormeren.smartads.AdManager;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class SmartAdCustomVungle implements CustomEventInterstitial, EventListener {

    private VunglePub vungle;
    private CustomEventInterstitialListener listener;

    public SmartAdCustomVungle() {
        super();
        log("instance created....");
        // Each instance takes the object from VunglePub.getInstance rather than creating its own.
        vungle = VunglePub.getInstance();
    }

    @Override
    public void onPause() {
        log("onPause...");
        vungle.onPause();
    }

    @Override
    public void onResume() {
        log("onResume...");
        vungle.onResume();
    }

    @Override
    public void onDestroy() {
        // Nothing is released here; the listener and event registration stay in place.
        log("onDestroy...");

    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String server, MediationAdRequest mediationAdRequest, Bundle bundle) {
        log("requestInterstitialAd: Vungle");
        this.listener = listener;
        // The server string from the mediation setup is passed as the second argument of init.
        vungle.init(AdManager.instance().getActivity(), server);
        vungle.setEventListeners(this);
    }

    @Override
    public void showInterstitial() {
        log("showInterstitial...");

        // When nothing is playable the listener gets a load failure followed by a close.
        if(vungle.isAdPlayable()) {
            log("VunglePub ad will be played...");

            // Each play builds a new config marking the ad incentivized with sound on.
            AdConfig globalAdConfig = new AdConfig();
            globalAdConfig.setIncentivized(true);
            globalAdConfig.setSoundEnabled(true);
            vungle.playAd(globalAdConfig);

        } else {
            if(listener != null) {
                listener.onAdFailedToLoad(0);
                listener.onAdClosed();
            }
        }
    }

    private void log(String msg) {
        MediationInformationHelper.instance().log(String.format("(%s) %s", this.getClass().getName(), msg));
    }

    @Override
    public void onAdEnd(boolean wasSuccessfulView) {
        log("onAdEnd: " + wasSuccessfulView);

        // runOnUiThread runs the listener call on the activity's UI thread whatever thread
        // delivered the event.
        AdManager.instance().getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }

    @Override
    public void onAdStart() {
        log("onAdStart...");

        AdManager.instance().getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(listener != null) {
                    listener.onAdOpened();
                }
            }
        });
    }

    @Override
    public void onAdUnavailable(String reason) {
        log("onAdUnabailable: " + reason);

        AdManager.instance().getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(listener != null) {
                    listener.onAdFailedToLoad(0);
                }
            }
        });
    }

    @Override
    public void onAdPlayableChanged(final boolean isPlayable) {
        log("onAdPlayableChange: " + isPlayable);

        AdManager.instance().getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Only a change to playable reports a load; a change to not playable sends
                // nothing.
                if(isPlayable) {
                    if(listener != null) {
                        listener.onAdLoaded();
                    }
                }
            }
        });
    }

    @Override
    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
        // Video progress is only logged, never forwarded.
        log("onVideoView: " + isCompletedView + ", " + watchedMillis + ", " + videoDurationMillis);

    }

}
