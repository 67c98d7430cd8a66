// Plain stand-in for Play Games' Achievements: keeps unlocks and increments in memory.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Achievements {
	/** Ids unlocked so far. */
	public final Set<String> unlocked = new LinkedHashSet<>();
	/** Steps added so far, per id. */
	public final Map<String, Integer> steps = new HashMap<>();

	public void unlock(GoogleApiClient client, String id) {
		unlocked.add(id);
	}

	public void increment(GoogleApiClient client, String id, int numSteps) {
		steps.merge(id, numSteps, Integer::sum);
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}
}
