// Plain stand-in for Adjust: events and lifecycle are written to the log, nothing is sent.
package com.adjust.sdk;

import android.net.Uri;
import android.util.Log;

public class Adjust {
	private static final String TAG = "Adjust";
	private static AdjustConfig config;

	public static void onCreate(AdjustConfig adjustConfig) {
		config = adjustConfig;
		Log.i(TAG, "Started: app " + config.appToken + ", " + config.environment + ", default tracker " + config.defaultTracker);
	}

	/** Like the SDK, events before onCreate are refused. */
	public static void trackEvent(AdjustEvent event) {
		if (config == null) {
			Log.e(TAG, "Adjust not initialized, event dropped: " + event);
		} else if (config.logLevel == LogLevel.VERBOSE) {
			Log.v(TAG, "Event " + event);
		}
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void appWillOpenUrl(Uri url) {
		Log.i(TAG, "Deep link " + url);
	}
}
