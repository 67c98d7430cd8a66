/*
 * Serves AppLovin interstitials as a Google Mobile Ads custom event. requestInterstitialAd keeps
 * the context and listener and starts an asynchronous load. The load callback stores the ad and
 * reports onAdLoaded, after which showInterstitial opens a dialog for that stored ad and forwards
 * its displayed and hidden events as opened and closed. onDestroy clears all three fields, so a
 * later show does nothing.
 */
package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.lormeren.smartads.AdManager;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class CustomAppLovinInter implements CustomEventInterstitial {

	private CustomEventInterstitialListener mListener;
	private Context context;

	/**
	 * Most recent ad from adReceived; stays null until a load succeeds.
	 */
	private AppLovinAd lastAd;

	/**
	 * Constructor
	 */
	public CustomAppLovinInter() {
		log("instance created for AppLovin Interstitial....");
	}


	@Override
	public void onPause() {
		log("onPause...");
	}

	@Override
	public void onResume() {
		log("onResume...");
	}

	@Override
	public void onDestroy() {
		log("onDestroy...");
		lastAd = null;
		context = null;
		mListener = null;
	}

	@Override
	public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String s, MediationAdRequest mediationAdRequest, Bundle bundle) {
		log("requestInterstitialAd:  network: AppLovin ");
		this.context = context;
		this.mListener = listener;

		// The SDK is taken from the activity held by AdManager, not from the passed context.
		AppLovinSdk.getInstance(AdManager.instance().getActivity()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
			@Override
			public void adReceived(AppLovinAd appLovinAd) {
				lastAd = appLovinAd;
				// The listener is checked because onDestroy may have cleared it before the load
				// returns.
				if (mListener != null) {
					mListener.onAdLoaded();
				}
			}

			@Override
			public void failedToReceiveAd(int i) {
				if (mListener != null) {
					mListener.onAdFailedToLoad(3);
				}
			}
		});

	}

	@Override
	public void showInterstitial() {
		log("showInterstitial...");
		// Showing needs a loaded ad and the state from requestInterstitialAd; otherwise the call
		// is silently ignored.
		if (lastAd != null && context != null && mListener != null) {
			AppLovinInterstitialAdDialog adDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), AdManager.instance().getActivity());
			adDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
				public void adHidden(AppLovinAd appLovinAd) {
					mListener.onAdClosed();
				}
				public void adDisplayed(AppLovinAd appLovinAd) {
					mListener.onAdOpened();
				}
			});
			adDialog.showAndRender(lastAd);
		}

	}

	private void log(String s) {
		MediationInformationHelper.instance().log(String.format("(%s) %s", this.getClass().getName(), s));
	}
}
