/*
 * Sends a "ping" command through ServerManager every pingTimeInMs while connected, at most
 * MAX_PING_NUMBER times after each reset, and not at all while the interval is zero or negative.
 * ServerManager calls reset after commands sent with doResetPing and when configParameters
 * arrives, and calls stop on disconnect or connection loss.
 */
package com.galrelio.multiplayer.server;

import android.os.Handler;

public class PingManager {

	//default time
	private static final int DEFAULT_PING_TIME_IN_MS = 0;
	private static final int MAX_PING_NUMBER = 60;

	private Handler pingHandler;
	private int pingTimeInMs = DEFAULT_PING_TIME_IN_MS;
	private int numberOfPingsSent;

	private Runnable pingRunnable;

	public PingManager() {
		createPingHandler();
	}

	private void createPingHandler() {
		pingRunnable = new Runnable() {

			@Override
			public void run() {
				if (ServerManager.INSTANCE.isConnected() && numberOfPingsSent < MAX_PING_NUMBER && pingTimeInMs > 0) {
					numberOfPingsSent++;
					// Passing false keeps this ping from calling reset, so the count can reach the
					// cap.
					ServerManager.INSTANCE.sendCommand("ping", null, false);
					// Removing before posting leaves at most one pending ping.
					pingHandler.removeCallbacks(pingRunnable);
					pingHandler.postDelayed(pingRunnable, pingTimeInMs);
				}
			}
		};
		// new Handler() binds to the looper of the thread that constructs this manager, so pings
		// run on that thread.
		pingHandler = new Handler();
	}

	public void reset() {
		if (pingTimeInMs > 0) {
			numberOfPingsSent = 0;
			pingHandler.removeCallbacks(pingRunnable);
			pingHandler.postDelayed(pingRunnable, pingTimeInMs);	
		}
	}

	public void stop() {
		pingHandler.removeCallbacks(pingRunnable);
	}

	public final int getPingTimeInMs() {
		return pingTimeInMs;
	}

	public final void setPingTimeInMs(int pingTimeInMs) {
		this.pingTimeInMs = pingTimeInMs;
	}

}
