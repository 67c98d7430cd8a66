// Plain stand-in for Play Games' Events: keeps event counts in memory.
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Events {
	/** Total increments so far, per event id. */
	public final Map<String, Integer> counts = new HashMap<>();

	public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
		counts.merge(eventId, incrementAmount, Integer::sum);
	}
}
