// Plain stand-in for AppLovin's AppLovinInterstitialAdDialog: nothing is shown here.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {
	AppLovinInterstitialAdDialog() {
	}

	public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
	}

	public void showAndRender(AppLovinAd ad) {
	}
}
