package com.galrelio.buraco.ai.type;

/**
 * A bot difficulty. The decide methods return one of AIManager's ACTION_ codes and leave the
 * chosen cards or meld in AIManager's fields.
 */
public interface IAIType {
	/** Called by AIManager.start at the beginning of the bot's turn. */
	void start();
	int decideBuyFrom();
	int decideActions();
	int decideDiscard();
}
