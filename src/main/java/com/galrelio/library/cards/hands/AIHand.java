/*
 * AIHand lays out a computer player's cards along one screen edge, over a translucent background
 * rectangle, with an optional icon and a countdown bar. setAlign turns the align code, showDist,
 * maxLength and the icon's visibility into a start point, a unit direction (dirX, dirY) and a
 * rotation. update then uses those fields to give each card its target toX, toY and toRot.
 * showCards, hideCards and showIcon re-run setAlign, so update must follow them for the cards to
 * move. The countdown bar is built by setupTimeOut, which must run before resetTimeOut or
 * cancelTimeOut.
 */
package com.galrelio.library.cards.hands;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.savegame.SaveGameManager;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.Sprite;

public class AIHand implements IPlayerHand {
	/**
	 * Inset, in unscaled pixels, between the background's edges and the cards; every use
	 * multiplies it by CardSpriteManager.cardScale.
	 */
	public static int BACKGROUND_BORDER = 5;
	
	// align sets the direction in which the cards and icon are going to be aligned to
	public int align = 2;
	// showDist sets the distance, in pixels, to show the cards from the edges of the screen
	public float showDist = 0, cardsShowDist = 0, maxLength = 0, cardsMaxLength = 0;
	public int maxCards = 0;
	public Deck cards = null;
	public float startX;
	protected float startY, rotation;
	/**
	 * cardsBestNum is the largest card count that fits in cardsMaxLength without overlap; update
	 * recomputes it on each call.
	 */
	protected int dirX, dirY, cardsBestNum;
	public int screenWidth = 480, screenHeight = 800;
	public float cardWidth, cardHeight;
	public Sprite icon = null;
	public boolean showCards = false;
	public String name = "";
	public boolean mIsActive = false;
	protected Rectangle bkg = null;
	protected boolean iconIsShown = false;
	
	/**
	 * Derives the inner lengths from the border, for example maxLength 300 at cardScale 1 gives
	 * cardsMaxLength 290. It then creates the hidden background and calls setAlign so the start
	 * point and direction are set before the first update; icon and timeOutBkg are still null at
	 * that point.
	 */
	public AIHand (int mAlign, float mShowDist, float mMaxLentgh, int mScreenWidth, int mScreenheight, float mCardWidth, float mCardHeight) {
		align = mAlign;
		showDist = mShowDist;
		cardsShowDist = showDist - BACKGROUND_BORDER * CardSpriteManager.cardScale;
		maxLength = mMaxLentgh;
		cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale;
		screenWidth = mScreenWidth;
		screenHeight = mScreenheight;
		cardWidth = mCardWidth;
		cardHeight = mCardHeight;
		cards = new Deck(11);
		// The rectangle is maxLength long and showDist thick; rotation and scale centre at its
		// corner, so setRotation pivots it about the anchor that setAlign places.
		bkg = new Rectangle(0, 0, maxLength, showDist);
		bkg.setRotationCenter(0, 0);
		bkg.setScaleCenter(0, 0);
		bkg.setVisible(false);
		bkg.setColor(0, 0, 0, 0.5f);
		iconIsShown = false;
		CardSpriteManager.addEntity(bkg);
		setAlign(align);
	}
	
	// showCards marks the cards as faced up and enlarges the background
	public void showCards(float newShowDist) {
		showCards = true;
		showDist = newShowDist;
		cardsShowDist = showDist - BACKGROUND_BORDER * CardSpriteManager.cardScale;
		// The start point depends on showDist, so the background height and setAlign must both be
		// refreshed; alpha 0.8 marks the face-up state against the default 0.5.
		bkg.setHeight(newShowDist);
		bkg.setColor(0, 0, 0, 0.8f);
		setAlign(align);
	}
	
	// hideCards method hide all cards
	public void hideCards(float newShowDist) {
		showCards = false;
		showDist = newShowDist;
		cardsShowDist = showDist - BACKGROUND_BORDER * CardSpriteManager.cardScale;
		bkg.setHeight(newShowDist);
		bkg.setColor(0, 0, 0, 0.5f);
		setAlign(align);
	}
	
	@Override
	public void reset() {
		cards.reset();
		// Hides the background, restores its default colour and hides the icon; when an icon is
		// set, showIcon(false) also recomputes the layout without the icon gap.
		showBackground(false,false);
		highlightBackground(false);
		showIcon(false);
	}
	
	@Override
	public void add(Card card) {
		if (card == null)
			return;
		
		// insert card at a random position of the deck
		int pos = (int)(Math.random() * cards.numCards);
		cards.addAt(card, pos);
	}
	
	@Override
	public void add(Deck deck) {
		// Each non-null card goes to its own random position; numCards grows after every insert,
		// so the range widens as the loop goes on.
		deck.startLoop();
		while (deck.next()) {
			if (deck.card == null)
				continue;
			int pos = (int)(Math.random() * cards.numCards);
			cards.addAt(deck.card, pos);	
		}		
	}
	
	@Override
	public Card get(int index) {
		return cards.get(index);
	}
	
	@Override
	public Deck getCards() {
		return cards;
	}
	
	@Override
	public Deck getSelectedCards() {
		// A new empty deck on each call, since this hand keeps no selection.
		return new Deck();
	}
	
	@Override
	public int getNumCards() {
		return cards.numCards;
	}
	
	@Override
	public void remove(Card card) {
		cards.remove(card);
	}
	
	@Override
	public void remove(Deck deck) {
		deck.startLoop();
		while (deck.next()) {
			cards.remove(deck.card);
		}			
	}
	
	@Override
	public Deck removeAll() {
		// The clone is taken before reset empties the hand, so the returned deck holds the cards
		// being removed.
		Deck out = cards.clone();
		reset();
		return out;
	}
	
	@Override
	public Deck removeSelectedCards() {
		return new Deck();
	}
	
	// update computes the target position of each of the player's cards
	@Override
	public void update() {
		// calculate the maximum number optimum number of cards for the space
		// available. Avoiding overlapping will make cards easier to identify
		cardsBestNum = (int)(cardsMaxLength / (cardWidth * 1.025));		
		// CARDS WILL OVERLAP
		if (cards.numCards > cardsBestNum) {
			// first we set the cards alignment to the beginning of the hand's
			// background rectangle
			float spacingFirst = BACKGROUND_BORDER * CardSpriteManager.cardScale;
			// The step between card starts places the first card at spacingFirst and ends the last
			// card at cardsMaxLength - spacingFirst; with 290, 5, a width of 50 and 7 cards the
			// step is (290-10-50)/6 = 38.33, so the last card starts at 235 and ends at 285.
			float spacingMiddle = (cardsMaxLength - (2 * spacingFirst) - cardWidth) / (cards.numCards - 1);
			int i = 0;
			cards.startLoop();
			while (cards.next()) {
				// Cards advance only along dirX or dirY, so the other coordinate stays at the
				// start value; i % numCards equals i because i never reaches numCards.
				cards.card.toX = startX + dirX * ((i % cards.numCards) * (spacingMiddle) + spacingFirst);
				cards.card.toY = startY + dirY * ((i % cards.numCards) * (spacingMiddle) + spacingFirst);
				cards.card.toRot = rotation;
				i++;
			}
		// CARDS WON'T OVERLAP
		} else {
			// spread the cards evenly along the hand's
			// background rectangle
			// define spacing between cards
			float spacingLine = (cardsMaxLength - (cardWidth * cards.numCards)) / (cards.numCards + 1);
			int i = 0;
			cards.startLoop();
			while (cards.next()) {
				cards.card.toX = startX + dirX * (((i % cards.numCards) + 1) * (spacingLine) + (i % cards.numCards) * cardWidth);
				cards.card.toY = startY + dirY * (((i % cards.numCards) + 1) * (spacingLine) + (i % cards.numCards) * cardWidth);
				cards.card.toRot = rotation;
				i++;
			}
		}	
	}
	
	@Override
	public boolean areCardsFacedUp() {
		return showCards;
	}
	
	@Override
	public void setAlign(int mAlign) {
		// Each case anchors the background, stores the bar beside it, moves the start point in by
		// the border, then sets rotation and direction; align 2, the field's initial value, falls
		// to default.
		this.align = mAlign;
		// define alignment
		switch (this.align) {
			case 1:
				// Left edge: rotated 90 degrees about its corner, the rectangle runs down the
				// screen and its thickness reaches back left to x = 0.
				startX = showDist;
				// Centres the run within the screen height less one card height; for 800, 100 and
				// 500 it gives 100, so the background spans y 100 to 600.
				startY = ((screenHeight - cardHeight) - maxLength) / 2;
				bkg.setPosition(startX, startY);
				if (timeOutBkg != null)
					timeOutBkg.setPosition(startX + 1, startY);
				
				cardsMaxLength = maxLength - (2 * BACKGROUND_BORDER * CardSpriteManager.cardScale);
				startX -= BACKGROUND_BORDER * CardSpriteManager.cardScale;
				startY += BACKGROUND_BORDER * CardSpriteManager.cardScale;
				
				if (iconIsShown == true) {
					// The icon sits at the background's anchor, so the cards start one scaled icon
					// width further along and lose that width from their length.
					startY += icon.getWidthScaled();
					cardsMaxLength = maxLength - (2 * BACKGROUND_BORDER * CardSpriteManager.cardScale) - icon.getWidthScaled();
				}
				
				rotation = 90;
				dirX = 0;
				dirY = 1;
				break;
			case 3:
				// Right edge, mirrored: at -90 degrees the run goes upward from startY, which
				// covers the same span as case 1, for example 600 up to 100.
				startX = screenWidth - showDist;
				startY = screenHeight - cardHeight - ((screenHeight - cardHeight) - maxLength) / 2;
				bkg.setPosition(startX, startY);
				if (timeOutBkg != null)
					timeOutBkg.setPosition(startX - 1, startY);
				
				cardsMaxLength = maxLength - (2 * BACKGROUND_BORDER * CardSpriteManager.cardScale);
				startX += BACKGROUND_BORDER * CardSpriteManager.cardScale;
				startY -= BACKGROUND_BORDER * CardSpriteManager.cardScale;
				
				if (iconIsShown == true) {
					startY -= icon.getWidthScaled();
					cardsMaxLength = maxLength - (2 * BACKGROUND_BORDER * CardSpriteManager.cardScale) - icon.getWidthScaled();
				}
				
				rotation = -90;
				dirX = 0;
				dirY = -1;
				break;
			case 4:
				startX = (screenWidth - maxLength) / 2;
				// Bottom edge at rotation 0: the background's top is showDist above the screen
				// bottom; with the icon shown only the length shrinks, because startX is not moved
				// here.
				startY = screenHeight - showDist;
				bkg.setPosition(startX, startY);
				if (timeOutBkg != null)
					timeOutBkg.setPosition(startX, startY - 1);
				
				startX += BACKGROUND_BORDER * CardSpriteManager.cardScale;
				startY += BACKGROUND_BORDER * CardSpriteManager.cardScale;
				cardsMaxLength = maxLength - (2 * BACKGROUND_BORDER * CardSpriteManager.cardScale);
				
				if (iconIsShown == true)
					cardsMaxLength = maxLength - (2 * BACKGROUND_BORDER * CardSpriteManager.cardScale) - icon.getWidthScaled();
				
				rotation = 0;
				dirX = 1;
				dirY = 0;
				break;
			case 5:
				startX = (screenWidth - maxLength) / 2;
				// Cases 5 and 6 share the same layout, the bottom one raised by a further 0.6 card
				// height.
				startY = screenHeight - showDist - 0.6f * cardHeight;
				bkg.setPosition(startX, startY);
				if (timeOutBkg != null)
					timeOutBkg.setPosition(startX, startY - 1);
				
				startX += BACKGROUND_BORDER * CardSpriteManager.cardScale;
				startY += BACKGROUND_BORDER * CardSpriteManager.cardScale;
				cardsMaxLength = maxLength - (2 * BACKGROUND_BORDER * CardSpriteManager.cardScale);
				
				if (iconIsShown == true)
					cardsMaxLength = maxLength - (2 * BACKGROUND_BORDER * CardSpriteManager.cardScale) - icon.getWidthScaled();
							
				rotation = 0;
				dirX = 1;
				dirY = 0;
				break;
			case 6:
				startX = (screenWidth - maxLength) / 2;
				startY = screenHeight - showDist - 0.6f * cardHeight;
				bkg.setPosition(startX, startY);
				if (timeOutBkg != null)
					timeOutBkg.setPosition(startX, startY - 1);
				
				startX += BACKGROUND_BORDER * CardSpriteManager.cardScale;
				startY += BACKGROUND_BORDER * CardSpriteManager.cardScale;
				cardsMaxLength = maxLength - (2 * BACKGROUND_BORDER * CardSpriteManager.cardScale);
				
				if (iconIsShown == true)
					cardsMaxLength = maxLength - (2 * BACKGROUND_BORDER * CardSpriteManager.cardScale) - icon.getWidthScaled();
							
				rotation = 0;
				dirX = 1;
				dirY = 0;
				break;
			case 7:
				// Top edge: at 180 degrees the rectangle extends left and up from its anchor, so
				// the anchor is the right end of the centred span; for a width of 480 and a length
				// of 300 it is 390, covering 90 to 390, with showDist as the bottom edge.
				startX = screenWidth - (screenWidth - maxLength) / 2;
				startY = showDist;
				bkg.setPosition(startX, startY);
				if (timeOutBkg != null)
					timeOutBkg.setPosition(startX, startY + 1);
				
				cardsMaxLength = maxLength - (2 * BACKGROUND_BORDER * CardSpriteManager.cardScale);
				
				startX -= BACKGROUND_BORDER * CardSpriteManager.cardScale;
				startY -= BACKGROUND_BORDER * CardSpriteManager.cardScale;
				
				if (iconIsShown == true) {
					startX -= icon.getWidthScaled();
					cardsMaxLength = maxLength - (2 * BACKGROUND_BORDER * CardSpriteManager.cardScale) - icon.getWidthScaled();
				}
				
				rotation = 180;
				dirX = -1;
				dirY = 0;
				break;
			case 8:
				startX = screenWidth - (screenWidth - maxLength) / 2;
				startY = showDist;
				bkg.setPosition(startX, startY);
				if (timeOutBkg != null)
					timeOutBkg.setPosition(startX, startY + 1);
				
				cardsMaxLength = maxLength - (2 * BACKGROUND_BORDER * CardSpriteManager.cardScale);
				
				startX -= BACKGROUND_BORDER * CardSpriteManager.cardScale;
				startY -= BACKGROUND_BORDER * CardSpriteManager.cardScale;
				
				if (iconIsShown == true) {
					startX -= icon.getWidthScaled();
					cardsMaxLength = maxLength - (2 * BACKGROUND_BORDER * CardSpriteManager.cardScale) - icon.getWidthScaled();
				}
				
				rotation = 180;
				dirX = -1;
				dirY = 0;
				break;
			default:
				startX = screenWidth - (screenWidth - maxLength) / 2;
				startY = showDist;
				bkg.setPosition(startX, startY);
				if (timeOutBkg != null)
					timeOutBkg.setPosition(startX, startY + 1);
				
				cardsMaxLength = maxLength - (2 * BACKGROUND_BORDER * CardSpriteManager.cardScale);
				
				startX -= BACKGROUND_BORDER * CardSpriteManager.cardScale;
				startY -= BACKGROUND_BORDER * CardSpriteManager.cardScale;
				
				if (iconIsShown == true) {
					startX -= icon.getWidthScaled();
					cardsMaxLength = maxLength - (2 * BACKGROUND_BORDER * CardSpriteManager.cardScale) - icon.getWidthScaled();
				}
				
				rotation = 180;
				dirX = -1;
				dirY = 0;			
		}		
				
		// Background, icon and bar share the rotation, and the icon is pinned to the background's
		// anchor.
		bkg.setRotation(rotation);
		if (icon != null) {
			icon.setRotation(rotation);
			icon.setPosition(bkg);
		}
		if (timeOutBkg != null) {
			timeOutBkg.setRotation(rotation);
		}
	}
	
	@Override
	public IShape getTouchShape() {
		// Touches are tested against the background rectangle.
		return this.bkg;
	}
	
	@Override
	public String save() {
		return cards.save();
	}
	
	@Override
	public boolean load(String cardString, Deck mDeck) {
		// Clears the hand, then splits the string on commas; codes of two characters or fewer are
		// skipped, and so is the single empty entry that an empty string yields.
		reset();
		String[] cardsCode = cardString.split(",");
		for (int i = 0; i < cardsCode.length; i++) {
			if (cardsCode[i].length() > 2) {
				int rank = SaveGameManager.decodeRank(cardsCode[i]);
				// Suit decoding takes the rank already decoded.
				int suit = SaveGameManager.decodeSuit(rank, cardsCode[i]);
				mDeck.startLoop();
				while (mDeck.next()) {
					// The first card in mDeck with a matching rank and suit moves into this hand
					// at a random position; break stops after it, so each code moves at most one
					// card, and a code with no match is skipped. The method still returns true.
					if (mDeck.card.rank == rank && mDeck.card.suit == suit) {
						add(mDeck.card);
						mDeck.remove(mDeck.card);
						break;
					}
				}
			}
		}
		return true;
	}
	
	@Override
	public void showBackground(boolean doShow, boolean showWithoutCards) {
		// With an empty hand, showing follows showWithoutCards; otherwise doShow applies as given.
		if (doShow && cards.numCards == 0) {
			bkg.setVisible(showWithoutCards);
			return;
		} else {
			bkg.setVisible(doShow);
			return;
		}
	}

	@Override
	public void showBackground(boolean doShow) {
		// This overload never shows the background of an empty hand.
		if (doShow && cards.numCards == 0)
			bkg.setVisible(false);
		else
			bkg.setVisible(doShow);
	}
	
	@Override
	public void highlightBackground(boolean doHighlight) {
		// Opaque gold when highlighted; otherwise back to the default black at alpha 0.5.
		if (doHighlight) {
			bkg.setColor(0.83f, 0.75f, 0.43f, 1);
		} else {
			bkg.setColor(0, 0, 0, 0.5f);
		}
	}
	
	@Override
	public void showIcon(boolean doShow) {
		// Does nothing until setIcon has run; otherwise setAlign re-runs so the cards make room
		// for the icon or reclaim its space.
		if (icon != null) {
			icon.setVisible(doShow);
			iconIsShown = doShow;
			setAlign(align);
		}
	}
	
	@Override
	public Sprite getIcon() {
		return this.icon;
	}
	
	@Override
	public void setIcon(Sprite mIcon) {
		icon = mIcon;
		icon.setScaleCenter(0,0);
		icon.setRotationCenter(0, 0);
		icon.setPosition(bkg);
		icon.setRotation(rotation);
		icon.setVisible(false);
		// Scales the icon so its width equals showDist, the width setAlign subtracts; an icon 120
		// wide with showDist 60 gets scale 0.5.
		icon.setScale(this.showDist / icon.getWidth());
		CardSpriteManager.addEntity(icon);
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public void setName(String pName) {
		this.name = pName;
	}
	
	@Override
	public boolean isActive() {
		return mIsActive;
	}
	
	@Override
	public void setActive(boolean pIsActive) {
		mIsActive = pIsActive;
	}
	
	@Override
	public void deselectAll() {
	}
	
	@Override
	public void allowAll() {
	}
	
	@Override
	public void allowNone() {
	}
	
	@Override
	public void allowSuit(int suit) {
	}
	
	@Override
	public void allowRank(int rank) {
	}
	
	@Override
	public void allowCards(Deck allowedCards) {
	}
	
	@Override
	public void sortBy(int mSortType) {
	}
	
	@Override
	public void sort() {
	}
	
	@Override
	public void setXOffset(float xScreenOffset) {
	}
	@Override
	public void setYOffset(float yScreenOffset) {
	}
	
	@Override
	public void showTurnWarning(boolean doShow) {
	}
	
	@Override
	public IEntity getTurnWarning() {
		return null;
	}
	
	// time out
	public TimerHandler timeOutTimer;
	public long timeOutCurrentTime;
	public Rectangle timeOutBkg = null;
	public float timeOutSeconds = 0.0f;
	public float timeOutMaxSeconds = 0.0f;
	private float timeOutScale = 0;
	public boolean timeOutFixedColor = false;
	
	@Override
	public TimerHandler setupTimeOut() {
		// Builds the bar and its handler only once; later calls return the same handler.
		if (timeOutBkg == null) {
			timeOutBkg = new Rectangle(0, 0, maxLength, 5 * CardSpriteManager.cardScale);
			timeOutBkg.setColor(1, 0.847f, 0, 1);
			timeOutBkg.setRotationCenter(0,0);
			timeOutBkg.setScaleCenter(0,0);
			timeOutBkg.setVisible(false);
			timeOutSeconds = 0.0f;
			CardSpriteManager.addEntity(timeOutBkg);
			timeOutTimer = new TimerHandler(0.1f, new ITimerCallback()
		      {
		          @Override
		          public void onTimePassed(final TimerHandler pTimerHandler)
		          {
		        	  if (timeOutSeconds > 0) {
		        		  // Elapsed time is a long divided by 1000, so it counts whole seconds and
		        		  // the bar shrinks in one-second steps; for max 10 and 2.5 s elapsed, 10
		        		  // - 2 = 8 and the scale is 0.8.
		        		  timeOutSeconds = timeOutMaxSeconds - (System.currentTimeMillis() - timeOutCurrentTime) / 1000;
		        		  timeOutSeconds = (timeOutSeconds < 0) ? 0 : timeOutSeconds;
		        		  timeOutScale = timeOutSeconds / timeOutMaxSeconds;
		        		  if (!timeOutFixedColor) {
		        			  // Unless the colour is fixed, the bar turns yellow below half and
		        			  // red below a quarter; it never turns back to green within one
		        			  // countdown.
		        			  if (timeOutScale < 0.25f) {
		        				  setTimeOutColor(3);
		        			  } else if (timeOutScale < 0.5f) 
		        				  setTimeOutColor(2);
		        		  }
		        		  timeOutBkg.setScaleX(timeOutScale);
		        		  // Resetting re-arms the 0.1 s handler; once timeOutSeconds reaches 0 the
		        		  // next tick hides the bar and skips the reset, so the ticking stops.
		        		  timeOutTimer.reset();
		        	  } else {
		        		  timeOutBkg.setVisible(false);
		        	  }
		          }
		      });
		}
		return timeOutTimer;
	}
	
	@Override
	public void resetTimeOut(float pSeconds) {
		// setupTimeOut must have run first, because timeOutBkg and timeOutTimer are used here; the
		// bar starts full and green, and the callback may recolour it.
		CardSpriteManager.setTop(timeOutBkg);
		timeOutMaxSeconds = pSeconds;
		timeOutSeconds =  pSeconds;
		timeOutBkg.setScaleX(1.0f);
		timeOutFixedColor = false;
		setTimeOutColor(1);
		// The wall-clock start that the callback subtracts from.
		timeOutCurrentTime = System.currentTimeMillis();
		if (timeOutBkg != null) {
			timeOutBkg.setVisible(true);
			timeOutTimer.setTimerCallbackTriggered(true);
			timeOutTimer.reset();
		}
	}
	
	@Override
	public void resetTimeOut(float pSeconds, int pColor) {
		CardSpriteManager.setTop(timeOutBkg);
		timeOutMaxSeconds = pSeconds;
		timeOutSeconds =  pSeconds;
		timeOutBkg.setScaleX(1.0f);
		// The passed colour stays for the whole countdown, because the callback skips recolouring.
		timeOutFixedColor = true;
		setTimeOutColor(pColor);
		timeOutCurrentTime = System.currentTimeMillis();
		if (timeOutBkg != null) {
			timeOutBkg.setVisible(true);
			timeOutTimer.setTimerCallbackTriggered(true);
			timeOutTimer.reset();
		}
	}
	
	public void setTimeOutColor(int pColor) {
		// The callback uses codes 2 and 3; any code outside 1 to 4 leaves the colour as it is.
		switch (pColor) {
		case 1:
			// green
			timeOutBkg.setColor(0.6078f, 0.8784f, 0.0823f);
			break;
		case 2:
			// yellow
			timeOutBkg.setColor(1, 0.847f, 0);
			break;
		case 3:
			// red 
			timeOutBkg.setColor(0.9922f, 0, 0);
			break;
		case 4:
			// blue
			timeOutBkg.setColor(0.0745f, 0.6157f, 0.9019f);
			break;
		} 
	}
	
	@Override
	public IEntity getTimeOut() {
		return timeOutBkg;
	}
	
	@Override
	public void cancelTimeOut() {
		timeOutBkg.setVisible(false);
		// With timeOutSeconds at zero, any tick that still fires takes the hide branch and does
		// not re-arm the handler.
		timeOutSeconds = 0.0f;
		timeOutTimer.setTimerCallbackTriggered(false);
	}
	
	@Override
	public ArrayList<IEntity> getExpandedButtons() {
		return null;
	}
	
	public void setShowDist(float showDist) {
		// Only stores the value; setAlign must run before it changes the layout.
		this.showDist = showDist;
	}
	
}
