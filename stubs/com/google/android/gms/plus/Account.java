// Plain stand-in for Play services' Plus Account API: names the one local account once the client is connected.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Account {
	private static final String LOCAL_ACCOUNT = "local.player@localhost";

	Account() {
	}

	public String getAccountName(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return LOCAL_ACCOUNT;
	}
}
