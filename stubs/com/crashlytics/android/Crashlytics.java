// Plain stand-in for Crashlytics: non-fatal exceptions are written to the log, nothing is sent.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
	public static void logException(Throwable throwable) {
		Log.e("Crashlytics", "Non-fatal exception", throwable);
	}
}
