// Plain stand-in for Firebase's FirebaseAnalytics: events are written to the log, nothing is sent.
package com.google.firebase.analytics;

import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
	public void logEvent(String name, Bundle params) {
		Log.i("FirebaseAnalytics", "Event " + name + " " + params);
	}

	public static final class Event {
		public static final String AD_IMPRESSION = "ad_impression";
	}

	public static final class Param {
		public static final String VALUE = "value";
		public static final String CURRENCY = "currency";
	}
}
