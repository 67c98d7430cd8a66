/*
 * Serves Chartboost interstitials as a Google Mobile Ads custom event at the fixed location held
 * in mLocation. requestInterstitialAd reads two comma-separated credentials from its server string
 * and starts Chartboost with them. It installs a delegate that turns Chartboost's cache, failure,
 * display, click, dismiss and close callbacks into listener calls, and runs the SDK's create and
 * start lifecycle steps. It then either reports an already cached ad or asks for one to be cached.
 * showInterstitial shows whatever is cached at that location, and pause, resume and destroy
 * forward to Chartboost with the activity from AdManager.
 */
package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.lormeren.smartads.AdManager;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class CustomChartboostInter implements CustomEventInterstitial {
    /**
     * Location used both to cache and to show, so request and show must agree on it.
     */
    private String mLocation = "Default";
    private CustomEventInterstitialListener mListener;
    private Context context;

    /**
     * Constructor
     */
    public CustomChartboostInter() {
        log("instance created for Chartboost Interstitial....");
    }

    @Override
    public void onPause() {
        log("onPause...");
        Chartboost.onPause(AdManager.instance().getActivity());
    }

    @Override
    public void onResume() {
        log("onResume...");
        Chartboost.onResume(AdManager.instance().getActivity());
    }

    @Override
    public void onDestroy() {
        log("onDestroy...");
        Chartboost.onDestroy(AdManager.instance().getActivity());
        context = null;
        mListener = null;
    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String s, MediationAdRequest mediationAdRequest, Bundle bundle) {
        log("requestInterstitialAd:  network: Chartboost ");
        this.context = context;
        this.mListener = listener;

        // Example: "abc,xyz" gives two parts and proceeds; "abc" or "a,b,c" fail the length check,
        // and "abc," also fails because split drops the trailing empty string.
        String params[] = s.split(",");
        if(params.length != 2) {
            mListener.onAdFailedToLoad(0);
        } else {
            try {
                Chartboost.startWithAppId(AdManager.instance().getActivity(), params[0], params[1]);
                // The delegate is set again on every request and is read back below through
                // getDelegate.
                Chartboost.setDelegate(new ChartboostDelegate() {

                    @Override
                    public void didCacheInterstitial(String location) {
                        super.didCacheInterstitial(location);
                        if (mListener != null) {
                            mListener.onAdLoaded();
                        }
                    }

                    @Override
                    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                        super.didFailToLoadInterstitial(location, error);
                        if (mListener != null) {
                            mListener.onAdFailedToLoad(3);
                        }
                    }

                    @Override
                    public void didDismissInterstitial(String location) {
                        super.didDismissInterstitial(location);
                        mListener.onAdClosed();
                    }

                    @Override
                    public void didCloseInterstitial(String location) {
                        super.didCloseInterstitial(location);
                        mListener.onAdClosed();
                    }


                    @Override
                    public void didClickInterstitial(String location) {
                        super.didClickInterstitial(location);
                        mListener.onAdClicked();
                    }

                    @Override
                    public void didDisplayInterstitial(String location) {
                        super.didDisplayInterstitial(location);
                        mListener.onAdOpened();
                    }
                });

                // Chart Boost Integration Lifecycle methods
                Chartboost.onCreate(AdManager.instance().getActivity());
                Chartboost.onStart(AdManager.instance().getActivity());

                // An ad already cached is reported by calling the delegate's cache method
                // directly, which reaches onAdLoaded without a new fetch.
                if (Chartboost.hasInterstitial(mLocation)) {
                    Chartboost.getDelegate().didCacheInterstitial(mLocation);
                } else {
                    Chartboost.cacheInterstitial(mLocation);
                }
            } catch (NullPointerException npe) {
                mListener.onAdFailedToLoad(0);
            } catch (IllegalStateException ise) {
                mListener.onAdFailedToLoad(0);
            }
        }
    }

    @Override
    public void showInterstitial() {
        log("showInterstitial...");
        // Shows the ad cached at mLocation; nothing here checks that one is cached.
        Chartboost.showInterstitial(mLocation);
    }

    private void log(String s) {
        MediationInformationHelper.instance().log(String.format("(%s) %s", this.getClass().getName(), s));
    }
}
