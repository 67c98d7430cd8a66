/*
 * Keeps a sorted, touchable player hand in which the user toggles several cards in and out of a
 * selection, so they can later be removed together. The cards live in `cards` in the order set by
 * the sort type, and `selectedCards` holds the toggled subset, whose sprites get a gold tint.
 * Touch events on `touchArea` move a highlighted evidence card under the finger. Each change calls
 * update(), which writes target positions (toX, toY, toRot) that CardsAnimation then animates.
 * setAlign fixes the start point, direction and rotation for one screen edge, and a turn-warning
 * banner and a shrinking time-out bar driven by a 0.05 s timer are registered with
 * CardSpriteManager.
 */
package com.galrelio.library.cards.hands;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.savegame.SaveGameManager;

import java.util.ArrayList;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * Creates a player hand that can release multiple cards
 */
public class HandReleaseMultiple implements IPlayerHand {
	/**
	 * Edge the hand sits on: setAlign has branches for 1, 3 and 4, and any other value takes the
	 * default branch, which starts at the right screen edge and lays cards leftwards at 180
	 * degrees.
	 */
	public int align = 4;	
	public Rectangle touchArea = null;
	public float cardWidth = 1;
	public float cardHeight = 1;
	public float width = 0;
	public float height = 0;
	public Deck cards = null;
	public Deck selectedCards = null;
	/**
	 * Card currently under the finger: update() pushes the cards after it aside, and ACTION_UP
	 * toggles its selection; null when the finger is on no card.
	 */
	public Card evidenceCard = null;
	public String name = "";
	public boolean mIsActive = false;
	public Rectangle turnWarningBkg = null;
	public Text turnWarningText;
	public Entity turnWarning;
	public Rectangle timeOutBkg = null;
	public float timeOutSeconds = 0;
	public long timeOutCurrentTime;
	public float timeOutMaxSeconds = 0;
	public TimerHandler timeOutTimer;
	public boolean timeOutFixedColor = false;
	protected float startX;
	protected float startY;
	public float rotation;
	protected int dirX;
	protected int dirY;
	protected boolean isTouchedDown = false;
	/**
	 * Throttle for move events: hit-testing runs only once numEvts reaches maxEvts, so at most
	 * every fifth move is tested.
	 */
	protected int numEvts = 0;
	protected int maxEvts = 5;
	/**
	 * Starts at 9, which sorts by value and suit ascending; 0 turns sorting off, so new cards go
	 * to the bottom.
	 */
	private int cardsSortType = 9;
	/**
	 * Number of cards that fit side by side with a 2.5% gap, computed in setAlign; update()
	 * overlaps the cards once the hand holds more than this.
	 */
	private int cardsPerLine = 0;
	private float timeOutScale = 0;
	private int screenWidth, screenHeight;
	private CardsAnimation cardsAnimation = new CardsAnimation(null);
	protected Engine mEngine;
	/**
	 * Constructor. Creates a card hand area, initialized to given align and with given size
	 * @param mAlign a integer corresponding to a valid align value (TOP, BOTTOM, etc...)
	 * @param mScreenWidth the screen width
	 * @param mScreenHeight the screen height
	 * @param mCardWidth the width of a card
	 * @param mCardHeight the height of a card
	 */
	public HandReleaseMultiple(int mAlign, int mScreenWidth, int mScreenHeight, float mCardWidth, float mCardHeight, Engine pEngine) {
		this.screenWidth = mScreenWidth;
		this.screenHeight = mScreenHeight;
		this.cardWidth = mCardWidth;
		this.cardHeight = mCardHeight;
		this.cards = new Deck(11);
		this.selectedCards = new Deck(11);
		this.width = screenWidth;
		this.height = cardHeight;
		mEngine = pEngine;

		this.turnWarningBkg = new Rectangle(0, 0, width, cardHeight * 0.75f);
		this.turnWarningBkg.setColor(0.498f, 0.157f, 0.157f, 0.8f);
		this.turnWarningBkg.setRotationCenter(0, 0);

		// startX and startY are still zero here; setAlign moves this entity only in its 1 and 4
		// branches.
		turnWarning = new Entity(startX, startY + cardHeight * 0.75f);
		turnWarning.attachChild(turnWarningBkg);
		turnWarning.setVisible(false);

		CardSpriteManager.addEntity(turnWarning);

		// touchArea is still null, so setAlign skips its touchArea steps; the rectangle below is
		// built from the start point and width that setAlign has just computed.
		setAlign(mAlign);

		this.touchArea = new Rectangle(startX, startY, width, height){			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				int i;

				try {					
					switch (pSceneTouchEvent.getAction()) {
					// No break: DOWN sets the counter to maxEvts and falls into MOVE, so the first
					// touch is hit-tested at once.
					case TouchEvent.ACTION_DOWN:
						numEvts = maxEvts;
					case TouchEvent.ACTION_MOVE:
						numEvts++;
						if (numEvts >= maxEvts) {
							boolean found = false;

							// Searches from the last card down, so where sprites overlap, the
							// later card wins.
							i = cards.numCards - 1;
							while (i >= 0 && !found) {
								Sprite spt = CardSpriteManager.get(cards.get(i));
								if (spt.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
									found = true;
									// Acts only when the finger reaches a different card; the
									// previous evidence card gets back its resting tint, gold if
									// selected and white if not.
									if (evidenceCard != cards.get(i)) {
										if (evidenceCard != null) {
											if (selectedCards.indexOf(evidenceCard) >= 0) {
												CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
												
											} else {
												CardSpriteManager.get(evidenceCard).setColor(1,  1,  1);
											}
										}

										// The new evidence card shows what releasing would do:
										// gold if it is not yet selected, white if it already is.
										if (selectedCards.indexOf(cards.get(i)) < 0) {
											spt.setColor(0.83f, 0.75f, 0.43f);
										} else {
											spt.setColor(1,  1,  1);
										}
										evidenceCard = cards.get(i);
										update();
										cardsAnimation.animate(cards, false, null);
									}
								}
								i--;
							}
							// The finger left every card, so the tint is restored and the evidence
							// is cleared, and a release now toggles nothing.
							if (!found && evidenceCard != null) {
								if (selectedCards.indexOf(evidenceCard) >= 0) {
									CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
								} else {
									CardSpriteManager.get(evidenceCard).setColor(1,  1,  1);
								}
								evidenceCard = null;
								update();
								cardsAnimation.animate(cards, false, null);
							}
							
							numEvts = 0;
						}
						break;
					// Release toggles the evidence card's membership in selectedCards and sets the
					// matching tint, then relays out the hand without the push-aside.
					case TouchEvent.ACTION_UP:
						if (evidenceCard != null) {
							if (selectedCards.indexOf(evidenceCard) >= 0) {
								selectedCards.remove(evidenceCard);
								CardSpriteManager.get(evidenceCard).setColor(1,  1,  1);
							} else {
								selectedCards.addBottom(evidenceCard);
								CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
							}
							evidenceCard = null;
						}
						update();
						cardsAnimation.animate(cards, false, null);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return true;
			}
		};
		this.touchArea.setVisible(false);
		this.touchArea.setScaleCenter(0, 0);
		this.touchArea.setRotationCenter(0, 0);
		this.touchArea.setColor(0.83f, 0.75f, 0.43f, 0.5f);
	}

	/**
	 * Same switch as sort(), but on any deck; add() uses it on a clone to find where a card
	 * belongs.
	 */
	private void sort(Deck mDeck) {
		switch (cardsSortType) {
		case 1:
			mDeck.sortByRank(true);
			break;
		case 2:
			mDeck.sortByRank(false);
			break;
		case 3:
			mDeck.sortByPoints(true);
			break;
		case 4:
			mDeck.sortByPoints(false);
			break;
		case 5:
			mDeck.sortByValue(true);
			break;
		case 6:
			mDeck.sortByValue(false);
			break;
		case 7:
			mDeck.sortByPointsSuit(true);
			break;
		case 8:
			mDeck.sortByPointsSuit(false);
			break;
		case 9:
			mDeck.sortByValueSuit(true);
			break;
		case 10:
			mDeck.sortByValueSuit(false);
			break;
		}
	}

	@Override
	public void reset()  {
		deselectAll();
		this.cards.reset();
	}

	@Override
	public void add(Card card) {
		Deck cardsTemp;

		if (card != null) {
			cardsTemp = this.cards.clone();
			cardsTemp.addBottom(card);
			sort(cardsTemp);
			// Inserts at the card's index in a sorted clone instead of resorting the hand.
			// Example: hand [2,5,9] ascending, adding 7 gives clone [2,5,7,9], so 7 goes in at
			// index 2.
			this.cards.addAt(card, cardsTemp.indexOf(card));
		}
	}

	@Override
	public void add(Deck deck) {
		Deck cardsTemp = cards.clone();

		deck.startLoop();
		while(deck.next())
			if (deck.card != null)
				cardsTemp.addBottom(deck.card);

		sort(cardsTemp);

		// New cards are visited in sorted order, so each is inserted after the lower ones and its
		// clone index is already right. Example: hand [3,8] plus {5,9} gives clone [3,5,8,9]; 5
		// goes in at 1, then 9 at 3.
		cardsTemp.startLoop();
		while(cardsTemp.next())
			if(deck.indexOf(cardsTemp.card) >= 0)
				cards.addAt(cardsTemp.card, cardsTemp.indexOf(cardsTemp.card));		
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
		// A copy is returned, so callers cannot change the selection through it.
		return selectedCards.clone();
	}

	@Override
	public int getNumCards() {
		return cards.numCards;
	}

	@Override
	public void remove(Card card) {
		// The tint is reset before the card leaves the selection, so its sprite does not stay gold
		// after leaving the hand.
		if (selectedCards.indexOf(card) >= 0) {
			CardSpriteManager.get(card).setColor(1,  1,  1);
			selectedCards.remove(card);
		}
		cards.remove(card);
	}

	@Override
	public void remove(Deck deck) {
		deck.startLoop();
		while(deck.next()) {
			if (selectedCards.indexOf(deck.card) >= 0) {
				CardSpriteManager.get(deck.card).setColor(1,  1,  1);
				selectedCards.remove(deck.card);
			}
			this.cards.remove(deck.card);
		}
	}

	@Override
	public Deck removeAll() {
		// Cloned before reset() empties the hand.
		Deck out = cards.clone();
		reset();
		return out;
	}

	@Override
	public Deck removeSelectedCards() {
		// The loop in remove(Deck) runs over this copy while it deletes from selectedCards itself.
		Deck out = selectedCards.clone();
		remove(out);
		selectedCards.reset();
		return out;
	}

	@Override
	public void deselectAll() {
		selectedCards.startLoop();
		while(selectedCards.next()) {
			CardSpriteManager.get(selectedCards.card).setColor(1,  1,  1);
		}
		selectedCards.reset();
	}

	@Override
	public void update() {
		int i;
		// Negative when evidenceCard is null or absent; the layout then shifts no card.
		int evidenceIndex = cards.indexOf(evidenceCard);

		if (cards.numCards > cardsPerLine) {
			float spacingFirst = 5;
			// Spreads the cards over the width minus two 5-unit margins and one card width.
			// Example: width 800, card 80, 11 cards gives (800-10-80)/10 = 71, so the last card
			// ends at 10*71+5+80 = 795.
			float spacingMiddle = (width - (spacingFirst * 2) - cardWidth) / (cards.numCards - 1);
			// Cards after the evidence card move by the hidden part of a card (80-71 = 9 above),
			// so the evidence card shows in full.
			float selectedBias = cardWidth - spacingMiddle;

			i = 0;
			this.cards.startLoop();
			while(this.cards.next()) {
				if (i > evidenceIndex && evidenceIndex >= 0) {
					cards.card.toX = startX + dirX * ((i % cards.numCards) * spacingMiddle + spacingFirst + selectedBias);
					cards.card.toY = startY + dirY * ((i % cards.numCards) * spacingMiddle + spacingFirst + selectedBias);
				} else {
					cards.card.toX = startX + dirX * ((i % cards.numCards) * spacingMiddle + spacingFirst);
					cards.card.toY = startY + dirY * ((i % cards.numCards) * spacingMiddle + spacingFirst);
				}
				// dirX and dirY pick the axis and sign of the offset from the start point, so one
				// formula serves every edge.
				cards.card.toRot = rotation;
				i++;
			}
		} else {
			// Equal gaps around and between cards. Example: width 800, three 80-wide cards gives
			// gaps of (800-240)/4 = 140, placing the cards at 140, 360 and 580.
			float spacingLine = (width - (cardWidth * cards.numCards)) / (cards.numCards + 1);

			i = 0;
			this.cards.startLoop();
			while(this.cards.next()) {
				cards.card.toX = startX + dirX * (((i % cards.numCards) + 1) * spacingLine + (i % cards.numCards) * cardWidth);
				cards.card.toY = startY + dirY * (((i % cards.numCards) + 1) * spacingLine + (i % cards.numCards) * cardWidth);
				cards.card.toRot = rotation;
				i++;
			}
		}

	}

	@Override
	public void sortBy(int mSortType) {
		switch (mSortType) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			cardsSortType = mSortType;
			break;
		default:
			// An unknown type turns sorting off, so sort(), sort(Deck) and the insertion index in
			// add() all stop ordering.
			cardsSortType = 0;
		}

		sort();
	}

	@Override
	public void sort() {
		switch (cardsSortType) {
		case 1:
			cards.sortByRank(true);
			break;
		case 2:
			cards.sortByRank(false);
			break;
		case 3:
			cards.sortByPoints(true);
			break;
		case 4:
			cards.sortByPoints(false);
			break;
		case 5:
			cards.sortByValue(true);
			break;
		case 6:
			cards.sortByValue(false);
			break;
		case 7:
			cards.sortByPointsSuit(true);
			break;
		case 8:
			cards.sortByPointsSuit(false);
			break;
		case 9:
			cards.sortByValueSuit(true);
			break;
		case 10:
			cards.sortByValueSuit(false);
			break;
		}
	}

	@Override
	public void setAlign(int mAlign) {
		this.align = mAlign;
		switch(mAlign) {
		default:
			// Each branch sets the start corner, rotation, travel direction and usable length for
			// its edge; the default branch offsets itself by the hand height plus 5 from the far
			// edge.
			startX = screenWidth;
			startY = height + 5;
			rotation = 180;
			width = screenWidth;
			dirX = -1;
			dirY = 0;
			// Example: width 800 and card width 80 gives 800/82 = 9.75, truncated to 9.
			cardsPerLine = (int) (width / (cardWidth * 1.025));
			if (touchArea != null) {
				this.touchArea.setPosition(startX, startY);
				this.touchArea.setWidth(width);
				this.touchArea.setRotation(rotation);
			}
			break;
		case 3:
			// Right edge: the cards run upward from the bottom of the screen, rotated -90.
			startX = screenWidth - height - 5;
			startY = screenHeight;
			rotation = -90;
			width = screenHeight;
			dirX = 0;
			dirY = -1;
			cardsPerLine = (int) (width / (cardWidth * 1.025));
			if (touchArea != null) {
				this.touchArea.setPosition(startX, startY);
				this.touchArea.setWidth(width);
				this.touchArea.setRotation(rotation);
			}
			break;
		case 1:
			startX = height + 5;
			startY = 0;
			rotation = 90;
			width = screenHeight;
			dirX = 0;
			dirY = 1;
			cardsPerLine = (int) (width / (cardWidth * 1.025));

			if (touchArea != null) {
				this.touchArea.setPosition(startX, startY);
				this.touchArea.setWidth(width);
				this.touchArea.setRotation(rotation);
			}
			this.turnWarning.setPosition(startX, startY);
			this.turnWarningBkg.setWidth(width);
			if (turnWarningText != null) {
				// Centres the warning text along the banner.
				this.turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0);
			}
			if (timeOutBkg != null) {
				// The bar is 5 longer than the hand and sits 5 off the start point.
				timeOutBkg.setWidth(width + 5);
				timeOutBkg.setPosition(startX + 5, startY);
			}
			break;
		case 4:
			startX = 0;
			startY = screenHeight - height - 5;
			rotation = 0;
			width = screenWidth;
			dirX = 1;
			dirY = 0;
			cardsPerLine = (int) (width / (cardWidth * 1.025));
			if (touchArea != null) {
				this.touchArea.setPosition(startX, startY);
				this.touchArea.setWidth(width);
				this.touchArea.setRotation(rotation);
			}
			this.turnWarning.setPosition(startX, startY);
			this.turnWarningBkg.setWidth(width);
			if (turnWarningText != null) {
				this.turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0);
			}
			if (timeOutBkg != null) {
				timeOutBkg.setWidth(width + 5);
				timeOutBkg.setPosition(startX, startY - 5);
			}
			break;
		}

		// Applied after every branch, including those that do not reposition the warning or the
		// bar.
		this.turnWarning.setRotation(rotation);
		if (timeOutBkg != null) {
			timeOutBkg.setRotation(rotation);
		}
	}

	@Override
	public boolean areCardsFacedUp() {
		return true;
	}

	@Override
	public IShape getTouchShape() {
		return this.touchArea;
	}

	@Override
	public String save() {
		return cards.save();
	}

	@Override
	public boolean load(String cardString, Deck mDeck) {		
		// The hand is emptied first, so the hand ends up holding only the cards decoded from the
		// string.
		this.reset();
		String[] cardsCode = cardString.split(",");
		
		int i, rank, suit;
		
		for (i = 0; i < cardsCode.length; i++) {			
			rank = SaveGameManager.decodeRank(cardsCode[i]);
			suit = SaveGameManager.decodeSuit(rank, cardsCode[i]);
			
			mDeck.startLoop();
			while (mDeck.next()) {
				// The first card in mDeck that matches both rank and suit is moved into the hand
				// through the sorted add() and taken out of mDeck. The break stops the loop over
				// the changed deck. Codes with no match are skipped, and the result is true in
				// every case.
				if (mDeck.card.rank == rank && mDeck.card.suit == suit) {					
					add(mDeck.card);
					mDeck.remove(mDeck.card);
					break;
				}
			}
		}
		
		return true;
	}

	@Override
	public Sprite getIcon() {
		return null;
	}

	@Override
	public void setIcon(Sprite mIcon) {
		// Do nothing

	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String pName) {
		this.name = pName;
	}

	@Override
	public boolean isActive() {
		return this.mIsActive;
	}

	@Override
	public void setActive(boolean pIsActive) {
		this.mIsActive = pIsActive;
	}

	@Override
	public void showIcon(boolean doShow) {
		// Do nothing

	}

	@Override
	public void showBackground(boolean doShow, boolean showWithoutCards) {
		// Do nothing

	}

	@Override
	public void showBackground(boolean doShow) {
		// Do nothing

	}

	@Override
	public void highlightBackground(boolean doHighlight) {
		// Do nothing

	}

	@Override
	public void allowAll() {
		// Do nothing

	}

	@Override
	public void allowNone() {
		// Do nothing
	}

	@Override
	public void allowSuit(int suit) {
		// Do nothing

	}

	@Override
	public void allowRank(int rank) {
		// Do nothing

	}

	@Override
	public void allowCards(Deck allowedCards) {
		// Do nothing

	}

	@Override
	public void setXOffset(float xScreenOffset) {
		// Do nothing

	}

	@Override
	public void setYOffset(float yScreenOffset) {
		// Do nothing

	}

	@Override
	public void showTurnWarning(boolean doShow) {
		// Raised through CardSpriteManager before its visibility changes.
		CardSpriteManager.setTop(turnWarning);
		turnWarning.setVisible(doShow);
	}

	@Override
	public IEntity getTurnWarning() {
		return turnWarning;
	}

	public void setTurnWarningText(Text pText) {
		turnWarningText = pText;
		turnWarningText.setScaleCenter(0,0);
		turnWarningText.setRotationCenter(0,0);
		// Centred with the current width; setAlign centres it again only for aligns 1 and 4.
		turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0);
		turnWarning.attachChild(turnWarningText);		
	}

	@Override
	public TimerHandler setupTimeOut() {
		// Built only once; later calls return the same handler, which this method never registers
		// with the engine.
		if (timeOutBkg == null) {
			timeOutBkg = new Rectangle(0, 0, 1, 5);
			timeOutBkg.setColor(1f, 0.847f, 0, 1f);
			timeOutBkg.setRotationCenter(0, 0);
			timeOutBkg.setScaleCenter(0, 0);
			timeOutBkg.setVisible(false);
			
			timeOutSeconds = 0;
			CardSpriteManager.addEntity(timeOutBkg);
			
			timeOutTimer = new TimerHandler(0.05f, new ITimerCallback() {				
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {					
					if (timeOutSeconds > 0) {
						
						// The elapsed milliseconds are divided as long integers, so the bar
						// shrinks in whole-second steps. Example: max 10 and 2500 ms elapsed gives
						// 10 - 2 = 8 seconds, a scale of 0.8.
						timeOutSeconds = timeOutMaxSeconds - ((System.currentTimeMillis() - timeOutCurrentTime) / 1000);
						
						// Update seconds
						timeOutSeconds = timeOutSeconds < 0 ? 0 : timeOutSeconds;				
						
						// Update percent
						timeOutScale = timeOutSeconds / timeOutMaxSeconds;
						
						// Change color based on percent
						if (!timeOutFixedColor) {						
							// Unless the colour is fixed, the bar turns red below a quarter of the
							// time and yellow below half; above half it keeps the colour set by
							// resetTimeOut.
							if (timeOutScale < 0.25f) {
								setTimeOutColor(3);
							} else if (timeOutScale < 0.50f) {
								setTimeOutColor(2);
							}
						}
						
						timeOutBkg.setScaleX(timeOutScale);
						
						// Rearms the timer for the next tick. Once the time reaches 0, the else
						// branch hides the bar without rearming, so ticking stops.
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
		// Call setupTimeOut first: setTimeOutColor below uses timeOutBkg before the null check.
		CardSpriteManager.setTop(timeOutBkg);
		
		timeOutMaxSeconds = pSeconds;
		timeOutSeconds = pSeconds;
		timeOutFixedColor = false;
		setTimeOutColor(1);
		timeOutCurrentTime = System.currentTimeMillis();
		
		if (timeOutBkg != null) {
			timeOutBkg.setVisible(true);
			timeOutTimer.reset();
		}
	}
	
	@Override
	public void resetTimeOut(float pSeconds, int pColor) {
		CardSpriteManager.setTop(timeOutBkg);
		
		timeOutMaxSeconds = pSeconds;
		timeOutSeconds = pSeconds;
		// The fixed flag stops the tick from changing pColor as time runs down.
		timeOutFixedColor = true;
		setTimeOutColor(pColor);
		timeOutCurrentTime = System.currentTimeMillis();
		
		if (timeOutBkg != null) {
			timeOutBkg.setVisible(true);
			timeOutTimer.reset();
		}
	}

	public void setTimeOutColor(int pColor) {
		// 1 is green, 2 yellow, 3 red and 4 blue; any other value leaves the colour unchanged.
		switch (pColor) {
			case 1:
				timeOutBkg.setColor(0.6078f, 0.8784f, 0.0823f);
				break;
			case 2:
				timeOutBkg.setColor(1f, 0.847f, 0);
				break;
			case 3:
				timeOutBkg.setColor(0.9922f, 0, 0);
				break;
			case 4:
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
		// With zero seconds the next tick hides the bar and does not rearm the timer.
		timeOutSeconds = 0;		
	}

	@Override
	public ArrayList<IEntity> getExpandedButtons() {
		// Do nothing
		return null;
	}
}
