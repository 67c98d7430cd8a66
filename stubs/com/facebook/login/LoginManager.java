// Plain stand-in for the Facebook SDK's LoginManager: logs the one local user in at once, with a fresh token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
	private static final String LOCAL_USER_ID = "100000000000001";
	private static final LoginManager INSTANCE = new LoginManager();

	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	/** The token becomes current and onSuccess runs later, on the main looper. */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AccessToken token = new AccessToken(UUID.randomUUID().toString(), LOCAL_USER_ID);
				AccessToken.setCurrentAccessToken(token);
				if (callback != null) {
					callback.onSuccess(new LoginResult(token));
				}
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
