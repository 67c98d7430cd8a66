package com.galrelio.library.cards.hands;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * A player's hand on the table: its cards, their layout and the icon, background, turn warning
 * and time-out bar drawn with them.
 */
public interface IPlayerHand {
	void reset();
	void add(Card card);
	void add(Deck deck);
	Card get(int index);
	Deck getCards();
	Deck getSelectedCards();
	int getNumCards();
	void remove(Card card);
	void remove(Deck deck);
	Deck removeAll();
	Deck removeSelectedCards();
	void deselectAll();
	/** Recomputes each card's target position (toX, toY, toRot). */
	void update();
	void sortBy(int mSortType);
	void sort();
	boolean areCardsFacedUp();
	void setAlign(int mAlign);
	IShape getTouchShape();
	/** The cards as a string of card codes; load moves the cards it names out of the given deck. */
	String save();
	boolean load(String cardString, Deck mDeck);
	void showBackground(boolean doShow, boolean showWithoutCards);
	void showBackground(boolean doShow);
	void highlightBackground(boolean doHighlight);
	void showIcon(boolean doShow);
	Sprite getIcon();
	void setIcon(Sprite mIcon);
	String getName();
	void setName(String pName);
	boolean isActive();
	void setActive(boolean pIsActive);
	void allowAll();
	void allowNone();
	void allowSuit(int suit);
	void allowRank(int rank);
	void allowCards(Deck allowedCards);
	void setXOffset(float xScreenOffset);
	void setYOffset(float yScreenOffset);
	void showTurnWarning(boolean doShow);
	IEntity getTurnWarning();
	/** Builds the time-out bar once and returns its timer, for the caller to register. */
	TimerHandler setupTimeOut();
	void resetTimeOut(float pSeconds);
	void resetTimeOut(float pSeconds, int pColor);
	IEntity getTimeOut();
	void cancelTimeOut();
	/** Buttons drawn above the cards, or null. */
	ArrayList<IEntity> getExpandedButtons();
}
