// Plain stand-in for Play Games' Games: the API tokens and the in-memory achievements, events and leaderboards.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
	public static final Api<GamesOptions> API = new Api<>();
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
	public static final Achievements Achievements = new Achievements();
	public static final Events Events = new Events();
	public static final Leaderboards Leaderboards = new Leaderboards();

	/** The caller disconnects the client itself; no server session exists to end. */
	public static void signOut(GoogleApiClient client) {
	}

	/** No popups are drawn here. */
	public static void setGravityForPopups(GoogleApiClient client, int gravity) {
	}

	public static void setViewForPopups(GoogleApiClient client, View view) {
	}

	public static final class GamesOptions {
		private GamesOptions() {
		}

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			public Builder setShowConnectingPopup(boolean show) {
				return this;
			}

			public GamesOptions build() {
				return new GamesOptions();
			}
		}
	}
}
