package com.galrelio.library.cards.hands.expand;

/**
 * Told when an expandable hand opens over the table and when it closes again.
 */
public interface IHandExpandCallBack {
	void onExpand();
	void onCompress();
}
