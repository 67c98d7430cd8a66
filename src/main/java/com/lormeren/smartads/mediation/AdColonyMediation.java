/*
 * Picks AdColony app and zone ids from string resources, debug or release by the result of
 * Logger.isApplicationInDebugMode, and configures the AdColony SDK with them. Configuration goes
 * through the static setConfig, which also records the zone ids and sets a static flag shared by
 * all instances. resume and pause reach AdColony only once that flag is set. When either resource
 * is absent, configuration is skipped and only a log line is written.
 */
package com.lormeren.smartads.mediation;

import android.app.Activity;

import com.lormeren.logger.Logger;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyBundleBuilder;

public class AdColonyMediation {
	/**
	 * Zone ids from the last setConfig call; the constructor path stores a one-element array.
	 */
	public static String zoneIds[];
	private static boolean configured = false;
	private Activity activity;
	
	public AdColonyMediation(Activity activity) {
		this.activity = activity;
		int adcAppIdDebugId = activity.getResources().getIdentifier("AD_COLONY_APP_ID_DEBUG", "string", activity.getPackageName());
		int adcZoneIdDebugId = activity.getResources().getIdentifier("AD_COLONY_ZONE_ID_DEBUG", "string", activity.getPackageName());
		
		int adcAppId = activity.getResources().getIdentifier("AD_COLONY_APP_ID", "string", activity.getPackageName());
		int adcZoneId = activity.getResources().getIdentifier("AD_COLONY_ZONE_ID", "string", activity.getPackageName());
		
		int adcAppIdStuff = 0;
		int adcZoneIdStuff = 0;
		if(Logger.isApplicationInDebugMode(activity)) {
			adcAppIdStuff = adcAppIdDebugId;
			adcZoneIdStuff = adcZoneIdDebugId;
			MediationInformationHelper.instance().log(String.format("(%s) using debug APP_ID and ZONE_ID", getClass().getName()));
		} else {
			adcAppIdStuff = adcAppId;
			adcZoneIdStuff = adcZoneId;
			MediationInformationHelper.instance().log(String.format("(%s) using release APP_ID and ZONE_ID", getClass().getName()));
		}
		
		// getIdentifier returns 0 for a missing resource, so both ids must be found before their
		// strings can be read.
		if(adcAppIdStuff != 0 && adcZoneIdStuff != 0) {
			setConfig(activity, "version:1.0,store:google", activity.getResources().getString(adcAppIdStuff), activity.getResources().getString(adcZoneIdStuff));
			MediationInformationHelper.instance().log(String.format("(%s) successfully configured!", getClass().getName()));
		} else {
			MediationInformationHelper.instance().log(String.format("(%s) AD_COLONY_APP_ID[_DEBUG] and AD_COLONY_ZONE_ID[_DEBUG] strings not set. Setup keys properly for AdColony mediation sdk to work.", getClass().getName()));
		}
	}
	
	public static void setConfig(Activity activity, String clientOptions, String appId, String... zoneIds){
		AdColony.configure(activity, clientOptions, appId, zoneIds);
		AdColonyMediation.zoneIds = zoneIds;
		
		if(zoneIds!=null) {
			// Each zone id is passed in order to the mediation bundle builder.
			for(String zoneId : zoneIds) {
				AdColonyBundleBuilder.setZoneId(zoneId);
			}
		}
		
		configured = true;
	}
	
	public void resume() {
		if(configured) {
			AdColony.resume(activity);
		}
	}
	
	public void pause() {
		if(configured) {
			AdColony.pause();
		}
	}
	
	public void destroy() {}
}
