package com.galrelio.buraco.ai;

/**
 * Told by AIManager when the bot's actions for the turn are ready.
 */
public interface IAIProcessFinished {
	void onProcessFinished();
}
