/*
 * Answers build and store questions by reading boolean resources through one shared instance that
 * keeps the application context. createInstance must run before instance() returns anything but
 * null. Each feature toggle is derived from the store flags, so changing a flag resource also
 * changes every toggle built on it.
 */
package com.galrelio.buraco.stores;

import android.content.Context;

import com.galrelio.buraco.R;

public class StoresConfigs {
	
	private static StoresConfigs instance;
	
	private Context appContext;
	
	/**
	 * Only the first call builds the instance; later calls, even with another context, are
	 * ignored.
	 */
	public static void createInstance(Context appContext) {
		if(instance == null) {
			instance = new StoresConfigs(appContext);
		}
	}
	
	public static StoresConfigs instance() {
		return instance;
	}
	
	private StoresConfigs(Context appContext) {
		// Keeps the application context instead of the passed one, so the long-lived instance
		// never holds a shorter-lived context.
		this.appContext = appContext.getApplicationContext();
	}
	
	public boolean isBemobiBuild() {
		return appContext.getResources().getBoolean(R.bool.bemobi_build);
	}
	
	public boolean isGalaxyAppsBuild() {
		return appContext.getResources().getBoolean(R.bool.galaxyapps_build);
	}
	
	public boolean isPlayPhoneBuild() {
		return appContext.getResources().getBoolean(R.bool.playphone_build);
	}
	
	public boolean isPlaystoreBuild() {
		return appContext.getResources().getBoolean(R.bool.playstore_build);
	}
	
	public boolean isAlcatelBuild() {
		return appContext.getResources().getBoolean(R.bool.alcatel_build);
	}
	
	public boolean isClaroIlimitadoBuild() {
		return appContext.getResources().getBoolean(R.bool.claroilimitado_build);
	}
	
	public boolean isMultilaserBuild() {
		return appContext.getResources().getBoolean(R.bool.multilaser_build);
	}
	
	public boolean isToUseDBMTracker() {
		return isPlaystoreBuild();
	}
	
	public boolean isToUseSmartAds() {
		// Smart ads are turned off when either of these two store flags is set, and stay on for
		// every other build.
		return !isBemobiBuild() && !isClaroIlimitadoBuild();
	}
	
	public boolean isToHideMoreGamesButton() {
		return !isPlaystoreBuild();
	}
	
	public boolean isToShowRateBox() {
		return isPlaystoreBuild();
	}
	
	public boolean isToRemoveLikeButton() {
		return !isPlaystoreBuild();
	}
}
