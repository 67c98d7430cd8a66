package com.galrelio.library.cards.melds;

/**
 * Told when the free area of a MeldsOnTable is touched.
 */
public interface IMeldAreaSelectCallBack {
	void onSelect();
}
