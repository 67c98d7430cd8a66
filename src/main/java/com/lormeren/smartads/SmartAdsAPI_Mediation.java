/*
 * Sets up ad mediation for an activity by configuring AdColony and initializing the AppLovin SDK;
 * pause and resume reach only AdColony.
 */
package com.lormeren.smartads;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.lormeren.smartads.mediation.AdColonyMediation;

public class SmartAdsAPI_Mediation {
	
	private AdColonyMediation adColony;
	
	public SmartAdsAPI_Mediation(Activity activity) {
		adColony = new AdColonyMediation(activity);
		AppLovinSdk.initializeSdk(activity);
	}
	
	public void pause() {
		adColony.pause();
	}
	
	public void resume() {
		adColony.resume();
	}
}
