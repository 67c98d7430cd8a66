// Plain stand-in for Play services' GoogleAuthUtil: hands the local account a fresh random token, no network.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (accountName == null) {
			throw new GoogleAuthException("No account to get a token for");
		}
		return UUID.randomUUID().toString();
	}
}
