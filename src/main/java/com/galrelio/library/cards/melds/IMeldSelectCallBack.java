package com.galrelio.library.cards.melds;

/**
 * Told when a meld is touched and when an expanded meld collapses.
 */
public interface IMeldSelectCallBack {
	void onSelect(MeldSprite meld);
	void onMeldCompressed();
}
