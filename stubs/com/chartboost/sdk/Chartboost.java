// Plain stand-in for Chartboost: no network, so caching or showing an interstitial fails with NO_AD_FOUND.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

public class Chartboost {
	private static ChartboostDelegate delegate;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static ChartboostDelegate getDelegate() {
		return delegate;
	}

	/**
	 * Always false in this stub, unlike Chartboost, which reports whether an ad is cached for the
	 * location.
	 */
	public static boolean hasInterstitial(String location) {
		return false;
	}

	public static void cacheInterstitial(String location) {
		noAdFound(location);
	}

	public static void showInterstitial(String location) {
		noAdFound(location);
	}

	/** The delegate hears of it later, on the main looper. */
	private static void noAdFound(final String location) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (delegate != null) {
					delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
				}
			}
		});
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}
}
