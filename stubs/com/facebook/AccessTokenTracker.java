// Plain stand-in for the Facebook SDK's AccessTokenTracker: told when the current AccessToken changes.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Only startTracking starts tracking here, unlike Facebook's tracker, whose constructor starts it.
 */
public abstract class AccessTokenTracker {
	private static final List<AccessTokenTracker> TRACKING = new CopyOnWriteArrayList<>();

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void startTracking() {
		if (!TRACKING.contains(this)) {
			TRACKING.add(this);
		}
	}

	public void stopTracking() {
		TRACKING.remove(this);
	}

	static void notifyChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
		for (AccessTokenTracker tracker : TRACKING) {
			tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
		}
	}
}
