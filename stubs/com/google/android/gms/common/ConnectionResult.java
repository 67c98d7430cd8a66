// Plain stand-in for Play services' ConnectionResult: an error code with no resolution to start.
package com.google.android.gms.common;

import android.app.Activity;

public class ConnectionResult {
	public static final int NETWORK_ERROR = 7;
	public static final int CANCELED = 13;
	public static final int TIMEOUT = 14;
	public static final int INTERRUPTED = 15;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** There is no Play services app here to resolve anything. */
	public boolean hasResolution() {
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode) {
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + errorCode + "}";
	}
}
