// Plain stand-in for the Facebook SDK's GraphRequest: answers /me with the local user and friends lists empty, no network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	private static final String LOCAL_NAME = "Local Player";
	private static final String LOCAL_EMAIL = "local.player@localhost";

	private final AccessToken accessToken;
	private final String graphPath;
	private final Callback callback;

	/**
	 * Parameters and HTTP method are ignored here, unlike Facebook's request, which sends them.
	 */
	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	/** The response reaches the callback later, on the main looper. */
	public final void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphResponse response = execute();
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	private GraphResponse execute() {
		if (accessToken == null) {
			return new GraphResponse(null, new FacebookRequestError("An active access token must be used"));
		}
		try {
			// Only these paths answer, with fixed data, where Facebook queries the real Graph API.
			switch (graphPath) {
				case "/me":
					return new GraphResponse(new JSONObject().put("id", accessToken.getUserId())
							.put("name", LOCAL_NAME).put("email", LOCAL_EMAIL), null);
				case "/me/friends":
				case "/me/invitable_friends":
					return new GraphResponse(new JSONObject().put("data", new JSONArray()), null);
				default:
					return new GraphResponse(null, new FacebookRequestError("Unknown path " + graphPath));
			}
		} catch (JSONException e) {
			return new GraphResponse(null, new FacebookRequestError(e.toString()));
		}
	}

	public interface Callback {
		void onCompleted(GraphResponse response);
	}
}
