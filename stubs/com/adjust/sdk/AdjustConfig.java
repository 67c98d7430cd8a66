// Plain stand-in for Adjust's AdjustConfig: app token and environment the tracker starts with.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
	public static final String ENVIRONMENT_SANDBOX = "sandbox";
	public static final String ENVIRONMENT_PRODUCTION = "production";

	final String appToken;
	final String environment;
	String defaultTracker;
	LogLevel logLevel;

	/**
	 * Token and environment go unchecked here, unlike the SDK, which validates them.
	 */
	public AdjustConfig(Context context, String appToken, String environment) {
		this.appToken = appToken;
		this.environment = environment;
	}

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}

	public void setDefaultTracker(String defaultTracker) {
		this.defaultTracker = defaultTracker;
	}
}
