// Plain stand-in for AppLovin's AppLovinSdk: one SDK whose ad service never fills; the debugger is not shown.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
	private static final AppLovinSdk INSTANCE = new AppLovinSdk();

	private final AppLovinAdService adService = new AppLovinAdService();

	private AppLovinSdk() {
	}

	public static AppLovinSdk getInstance(Context context) {
		return INSTANCE;
	}

	public static void initializeSdk(Context context) {
	}

	public AppLovinAdService getAdService() {
		return adService;
	}

	public void showMediationDebugger() {
		Log.i("AppLovinSdk", "No mediation debugger in this build");
	}
}
