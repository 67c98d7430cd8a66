package com.lormeren.appengine.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.log.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Provides information about the application, such as version, country code, bundle
 * identifier, etc.
 */

public class ApplicationInfo {

	/**
	 * Created lazily by getInstance on first use and kept for the life of the process.
	 */
	private static ApplicationInfo instance;

	private final Logger logger = Logger.getLogger("AppEngine",
												   ApplicationInfo.class.getName());
	private String appIdentifier;
	private String gameName;
	private String countryCode;
	private String appVersion;
	private int appVersionCode;
	private BuildType buildType;
	private boolean debuggable;
    private boolean isUnityApp;
	private Map<String, String> registeredPlugins = new HashMap<>();
	private byte[] appKey;

	//Constructor
	private ApplicationInfo() {
		// Verbose logging only happens on intranet builds.
		if (AppEngine.instance().getIsIntranet()) {
			logger.verbose("Configuring ApplicationInfo");
		}

		// AppEngine must already hold the Application, because every field below is read from it
		// here, once.
		Context applicationContext = AppEngine.instance().getApplication();

		// Setting debuggability
		debuggable = (applicationContext.getApplicationInfo().flags &
				android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;

		// Setting the build type and others attributes
		buildType = this.debuggable ? BuildType.DEBUG : BuildType.RELEASE;

		// Setting country code
		// Read once at construction, so a later change of the device locale is not reflected.
		countryCode = Locale.getDefault().getCountry();

		// Setting app version string and version code
		PackageInfo packageInfo;
		// If the package lookup fails, the version falls back to "0.0.0" and the version code to
		// 0.
		try {
			packageInfo = applicationContext.getPackageManager()
					.getPackageInfo(applicationContext.getPackageName(), 0);
			appVersion = packageInfo.versionName;
			appVersionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			logger.error("Error obtaining application version string and version code. This can lead to unexpected behaviors.");
			appVersion = "0.0.0";
			appVersionCode = 0;
		}

		// Setting app identifier and game name
		try {
			android.content.pm.ApplicationInfo applicationInfo = applicationContext.getPackageManager()
					.getApplicationInfo(applicationContext.getPackageName(),
							PackageManager.GET_META_DATA);
			// With no meta-data in the manifest this bundle is null, so the call below throws and
			// the catch leaves identifier and game name null. A missing key yields null, or false
			// for the Unity flag.
			Bundle bundle = applicationInfo.metaData;
			String appIdentifier = bundle.getString("appengine_app_identifier");
			String gameName = bundle.getString("appengine_game_name");
			this.appIdentifier = appIdentifier;
			this.gameName = gameName;
            this.isUnityApp = bundle.getBoolean("appengine_unity");
		} catch (Exception e) {
			this.appIdentifier = null;
			this.gameName = null;
			logger.error("App identifier and Game name metadata not found in AndroidManifest");
		}
	}

	//Singleton
	public static ApplicationInfo getInstance() {
		// Every call after the first returns the same instance, so its values are fixed at first
		// use.
		if(instance == null) {
			instance = new ApplicationInfo();
		}
		return instance;
	}

	//Getters and Setters

	/**
	 * Gets the bundle identifier of the app.
	 *
	 * @return The bundle identifier of the application.
	 */
	public String getAppIdentifier() {
		return appIdentifier;
	}

	/**
	 * Gets the application game name (given by developer)
	 *
	 * @return The application game name.
	 */
	public String getGameName() {
		return gameName;
	}

	/**
	 * Gets the application version.
	 *
	 * @return The application version.
	 */
	public String getAppVersion() {
		return appVersion;
	}

	/**
	 * Gets the ISO country code for the system's current country/locale.
	 *
	 * @return The ISO country code for the system's current country/locale.
	 */
	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * Gets the build type, see {@link BuildType}
	 *
	 * @return If {@link BuildType#RELEASE} or {@link BuildType#DEBUG}
	 */
	public BuildType getBuildType() {
		return buildType;
	}

	/**
	 * Gets a flag providing information if the app is in debug state.
	 *
	 * @return True if the application is in debug state, false otherwise.
	 */
	public boolean isDebugEnvironment() {
		return debuggable;
	}

    /**
     * Gets a flag providing information if the app is a Unity app.
     *
     * @return True if the manifest marks the application as a Unity app, false otherwise.
     */
    public boolean isUnityApp() {
        return isUnityApp;
    }

	/**
	 * Gets the application version code.
	 *
	 * @return The application version code.
	 */
	public int getAppVersionCode() {
		return appVersionCode;
	}

	/**
	 * Gets the plugins registered in the application.
	 *
	 * @return A map of the plugins registered in the application.
	 */
	public Map<String, String> getRegisteredPlugins() {
		// Returns the stored map itself, so changes made by the caller are visible here.
		return registeredPlugins;
	}

	public void setRegisteredPlugins(Map<String, Object> registeredPlugins) {
		// Replaces the whole map and turns each value into a string, e.g. {"chat": 2} becomes
		// {"chat": "2"}. A null value becomes "null".
		this.registeredPlugins = new HashMap<>(registeredPlugins.size());
		for (String pluginName : registeredPlugins.keySet()) {
			String pluginVersion = String.valueOf(registeredPlugins.get(pluginName));
			this.registeredPlugins.put(pluginName, pluginVersion);
		}
	}

	/**
	 * Gets the device model, i.e.: "samsung:GT-P1000".
	 *
	 * @return The device model.
	 */
	public String getDeviceModel() {
		return android.os.Build.BRAND + ":" + android.os.Build.MODEL;
	}

	/**
	 * Gets the Android API version, i.e.: API 12 for Android 3.1 (Honeycomb).
	 *
	 * @return The Android API version.
	 */
	public int getAndroidApiVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * Gets the current AppEngine version.
	 *
	 * @return The current AppEngine version.
	 */
	public String getAppEngineVersion() {
		return "1.9.9-0";
	}

	/**
	 * Set application key.
	 */
	public void configApplicationKey(byte[] keyValue) {
		// Keeps the caller's array reference as is, with no copy.
		this.appKey = keyValue;
	}

	/**
	 * Get application key.
	 */
	public byte[] getAppKey() {
		return this.appKey;
	}

	/**
	 * Get name to store version configured.
	 */
	public String getLastVersionKey() {
		// With a null app identifier this key is "lastVersion_null".
		return "lastVersion_" + this.getAppIdentifier();
	}

	/**
	 * Store app version configured in shared preferences.
	 */
	public void saveLastVersionConfigurated() {
		String appVersion = this.getAppVersion();
		Context context = AppEngine.instance().getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// apply writes in the background, so an immediate reread in the same process still sees
		// the new value.
		prefs.edit().putString(this.getLastVersionKey(), appVersion).apply();
	}

	/**
	 * Checks whether the app version changed since the last stored configured version,
	 * in which case the onboard configuration should be loaded.
	 */
	public boolean isLoadOnlyOnBoard() {
		String currentVersion = this.getAppVersion();

		// Without a known version the onboard configuration is never forced.
		if (currentVersion == null)
			return false;

		Context context = AppEngine.instance().getApplication();
		String lastVersion = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(this.getLastVersionKey(), null);

		// The comparison ignores case, e.g. "1.2.0" against a stored "1.2.0" gives false. With no
		// stored version, as on first run, it gives true.
		if (lastVersion != null && currentVersion.equalsIgnoreCase(lastVersion)) {
			return false;
		}

		logger.error("***************************************************************************\n" +
				"Version app changed, loading onboard configuration \n" +
				"***************************************************************************\n");

		return true;
	}
}
