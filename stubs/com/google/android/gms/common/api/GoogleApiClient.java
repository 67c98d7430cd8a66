// Plain stand-in for Play services' GoogleApiClient: connect() always succeeds for the local user, on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	private final List<ConnectionCallbacks> callbacks;
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean connecting;
	private boolean connected;

	private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
		this.callbacks = callbacks;
	}

	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					return;
				}
				connecting = false;
				connected = true;
				for (ConnectionCallbacks callback : callbacks) {
					callback.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	/** Apis, scopes and popup gravity are accepted and not needed by the local sign-in. */
	public static final class Builder {
		private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

		public Builder(Context context) {
		}

		public <O> Builder addApi(Api<O> api, O options) { return this; }
		public Builder addApi(Api<?> api) { return this; }
		public Builder addScope(Scope scope) { return this; }
		public Builder addConnectionCallbacks(ConnectionCallbacks callback) { callbacks.add(callback); return this; }
		/**
		 * Failure listeners are dropped, so a connection never fails in this stub, unlike Play
		 * services, which calls onConnectionFailed when a connection cannot be made.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { return this; }
		public Builder setGravityForPopups(int gravity) { return this; }

		/**
		 * This stub builds a client even when no API was added, unlike Play services, which throws
		 * IllegalArgumentException in that case.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient(callbacks);
		}
	}
}
