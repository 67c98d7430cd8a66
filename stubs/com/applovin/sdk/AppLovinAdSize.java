// Plain stand-in for AppLovin's AppLovinAdSize: the kind of ad to load.
package com.applovin.sdk;

public final class AppLovinAdSize {
	public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();

	private AppLovinAdSize() {
	}
}
