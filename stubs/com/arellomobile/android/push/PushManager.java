// Plain stand-in for Pushwoosh's PushManager: there is no push service here, so registering does nothing.
package com.arellomobile.android.push;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static PushManager instance;

	private PushManager() {
	}

	public static synchronized void initializePushManager(Context context, String appId, String senderId) {
		if (instance == null) {
			instance = new PushManager();
		}
	}

	/** Null until initializePushManager has run. */
	public static synchronized PushManager getInstance(Context context) {
		return instance;
	}

	public void onStartup(Context context) {
	}

	public void registerForPushNotifications() {
		Log.i("Pushwoosh", "No push service in this build: not registered");
	}
}
