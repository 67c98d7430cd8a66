// Plain stand-in for the Facebook SDK's AccessToken: the local user's token; the current one is kept in memory.
package com.facebook;

public final class AccessToken {
	private static AccessToken current;

	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	String getUserId() {
		return userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	/** Trackers hear of the change only when the token really changes. */
	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessToken old = current;
		if (old == accessToken) {
			return;
		}
		current = accessToken;
		AccessTokenTracker.notifyChanged(old, accessToken);
	}
}
