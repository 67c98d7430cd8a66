// Plain stand-in for AppLovin's AppLovinAdService: no network, so every load ends in "no fill" on the main looper.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
	private static final int NO_FILL = 204;

	AppLovinAdService() {
	}

	public void loadNextAd(AppLovinAdSize adSize, final AppLovinAdLoadListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.failedToReceiveAd(NO_FILL);
			}
		});
	}
}
