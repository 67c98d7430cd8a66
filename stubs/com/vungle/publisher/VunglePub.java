// Plain stand-in for Vungle's VunglePub: no network, so no ad is ever playable and playing one reports it unavailable.
package com.vungle.publisher;

import android.content.Context;

public class VunglePub {
	private static final VunglePub INSTANCE = new VunglePub();

	private EventListener[] listeners = new EventListener[0];

	private VunglePub() {
	}

	public static VunglePub getInstance() {
		return INSTANCE;
	}

	public boolean init(Context context, String appId) {
		return true;
	}

	public void setEventListeners(EventListener... eventListeners) {
		listeners = eventListeners;
	}

	public boolean isAdPlayable() {
		return false;
	}

	public void playAd(AdConfig adConfig) {
		for (EventListener listener : listeners) {
			listener.onAdUnavailable("No ad available");
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
