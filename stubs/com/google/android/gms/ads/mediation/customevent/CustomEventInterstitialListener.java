// Plain stand-in for AdMob's CustomEventInterstitialListener: what an interstitial adapter reports.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
	void onAdLoaded();
	void onAdFailedToLoad(int errorCode);
	void onAdOpened();
	void onAdClicked();
	void onAdClosed();
}
