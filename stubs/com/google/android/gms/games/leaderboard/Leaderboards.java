// Plain stand-in for Play Games' Leaderboards: keeps the last score submitted to each board in memory.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Leaderboards {
	/** Last submitted score, per leaderboard id. */
	public final Map<String, Long> scores = new HashMap<>();

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		scores.put(leaderboardId, score);
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}
}
