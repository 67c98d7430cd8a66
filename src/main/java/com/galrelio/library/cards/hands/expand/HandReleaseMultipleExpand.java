/*
 * Displays one player's hand of face-up cards along a chosen screen edge and lets the player pick
 * cards by touch. Cards can sit in a single compressed row, or the hand can expand into several
 * lines with two extra buttons. One touch rectangle receives every touch and tracks the card under
 * the finger. Lifting the finger toggles that card's selection, runs a button, or, with a quick
 * swipe, compresses the hand again. The layout methods only compute each card's target position
 * and rotation. CardsAnimation then moves the sprites there, and an optional timer shrinks a
 * countdown bar beside the hand.
 */
package com.galrelio.library.cards.hands.expand;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.savegame.SaveGameManager;

import java.util.ArrayList;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseQuadOut;

/**
 * Layout state lives in startX/startY, dirX/dirY, rotation, width and cardsPerLine. setAlign must
 * set these before update, expand or compress read them.
 */
public class HandReleaseMultipleExpand implements IPlayerHand {
	/**
	 * Border in unscaled units. Every use multiplies it by CardSpriteManager.cardScale, so with a
	 * scale of 1 it is a 5-pixel margin.
	 */
	public static int BACKGROUND_BORDER = 5;

	/**
	 * setAlign reads this value. 4 puts the hand on the bottom edge, 1 on the left edge and 3 on
	 * the right edge. Any other value puts it along the top, rotated 180 degrees.
	 */
	public int align = 4;
	/**
	 * Values 1 to 10 pick one of the Deck sort orders in sort(). Any other value, such as the 0
	 * that sortBy stores for unknown codes, leaves the order unchanged.
	 */
	public int sortType = 9;
	public Rectangle touchArea = null;
	public float cardWidth = 1;
	public float cardHeight = 1;
	public float width = 0;
	public float height = 0;
	public Deck cards = null;
	public Deck selectedCards = null;
	/**
	 * Card currently under the finger. Its tint is the opposite of its selection state, previewing
	 * what lifting the finger will do.
	 */
	public Card evidenceCard = null;
	public Sprite icon = null;
	public String name = "";
	public boolean mIsActive = false;
	public Rectangle timeOutBkg = null;
	/**
	 * Remaining countdown time in whole seconds. While it is above zero the timer callback keeps
	 * rescheduling itself.
	 */
	public float timeOutSeconds = 0;
	public float timeOutMaxSeconds = 0;
	public boolean timeOutFixedColor = false;
	public TimerHandler timeOutTimer;
	public Text turnWarningText;
	public Entity turnWarning;
	protected float startX;
	protected float startY;
	public float rotation;
	/**
	 * Wall-clock millisecond time when the current countdown started. The timer callback measures
	 * elapsed time from here.
	 */
	public long timeOutCurrentTime;
	/**
	 * Unit direction in which successive cards advance in the compressed row. For example, align 4
	 * uses (1, 0) and align 3 uses (0, -1).
	 */
	protected int dirX;
	protected int dirY;

	protected boolean isTouchedDown = false;
	/**
	 * Counts touch events since the last hit test, so the card search runs once per maxEvts events
	 * rather than on every move.
	 */
	protected int numEvts = 0;
	protected int maxEvts = 5;

	/**
	 * When null, every card may be highlighted and selected. Otherwise only cards in this deck
	 * respond to touch.
	 */
	private Deck allowedCards;
	/**
	 * How many cards fit side by side without overlapping: floor(width / cardWidth). update
	 * switches between gapped and overlapping layouts at this count.
	 */
	private int cardsPerLine = 0;
	private boolean isHighlighted = false;
	private float timeOutScale = 0;
	/**
	 * Coordinate, across the edge, of the first expanded line. Further lines step away from it by
	 * lineSpace.
	 */
	private float firstLineY;
	private CardsAnimation cardsAnimation = new CardsAnimation(null);
	private boolean selectedEnable = true;
	private boolean expandEnabled = true;
	private float marginBottom = 0;
	private boolean marginBottonAllowed = false;
	private float marginBottonScaleFactor = 1.0f;
	private float marginBottonFactor = 0.6f;

	public int numLines;
	private int screenWidth;
	private int screenHeight;
	protected Engine mEngine;
	public boolean isExpanded;
	protected Sprite keyDown;
	protected Sprite keyNone;
	/**
	 * Whichever of keyDown and keyNone the finger is over while expanded. It is tinted gold and
	 * runs when the finger lifts.
	 */
	private Sprite selectedKey;
	private float lineSpace;
	private IHandExpandCallBack expandCallBack;
	public boolean usingSortKeys;
	private Sprite btnExpandCards;

	public HandReleaseMultipleExpand(int mAlign, int mScreenWidth, int mScreenHeight, float mCardWidth, float mCardHeight, Engine pEngine, Sprite mKeyDown, Sprite mKeyNone) {
		this(mAlign, mScreenWidth, mScreenHeight, mCardWidth, mCardHeight, pEngine, mKeyDown, mKeyNone, null);
	}

	public HandReleaseMultipleExpand(int mAlign, int mScreenWidth, int mScreenHeight, float mCardWidth, float mCardHeight, Engine pEngine, Sprite mKeyDown, Sprite mKeyNone, Sprite btnExpandedCards) {
		screenWidth = mScreenWidth;
		screenHeight = mScreenHeight;
		cardWidth = mCardWidth;
		cardHeight = mCardHeight;
		cards = new Deck(11);
		selectedCards = new Deck(11);
		width = screenWidth;
		height = cardHeight;
		mEngine = pEngine;
		isExpanded = false;
		keyDown = mKeyDown;
		keyNone = mKeyNone;
		selectedKey = null;
		// Distance between expanded lines: one card height plus the scaled border.
		lineSpace = cardHeight + BACKGROUND_BORDER * CardSpriteManager.cardScale;
		usingSortKeys = false;
		btnExpandCards = btnExpandedCards;

		// startX and startY are still zero at this point. setAlign moves the warning for aligns 4
		// and 1.
		turnWarning = new Entity(startX, startY + (cardHeight * 0.75f));
		turnWarning.setVisible(false);
		CardSpriteManager.addEntity(turnWarning);

		// Runs before the touch rectangle exists. It computes startX/startY for the rectangle
		// below, and its touchArea branch is skipped because touchArea is still null.
		this.setAlign(mAlign);

		// The rectangle reaches one border above the card row and is 10 scaled pixels taller than
		// a card. Expanding later stretches it with scaleY.
		touchArea = new Rectangle(startX, startY - (BACKGROUND_BORDER * CardSpriteManager.cardScale), this.width, this.height + (10.0f * CardSpriteManager.cardScale)) {
			// Per-gesture state shared between down, move and up events of one touch.
			boolean doSlide;
			float x1, x2, y1, y2;
			long timeBetweenDownAndUp;
			long timeBetweenLeftAndRight;

			// Handles every touch on the hand. Down and move events hit-test the cards and buttons
			// to track the highlighted card. Up toggles that card's selection or runs the
			// highlighted button, and a quick swipe compresses an expanded hand. The handler
			// always returns true, so the touch is consumed even when selection is disabled.
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				try {
					if (selectedEnable) {
						switch (pSceneTouchEvent.getAction()) {
						case TouchEvent.ACTION_DOWN:
							// Priming the counter makes the numEvts++ below reach maxEvts straight
							// away, so the card under a fresh touch is highlighted on the down
							// event itself.
							numEvts = maxEvts;
							x1 = pSceneTouchEvent.getX();
							y1 = pSceneTouchEvent.getY();
							timeBetweenDownAndUp = System.currentTimeMillis();
							timeBetweenLeftAndRight = System.currentTimeMillis();
							doSlide = false;
							break;
						case TouchEvent.ACTION_UP:
							x2 = pSceneTouchEvent.getX();
							y2 = pSceneTouchEvent.getY();

							// Converts the stored start time into the gesture's duration in
							// milliseconds, used for the 500 ms swipe limit.
							timeBetweenDownAndUp = System.currentTimeMillis() - timeBetweenDownAndUp;

							if (isExpanded) {
								// The swipe must travel more than 20% of screenWidth away from the
								// centre of the screen, with drift across it under 20%. With
								// screenWidth 800, for example, a drag of at least 161 pixels is
								// needed. Align 4 swipes down, align 1 swipes left, and the others
								// swipe right.
								if (align == 4) {
									if ((y2 - y1 > screenWidth * 0.2f) && (Math.abs(x2 - x1) < screenWidth * 0.2f)) {
										doSlide = true;
									}
								} else if (align == 1) {
									if ((x1 - x2 > screenWidth * 0.2f) && (Math.abs(y2 - y1) < screenWidth * 0.2f)) {
										doSlide = true;
									}
								} else {
									if ((x2 - x1 > screenWidth * 0.2f) && (Math.abs(y2 - y1) < screenWidth * 0.2f)) {
										doSlide = true;
									}
								}

								// Clears any highlight or button before compressing. Returning
								// here skips the toggle below, so a swipe never changes the
								// selection.
								if (doSlide && timeBetweenDownAndUp < 500) {
									// Compress with slides
									if (evidenceCard != null) {
										if (selectedCards.indexOf(evidenceCard) >= 0) {
											CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
										} else {
											CardSpriteManager.get(evidenceCard).setColor(1.0f, 1.0f, 1.0f);
										}
										evidenceCard = null;
										update();
										cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], null);
									}

									if (selectedKey != null) {
										selectedKey.setColor(1.0f, 1.0f, 1.0f);
										selectedKey = null;
									}

									compress();
									update();
									// Card move
									cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], null);

									return true;
								}
							}

							// Toggle selection of the highlighted card or run the selected key
							if (evidenceCard != null) {
								if (selectedCards.indexOf(evidenceCard) >= 0) {
									selectedCards.remove(evidenceCard);
									CardSpriteManager.get(evidenceCard).setColor(1.0f, 1.0f, 1.0f);
								} else {
									selectedCards.addBottom(evidenceCard);
									CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
								}
								evidenceCard = null;
							} else if (selectedKey != null) {
								// keyDown collapses the hand and keyNone clears the whole
								// selection. Either way the button's tint is cleared afterwards.
								if (selectedKey == keyDown) {
									compress();
								} else if (selectedKey == keyNone) {
									deselectAll();
								}
								selectedKey.setColor(1.0f, 1.0f, 1.0f);
								selectedKey = null;
							}

							update();
							// Card move
							cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], null);
							return true;
						case TouchEvent.ACTION_MOVE:
							break;
						// Any other action is consumed without counting toward the hit-test
						// throttle.
						default:
							return true;
						}

						// Down events and every maxEvts-th move run the search. With maxEvts 5,
						// that is the fifth, tenth, and later moves after the down event.
						numEvts++;
						timeBetweenLeftAndRight += 1;

						if (numEvts >= maxEvts) {
							boolean found = false;
							// The search runs from the last card back, so where cards overlap the
							// later card wins. expand raises cards in index order, which puts
							// later cards on top.
							int i = cards.numCards - 1;
							if(timeBetweenLeftAndRight>10){
								while (i >= 0 && !found) {
									Sprite spt = CardSpriteManager.get(cards.get(i));
									if (spt.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
										// Cards outside allowedCards are treated as not hit. The
										// search goes on to any card beneath them.
										if (allowedCards == null || allowedCards.hasCard(cards.get(i))) {
											found = true;
											if (evidenceCard != cards.get(i)) {
												if (evidenceCard != null) {
													if (selectedCards.indexOf(evidenceCard) >= 0) {
														CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
													} else {
														CardSpriteManager.get(evidenceCard).setColor(1.0f, 1.0f, 1.0f);
													}
												}

												// The tint shows the state the card will have after
												// the toggle: gold if lifting will select it, white
												// if lifting will deselect it.
												if (selectedCards.indexOf(cards.get(i)) < 0) {
													spt.setColor(0.83f, 0.75f, 0.43f);
												} else {
													spt.setColor(1.0f, 1.0f, 1.0f);
												}
												evidenceCard = cards.get(i);

												update();
												// Card move
												cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], null);
											}

											if (selectedKey != null) {
												selectedKey.setColor(1.0f, 1.0f, 1.0f);
												selectedKey = null;
											}
										}
									}
									i--;
								}
		
								if (!found) {
									if (evidenceCard != null) {
										if (selectedCards.indexOf(evidenceCard) >= 0) {
											CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
										} else {
											CardSpriteManager.get(evidenceCard).setColor(1.0f, 1.0f, 1.0f);
										}
										evidenceCard = null;
		
										update();
										// Card move
										cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], null);
									}
		
									if (selectedKey != null) {
										selectedKey.setColor(1.0f, 1.0f, 1.0f);
										selectedKey = null;
									}
		
									// A touch above the rectangle's local top edge while
									// compressed opens the expanded view.
									if (!isExpanded) {
										if (pTouchAreaLocalY < 0) {
											expand();
										}
		
									} else {
										// While expanded and not over a card, hovering a button
										// marks it, so lifting the finger there triggers it.
										if (keyDown.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
											if (selectedKey != keyDown) {
												if (selectedKey != null) {
													selectedKey.setColor(1.0f, 1.0f, 1.0f);
												}
												selectedKey = keyDown;
												selectedKey.setColor(0.83f, 0.75f, 0.43f);
											}
										} else if (keyNone.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
											if (selectedKey != keyNone) {
												if (selectedKey != null) {
													selectedKey.setColor(1.0f, 1.0f, 1.0f);
												}
												selectedKey = keyNone;
												selectedKey.setColor(0.83f, 0.75f, 0.43f);
											}
										}
									}
								}
							}

							// Restarts the throttle, so the next search happens after maxEvts more
							// events.
							numEvts = 0;
							timeBetweenLeftAndRight = System.currentTimeMillis();
						}
					}
				} catch (Exception ex) {
					// Exceptions are only printed. The touch is still reported as handled.
					ex.printStackTrace();
				}
				return true;
			}
		};

		// The buttons stay hidden until expand shows them.
		keyDown.setVisible(false);
		keyNone.setVisible(false);
		CardSpriteManager.addEntity(keyDown);
		CardSpriteManager.addEntity(keyNone);

		touchArea.setVisible(false);
		// Pivots sit at the top-left corner, so rotation and the vertical stretch in expand both
		// grow from startX/startY.
		touchArea.setScaleCenter(0, 0);
		touchArea.setRotationCenter(0, 0);
		CardSpriteManager.addEntity(touchArea);

		// Starts with a dark, unhighlighted background and a hidden turn warning. The expand
		// button is placed for the current edge.
		highlightBackground(false);
		updateBtnExpandedCards();
	}

	/**
	 * Sorts a scratch deck with the same order as sort(). add uses it to find where a new card
	 * belongs without reordering the hand.
	 */
	private void sort(Deck mDeck) {
		switch (this.sortType) {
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

	/**
	 * Opens the multi-line view. It computes how many lines fit, grows the background by
	 * expandedDelta toward the screen centre, and shows the two buttons. If the hand is already
	 * expanded, it only snaps everything to the new geometry without animation; setAlign relies on
	 * that. On a fresh expand it notifies the callback, animates the background, icon and timeout
	 * bar, and then lays out and animates the cards.
	 */
	public void expand() {
		if (expandEnabled) {
			try {
				// Darkens the background without changing isHighlighted, so compress can later
				// restore the saved highlight.
				highlightBackground(false, false);

				int maxLines;
				if (this.align == 4 || this.align == 2) {
					// Worked example: screenHeight 480, cardHeight 100, scale 1 and no margin give
					// (480 - 78) / 105 = 3.83, so 3 lines at most.
					maxLines = (int) (((screenHeight - cardHeight * 0.78) - marginBottom) / (cardHeight + BACKGROUND_BORDER * CardSpriteManager.cardScale));
				} else {
					maxLines = (int) (((screenWidth - cardHeight * 0.78) - marginBottom) / (cardHeight + BACKGROUND_BORDER * CardSpriteManager.cardScale));
				}
				// Example: 20 cards with cardsPerLine 8 give ceil(2.5) = 3 lines. The count is
				// then capped at maxLines.
				numLines = (int) Math.ceil(((float) cards.numCards / cardsPerLine));

				if (numLines > maxLines) {
					numLines = maxLines;
				}

				// Extra depth the background needs. Example with 3 lines, cardHeight 100 and scale
				// 1: 2 * 105 + 78 + 5 = 293 pixels.
				float expandedDelta = ((numLines - 1) * (cardHeight + BACKGROUND_BORDER * CardSpriteManager.cardScale) + (cardHeight * 0.78f + BACKGROUND_BORDER * CardSpriteManager.cardScale + marginBottom));
				// Vertical stretch factor for the background. With a 110-pixel rectangle and a
				// delta of 293, it is (110 + 293) / 110, about 3.66.
				float exandedHeightScale = (touchArea.getHeight() + expandedDelta) / touchArea.getHeight();
				float spacingFirst = BACKGROUND_BORDER * CardSpriteManager.cardScale;
				// Splits the remaining width into four gaps. keyNone sits at the near end and
				// keyDown after four gaps, at the far end.
				float spacingMiddle = (width - (2 * (spacingFirst)) - keyDown.getWidthScaled()) / 4;
				// With a scale factor below 1, the expanded view starts that fraction of a card
				// height further in.
				float correctStartY = marginBottonScaleFactor < 1 ? startY - (height * marginBottonScaleFactor) : startY;
				if (isExpanded) {
					touchArea.clearEntityModifiers();
					if (icon != null) {
						this.icon.clearEntityModifiers();
					}

					if (timeOutBkg != null) {
						timeOutBkg.clearEntityModifiers();
					}

					switch (align) {
					case 1:
						keyDown.setPosition((cardHeight * 0.78f - keyDown.getHeightScaled()) * 0.4f + keyDown.getHeightScaled(), 4 * (spacingMiddle) + spacingFirst);
						keyNone.setPosition((cardHeight * 0.78f - keyDown.getHeightScaled()) * 0.4f + keyDown.getHeightScaled(), spacingFirst);
						touchArea.setPosition(startX + expandedDelta, startY);
						touchArea.setScaleY(exandedHeightScale);
						if (icon != null) {
							icon.setPosition(startX + expandedDelta, icon.getY());
						}
						if (timeOutBkg != null) {
							timeOutBkg.setPosition(startX + expandedDelta, startY);
						}
						break;
					case 3:
						keyDown.setPosition(screenWidth - (keyDown.getHeightScaled() * 0.6f - keyDown.getHeightScaled()) * 0.78f - keyDown.getHeightScaled() - keyDown.getHeightScaled() / 2,
								(cardHeight * 0.78f - keyDown.getWidthScaled()) * 0.4f + keyDown.getWidthScaled());
						keyNone.setPosition(keyDown.getX(), screenHeight - keyNone.getWidthScaled() * 0.08f);
						touchArea.setPosition(startX - expandedDelta, startY);
						touchArea.setScaleY(exandedHeightScale);
						if (icon != null) {
							icon.setPosition(startX - expandedDelta, icon.getY());
						}
						if (timeOutBkg != null) {
							timeOutBkg.setPosition(startX - expandedDelta, startY);
						}
						break;
					case 4:
						keyDown.setPosition(4 * (spacingMiddle) + spacingFirst, screenHeight - (keyDown.getHeightScaled() * 0.4f - keyDown.getHeightScaled()) * 0.78f - marginBottom - keyDown.getHeightScaled() - keyDown.getHeightScaled() / 2);
						keyNone.setPosition(spacingFirst, screenHeight - (keyDown.getHeightScaled() * 0.4f - keyDown.getHeightScaled()) * 0.78f - marginBottom - keyDown.getHeightScaled() - keyDown.getHeightScaled() / 2);
						touchArea.setPosition(startX, correctStartY - expandedDelta);
						touchArea.setScaleY(exandedHeightScale);
						if (icon != null) {
							icon.setPosition(icon.getX(), correctStartY - expandedDelta);
						}
						if (timeOutBkg != null) {
							timeOutBkg.setPosition(startX, correctStartY - expandedDelta);
						}
						break;
					default:
						break;
					}

					keyDown.setVisible(true);
					keyNone.setVisible(true);
					CardSpriteManager.setTop(touchArea);
					CardSpriteManager.setTop(keyDown);
					CardSpriteManager.setTop(keyNone);
					for (int i = 0; i < cards.numCards; i++) {
						CardSpriteManager.setTop(cards.get(i));
					}
					if (icon != null) {
						CardSpriteManager.setTop(icon);
					}
					CardSpriteManager.setTop(turnWarning);
					if (timeOutBkg != null) {
						CardSpriteManager.setTop(timeOutBkg);
					}
				} else {
					// The callback runs before isExpanded is set, so it still sees the compressed
					// state.
					if (expandCallBack != null) {
						expandCallBack.onExpand();
					}
					isExpanded = true;
					touchArea.clearEntityModifiers();
					if (icon != null) {
						this.icon.clearEntityModifiers();
					}

					if (timeOutBkg != null) {
						timeOutBkg.clearEntityModifiers();
					}

					switch (align) {
					case 1:
						keyDown.setPosition((cardHeight * 0.78f - keyDown.getHeightScaled()) * 0.4f + keyDown.getHeightScaled(), 4 * (spacingMiddle) + spacingFirst);
						keyNone.setPosition((cardHeight * 0.78f - keyDown.getHeightScaled()) * 0.4f + keyDown.getHeightScaled(), spacingFirst);
						// The buttons appear only when the slide finishes, so they do not show
						// over a half-moved background.
						touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], touchArea.getX(), startX + expandedDelta, touchArea.getY(), touchArea.getY(), new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}

							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								keyDown.setVisible(true);
								keyNone.setVisible(true);
							}
						}, EaseQuadOut.getInstance()));
						touchArea.registerEntityModifier(new ScaleModifier(AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], 1f, 1f, 1f, exandedHeightScale, EaseQuadOut.getInstance()));
						if (icon != null) {
							icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], icon.getX(), icon.getX() + expandedDelta, icon.getY(), icon.getY(), EaseQuadOut.getInstance()));
						}
						if (timeOutBkg != null) {
							timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], timeOutBkg.getX(), startX + expandedDelta, timeOutBkg.getY(), timeOutBkg.getY(), EaseQuadOut.getInstance()));
						}
						break;
					case 3:
						keyDown.setPosition(screenWidth - (keyDown.getHeightScaled() * 0.6f - keyDown.getHeightScaled()) * 0.78f - keyDown.getHeightScaled() - keyDown.getHeightScaled() / 2,
								(cardHeight * 0.78f - keyDown.getWidthScaled()) * 0.4f + keyDown.getWidthScaled());
						keyNone.setPosition(keyDown.getX(), screenHeight - keyNone.getWidthScaled() * 0.08f);
						touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], touchArea.getX(), startX - expandedDelta, touchArea.getY(), touchArea.getY(), new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}

							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								keyDown.setVisible(true);
								keyNone.setVisible(true);
							}
						}, EaseQuadOut.getInstance()));
						touchArea.registerEntityModifier(new ScaleModifier(AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], 1f, 1f, 1f, exandedHeightScale, EaseQuadOut.getInstance()));
						if (icon != null) {
							icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], icon.getX(), icon.getX() - expandedDelta, icon.getY(), icon.getY(), EaseQuadOut.getInstance()));
						}
						if (timeOutBkg != null) {
							timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], timeOutBkg.getX(), startX - expandedDelta, timeOutBkg.getY(), timeOutBkg.getY(), EaseQuadOut.getInstance()));
						}
						break;
					case 4:
						keyDown.setPosition(4 * (spacingMiddle) + spacingFirst, screenHeight - (keyDown.getHeightScaled() * 0.4f - keyDown.getHeightScaled()) * 0.78f - marginBottom - keyDown.getHeightScaled() - keyDown.getHeightScaled() / 2);
						keyNone.setPosition(spacingFirst, screenHeight - (keyDown.getHeightScaled() * 0.4f - keyDown.getHeightScaled()) * 0.78f - marginBottom - keyDown.getHeightScaled() - keyDown.getHeightScaled() / 2);
						touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], touchArea.getX(), touchArea.getX(), touchArea.getY(), correctStartY - expandedDelta, new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}

							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								keyDown.setVisible(true);
								keyNone.setVisible(true);
							}
						}, EaseQuadOut.getInstance()));
						touchArea.registerEntityModifier(new ScaleModifier(AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], 1f, 1f, 1f, exandedHeightScale, EaseQuadOut.getInstance()));
						if (icon != null) {
							icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], icon.getX(), icon.getX(), icon.getY(), correctStartY - expandedDelta, EaseQuadOut.getInstance()));
						}
						if (timeOutBkg != null) {
							timeOutBkg.clearEntityModifiers();
							timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], timeOutBkg.getX(), startX, timeOutBkg.getY(), correctStartY - expandedDelta, EaseQuadOut.getInstance()));
						}
						break;
					default:
						break;
					}

					// Raises the background first, then the buttons and cards, so the cards draw
					// over the stretched background.
					CardSpriteManager.setTop(touchArea);
					CardSpriteManager.setTop(keyDown);
					CardSpriteManager.setTop(keyNone);
					for (int i = 0; i < cards.numCards; i++) {
						CardSpriteManager.setTop(cards.get(i));
					}
					if (icon != null) {
						CardSpriteManager.setTop(icon);
					}
					CardSpriteManager.setTop(turnWarning);
					if (timeOutBkg != null) {
						CardSpriteManager.setTop(timeOutBkg);
					}
					// update fills in each card's target position from the expanded layout, and
					// the animation then moves the sprites there.
					update();
					// Card move
					cardsAnimation.animate(this, false, AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], null);
					setBtnExpandedCardsVisibility();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns an expanded hand to one row. It hides the buttons and slides the background, icon
	 * and timeout bar back to their edge. It does not call update; the touch handler calls update
	 * and animates the cards after calling this. The callback is told last, after the highlight
	 * and expand button are restored.
	 */
	public void compress() {
		if (isExpanded) {
			try {
				isExpanded = false;
				numLines = 1;
				keyDown.setVisible(false);
				keyNone.setVisible(false);
				touchArea.clearEntityModifiers();
				if (icon != null) {
					icon.clearEntityModifiers();
				}
				if (timeOutBkg != null) {
					timeOutBkg.clearEntityModifiers();
				}

				switch (align) {
				case 1:
					touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], touchArea.getX(), startX + (BACKGROUND_BORDER * CardSpriteManager.cardScale), touchArea.getY(), touchArea.getY(),
							EaseQuadOut.getInstance()));
					if (icon != null) {
						icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], icon.getX(), startX, icon.getY(), icon.getY(), EaseQuadOut.getInstance()));
					}
					if (timeOutBkg != null) {
						timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], timeOutBkg.getX(), (startX + (BACKGROUND_BORDER * CardSpriteManager.cardScale)) + 1, timeOutBkg.getY(),
								timeOutBkg.getY(), EaseQuadOut.getInstance()));
					}
					break;
				case 3:
					touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], touchArea.getX(), startX - (BACKGROUND_BORDER * CardSpriteManager.cardScale), touchArea.getY(), touchArea.getY(),
							EaseQuadOut.getInstance()));
					if (icon != null) {
						icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], icon.getX(), startX, icon.getY(), icon.getY(), EaseQuadOut.getInstance()));
					}
					if (timeOutBkg != null) {
						timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], timeOutBkg.getX(), (startX - (BACKGROUND_BORDER * CardSpriteManager.cardScale)) - 1, timeOutBkg.getY(),
								timeOutBkg.getY(), EaseQuadOut.getInstance()));
					}
					break;
				case 4:
					touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], touchArea.getX(), touchArea.getX(), touchArea.getY(), startY - (BACKGROUND_BORDER * CardSpriteManager.cardScale),
							EaseQuadOut.getInstance()));
					if (icon != null) {
						this.icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], icon.getX(), icon.getX(), icon.getY(), startY, EaseQuadOut.getInstance()));
					}

					if (timeOutBkg != null) {
						timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], timeOutBkg.getX(), startX, timeOutBkg.getY(),
								(startY - (BACKGROUND_BORDER * CardSpriteManager.cardScale)) - 1, EaseQuadOut.getInstance()));
					}
					break;
				default:
					break;
				}

				// Restores the highlight saved before expanding. This also shows or hides the turn
				// warning to match.
				highlightBackground(isHighlighted);
				setBtnExpandedCardsVisibility();

				if (expandCallBack != null) {
					expandCallBack.onCompress();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Adds every card that is not yet selected to the selection and tints it gold. Cards already
	 * selected are skipped, so the selection never holds a card twice.
	 */
	public void selectAll() {
		cards.startLoop();
		while (cards.next()) {
			if (selectedCards.indexOf(cards.card) < 0) {
				selectedCards.addBottom(cards.card);
				CardSpriteManager.get(cards.card).setColor(0.83f, 0.75f, 0.43f);
			}
		}
	}

	/**
	 * Places the expand button just beyond the card row on the side facing the screen centre, and
	 * turns it to the hand's rotation. For the top edge it is hidden.
	 */
	private void updateBtnExpandedCards() {
		if (btnExpandCards != null && touchArea != null) {
			switch (align) {
			case 4:
				btnExpandCards.setPosition(screenWidth - btnExpandCards.getWidthScaled(), startY - btnExpandCards.getHeightScaled() - (BACKGROUND_BORDER * CardSpriteManager.cardScale));
				break;
			case 1:
				btnExpandCards.setPosition(startX + btnExpandCards.getHeightScaled() + (BACKGROUND_BORDER * CardSpriteManager.cardScale), screenHeight - btnExpandCards.getWidthScaled());
				break;
			case 3:
				btnExpandCards.setPosition(startX - btnExpandCards.getHeightScaled() - (BACKGROUND_BORDER * CardSpriteManager.cardScale), btnExpandCards.getWidthScaled());				
				break;
			default:
				btnExpandCards.setVisible(false);
				break;
			}
			btnExpandCards.setRotation(rotation);
		}
	}

	/**
	 * The button is shown only while the hand is compressed and expanding is allowed.
	 */
	private void setBtnExpandedCardsVisibility() {
		if (btnExpandCards != null) {
			if (!isExpanded && expandEnabled) {
				btnExpandCards.setVisible(true);
			} else {
				btnExpandCards.setVisible(false);
			}
		}
	}

	/**
	 * deselectAll runs before the deck is emptied, so the selected sprites get their white tint
	 * back first.
	 */
	@Override
	public void reset() {
		deselectAll();
		cards.reset();
		highlightBackground(false);
		showIcon(false);
		this.showBackground(false, true);
	}

	/**
	 * Inserts the card where a full sort would put it. Example with an ascending order: hand [3,
	 * 7] plus 5 sorts the scratch copy to [3, 5, 7], so 5 goes in at index 1.
	 */
	@Override
	public void add(Card card) {
		if (card != null) {
			Deck cardsTemp = this.cards.clone();
			cardsTemp.addBottom(card);
			sort(cardsTemp);
			this.cards.addAt(card, cardsTemp.indexOf(card));
		}
	}

	/**
	 * Merges a whole deck in order. Scratch positions are visited in ascending order, so each
	 * index is already valid once the earlier cards are in. Example: hand [2, 8] plus [5, 9] sorts
	 * to [2, 5, 8, 9]; 5 goes in at 1, then 9 at 3.
	 */
	@Override
	public void add(Deck deck) {
		Deck cardsTemp = this.cards.clone();
		deck.startLoop();
		while (deck.next()) {
			if (deck.card != null) {
				cardsTemp.addBottom(deck.card);
			}
		}
		sort(cardsTemp);
		cardsTemp.startLoop();
		while (cardsTemp.next()) {
			if (deck.indexOf(cardsTemp.card) >= 0) {
				this.cards.addAt(cardsTemp.card, cardsTemp.indexOf(cardsTemp.card));
			}
		}
	}

	@Override
	public Card get(int index) {
		return this.cards.get(index);
	}

	@Override
	public Deck getCards() {
		return this.cards;
	}

	@Override
	public Deck getSelectedCards() {
		return this.selectedCards.clone();
	}

	@Override
	public int getNumCards() {
		return this.cards.numCards;
	}

	/**
	 * Clears the gold tint before the card leaves the selection and the hand.
	 */
	@Override
	public void remove(Card card) {
		if (selectedCards.indexOf(card) >= 0) {
			CardSpriteManager.get(card).setColor(1.0f, 1.0f, 1.0f);
			selectedCards.remove(card);
		}
		this.cards.remove(card);
	}

	@Override
	public void remove(Deck deck) {
		deck.startLoop();
		while (deck.next()) {
			if (selectedCards.indexOf(deck.card) >= 0) {
				CardSpriteManager.get(deck.card).setColor(1.0f, 1.0f, 1.0f);
				selectedCards.remove(deck.card);
			}
			this.cards.remove(deck.card);
		}
	}

	/**
	 * reset is what empties the hand, so the returned deck is taken before it runs.
	 */
	@Override
	public Deck removeAll() {
		Deck out = this.cards.clone();
		this.reset();
		return out;
	}

	/**
	 * The selection is snapshotted first, because remove changes selectedCards while the snapshot
	 * is walked.
	 */
	@Override
	public Deck removeSelectedCards() {
		Deck out = this.selectedCards.clone();
		this.remove(out);
		selectedCards.reset();
		return out;
	}

	@Override
	public void deselectAll() {
		this.selectedCards.startLoop();
		while (this.selectedCards.next()) {
			CardSpriteManager.get(this.selectedCards.card).setColor(1.0f, 1.0f, 1.0f);
		}
		this.selectedCards.reset();
	}

	/**
	 * Computes each card's target position and rotation (toX, toY, toRot) without moving anything;
	 * callers then run CardsAnimation. When expanded, cards are spread over numLines lines. When
	 * compressed, they form one row: evenly gapped if they fit, otherwise overlapped with the
	 * highlighted card fully uncovered.
	 */
	@Override
	public void update() {
		// The highlighted card's index, or -1 when there is none or it is no longer in the hand.
		int evidenceIndex = (evidenceCard != null) ? cards.indexOf(evidenceCard) : -1;

		if (isExpanded) {
			// Guards the divisions below when expand was never run.
			if (numLines <= 0) {
				numLines = 1;
			}

			float spacingFirstLineStart, spacingFirstLineMiddle, spacingNormalLineStart, spacingNormalLineMiddle;
			int i = 0;
			int cardsFirstLine;
			// Lines share n / numLines cards. Example with 20 cards on 3 lines: 6 each, remainder
			// 2. With cardsPerLine 8, the first line takes 8 (8, 6, 6). With cardsPerLine 7, each
			// other line takes 7 and the first takes the rest (6, 7, 7).
			int cardsNormalLine = this.cards.numCards / numLines;
			int remaingCards = this.cards.numCards % numLines;
			if (remaingCards != 0) {
				if (cardsNormalLine + remaingCards <= cardsPerLine) {
					cardsFirstLine = cardsNormalLine + remaingCards;
				} else {
					cardsFirstLine = this.cards.numCards - ((numLines - 1) * (cardsNormalLine + 1));
					cardsNormalLine++;
				}
			} else {
				cardsFirstLine = cardsNormalLine;
			}

			// A line that overflows cardsPerLine pins its end cards one border in from each end
			// and overlaps the rest. Otherwise cards are gapped evenly. Example: width 800,
			// cardWidth 100 and 6 cards give gaps of 200 / 7, about 28.6, and a step of about
			// 128.6.
			if (cardsFirstLine > cardsPerLine) {
				spacingFirstLineStart = BACKGROUND_BORDER * CardSpriteManager.cardScale;
				spacingFirstLineMiddle = (touchArea.getWidth() - (2 * (spacingFirstLineStart)) - cardWidth) / (cardsFirstLine - 1);
			} else {
				spacingFirstLineStart = (touchArea.getWidth() - (cardWidth * cardsFirstLine)) / (cardsFirstLine + 1);
				spacingFirstLineMiddle = spacingFirstLineStart + cardWidth;
			}

			if (cardsNormalLine > cardsPerLine) {
				spacingNormalLineStart = BACKGROUND_BORDER * CardSpriteManager.cardScale;
				spacingNormalLineMiddle = (touchArea.getWidth() - (2 * (spacingNormalLineStart)) - cardWidth) / (cardsNormalLine - 1);
			} else {
				spacingNormalLineStart = (touchArea.getWidth() - (cardWidth * cardsNormalLine)) / (cardsNormalLine + 1);
				spacingNormalLineMiddle = spacingNormalLineStart + cardWidth;
			}

			i = 0;
			this.cards.startLoop();

			// For align 4, line k sits at firstLineY - k * lineSpace, moving up the screen. For
			// align 1, dirY is 1, so line k sits at firstLineY + k * lineSpace, moving right.
			if (this.align == 4 || this.align == 1) {
				while (this.cards.next()) {
					if (i < cardsFirstLine) {
						this.cards.card.toX = dirX * (startX + (spacingFirstLineStart + (i % cardsFirstLine) * spacingFirstLineMiddle)) + (dirY * firstLineY);
						this.cards.card.toY = dirX * firstLineY + dirY * ((i % cardsFirstLine) * (spacingFirstLineMiddle) + (spacingFirstLineStart));
					} else {
						this.cards.card.toX = (dirX * (startX + (spacingNormalLineStart + ((i - cardsFirstLine) % cardsNormalLine) * spacingNormalLineMiddle))) + dirY
								* (firstLineY + (((i - cardsFirstLine) / cardsNormalLine + 1)) * lineSpace);
						this.cards.card.toY = dirX * (firstLineY - (((i - cardsFirstLine) / cardsNormalLine + 1)) * lineSpace) + (dirY * (((i - cardsFirstLine) % cardsNormalLine) * (spacingNormalLineMiddle) + (spacingNormalLineStart)));
					}
					this.cards.card.toRot = rotation;
					i++;
				}
			} else {
				// This branch lays lines at decreasing x from firstLineY, and places cards from
				// the bottom of the screen upward.
				while (this.cards.next()) {
					if (i < cardsFirstLine) {
						this.cards.card.toX = firstLineY;
						this.cards.card.toY = screenHeight - ((i % cardsFirstLine) * spacingFirstLineMiddle + spacingFirstLineStart);
					} else {
						this.cards.card.toX = firstLineY - (((i - cardsFirstLine) / cardsNormalLine + 1)) * lineSpace;
						this.cards.card.toY = screenHeight - (((i - cardsFirstLine) % cardsNormalLine) * spacingNormalLineMiddle + spacingNormalLineStart);
					}
					this.cards.card.toRot = rotation;
					i++;
				}
			}

		} else {
			// Too many cards to fit, so the row overlaps with both end cards one border in from
			// the ends.
			if (this.cards.numCards > this.cardsPerLine) {
				float spacingFirst = BACKGROUND_BORDER * CardSpriteManager.cardScale;
				float spacingMiddle = (width - (2 * (spacingFirst)) - cardWidth) / (this.cards.numCards - 1);

				if (evidenceIndex < 0) {
					int i = 0;
					this.cards.startLoop();
					while (this.cards.next()) {
						if (this.cards.card != null) {
							this.cards.card.toX = startX + dirX * ((i % this.cards.numCards) * spacingMiddle + spacingFirst);
							this.cards.card.toY = startY + dirY * ((i % this.cards.numCards) * spacingMiddle + spacingFirst);
							this.cards.card.toRot = rotation;
						}
						i++;
					}
				} else {
					// Cards after the highlighted one shift by the hidden part of a card, leaving
					// it fully visible. Example: width 800, border 5, cardWidth 100, 10 cards:
					// step (800 - 10 - 100) / 9, about 76.7, so the bias is about 23.3.
					float selectedBias = cardWidth - spacingMiddle;
					int i = 0;
					this.cards.startLoop();
					while (this.cards.next()) {
						if (i <= evidenceIndex) {
							this.cards.card.toX = startX + dirX * ((i % this.cards.numCards) * spacingMiddle + spacingFirst);
							this.cards.card.toY = startY + dirY * ((i % this.cards.numCards) * spacingMiddle + spacingFirst);
						} else {
							this.cards.card.toX = startX + dirX * ((i % this.cards.numCards) * spacingMiddle + spacingFirst + selectedBias);
							this.cards.card.toY = startY + dirY * ((i % this.cards.numCards) * spacingMiddle + spacingFirst + selectedBias);
						}
						this.cards.card.toRot = rotation;
						i++;
					}
				}
			} else {
				// Equal gaps before, between and after the cards. Example: width 800 with 5 cards
				// of 100 leaves 300 / 6 = 50 per gap, so card i starts at 50 + 150 * i.
				float spacingLine = (width - (cardWidth * this.cards.numCards)) / (this.cards.numCards + 1);

				int i = 0;
				this.cards.startLoop();
				while (this.cards.next()) {
					this.cards.card.toX = startX + dirX * (((i % this.cards.numCards + 1) * spacingLine + (i % this.cards.numCards) * cardWidth));
					this.cards.card.toY = startY + dirY * (((i % this.cards.numCards + 1) * spacingLine + (i % this.cards.numCards) * cardWidth));
					this.cards.card.toRot = rotation;
					i++;
				}

			}
		}
	}

	/**
	 * Stores a known sort code, or 0 for any other value, and re-sorts at once. Card positions
	 * change only after the next update.
	 */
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
			this.sortType = mSortType;
			break;
		default:
			this.sortType = 0;
			break;
		}
		this.sort();
	}

	@Override
	public void sort() {
		switch (this.sortType) {
		case 1:
			this.cards.sortByRank(true);
			break;
		case 2:
			this.cards.sortByRank(false);
			break;
		case 3:
			this.cards.sortByPoints(true);
			break;
		case 4:
			this.cards.sortByPoints(false);
			break;
		case 5:
			this.cards.sortByValue(true);
			break;
		case 6:
			this.cards.sortByValue(false);
			break;
		case 7:
			this.cards.sortByPointsSuit(true);
			break;
		case 8:
			this.cards.sortByPointsSuit(false);
			break;
		case 9:
			this.cards.sortByValueSuit(true);
			break;
		case 10:
			this.cards.sortByValueSuit(false);
			break;
		}
	}

	/**
	 * Recomputes the hand's origin, direction, rotation, width and first-line position for an
	 * edge. It then moves the background, icon, turn warning and timeout bar there and re-runs
	 * expand in snap mode if the hand is open. The constructor, showIcon and the margin setters
	 * all rely on it.
	 */
	@Override
	public void setAlign(int mAlign) {
		this.align = mAlign;
		// Only the bottom edge uses a margin. Switching to another edge clears it.
		marginBottom = 0;
		switch (mAlign) {
		case 4:
			startX = 0;
			startY = screenHeight - ((height * marginBottonScaleFactor) + (BACKGROUND_BORDER * CardSpriteManager.cardScale));
			rotation = 0;
			width = screenWidth;
			dirX = 1;
			dirY = 0;
			// Example: width 800 and cardWidth 100 give 8 cards per line before overlapping
			// begins.
			cardsPerLine = (int) (width / cardWidth);
			if (marginBottonAllowed) {
				marginBottom = marginBottonFactor * cardHeight;
			}
			// Example: screenHeight 480, cardHeight 100, scale 1, no margin: 480 - 170 - 5 = 305.
			firstLineY = (screenHeight - (cardHeight * 1.7f) - (BACKGROUND_BORDER * CardSpriteManager.cardScale)) - marginBottom;
			if (touchArea != null) {
				if (icon != null) {
					this.icon.clearEntityModifiers();
					this.icon.setPosition(screenWidth - this.icon.getWidthScaled(), startY);
				}
				touchArea.setWidth(width);
				touchArea.setRotation(rotation);
				// Already expanded, so expand takes its snap branch and re-fits the open view to
				// the new geometry without animating.
				if (isExpanded) {
					expand();
				} else {
					keyDown.setVisible(false);
					keyNone.setVisible(false);
					touchArea.clearEntityModifiers();
					touchArea.setPosition(startX, startY - (BACKGROUND_BORDER * CardSpriteManager.cardScale));
				}
			}
			turnWarning.setPosition(startX, startY + (cardHeight * 0.75f));
			if (turnWarningText != null) {
				turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0f);
			}
			if (timeOutBkg != null) {
				timeOutBkg.setWidth(width + (BACKGROUND_BORDER * CardSpriteManager.cardScale));
				if (!isExpanded) {
					timeOutBkg.clearEntityModifiers();
					// The bar sits one pixel outside the background's edge.
					timeOutBkg.setPosition(startX, (startY - (BACKGROUND_BORDER * CardSpriteManager.cardScale)) - 1);
				}
			}
			break;
		case 3:
			startX = screenWidth - height - (BACKGROUND_BORDER * CardSpriteManager.cardScale);
			startY = screenHeight;
			rotation = -90;
			width = screenHeight;
			dirX = 0;
			dirY = -1;
			cardsPerLine = (int) (width / cardWidth);
			firstLineY = (screenWidth - (cardHeight * 1.7f) - (BACKGROUND_BORDER * CardSpriteManager.cardScale));
			if (touchArea != null) {
				if (icon != null) {
					this.icon.clearEntityModifiers();
					this.icon.setPosition(startX, this.icon.getWidthScaled());
				}
				touchArea.setWidth(width);
				touchArea.setRotation(rotation);
				if (isExpanded) {
					expand();
				} else {
					keyDown.setVisible(false);
					keyNone.setVisible(false);
					touchArea.clearEntityModifiers();
					touchArea.setPosition(startX, startY);
				}
			}
			if (timeOutBkg != null) {
				timeOutBkg.setWidth(width + (BACKGROUND_BORDER * CardSpriteManager.cardScale));
				if (!isExpanded) {
					timeOutBkg.clearEntityModifiers();
					timeOutBkg.setPosition(startX - (BACKGROUND_BORDER * CardSpriteManager.cardScale) - 1, startY);
				}
			}
			break;
		case 1:
			startX = height + (BACKGROUND_BORDER * CardSpriteManager.cardScale);
			startY = 0;
			rotation = 90;
			width = screenHeight;
			dirX = 0;
			dirY = 1;
			cardsPerLine = (int) (width / cardWidth);
			firstLineY = cardHeight * 1.7f + (BACKGROUND_BORDER * CardSpriteManager.cardScale);
			if (touchArea != null) {
				if (icon != null) {
					this.icon.clearEntityModifiers();
					this.icon.setPosition(startX, screenHeight - this.icon.getWidthScaled());
				}
				touchArea.setWidth(width + (BACKGROUND_BORDER * CardSpriteManager.cardScale));
				touchArea.setRotation(rotation);
				if (isExpanded) {
					expand();
				} else {
					keyDown.setVisible(false);
					keyNone.setVisible(false);
					touchArea.clearEntityModifiers();
					touchArea.setPosition(startX + (BACKGROUND_BORDER * CardSpriteManager.cardScale), startY);
				}
			}
			turnWarning.setPosition(startX - (cardHeight * 0.75f), startY);
			if (turnWarningText != null) {
				turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0f);
			}
			if (timeOutBkg != null) {
				timeOutBkg.setWidth(width + (BACKGROUND_BORDER * CardSpriteManager.cardScale));
				if (!isExpanded) {
					timeOutBkg.clearEntityModifiers();
					timeOutBkg.setPosition(startX + (BACKGROUND_BORDER * CardSpriteManager.cardScale) + 1, startY);
				}
			}
			break;
		default:
			startX = screenWidth;
			startY = height + (BACKGROUND_BORDER * CardSpriteManager.cardScale);
			rotation = 180;
			width = screenWidth;
			dirX = -1;
			dirY = 0;
			cardsPerLine = (int) (width / cardWidth);
			firstLineY = cardHeight * 0.5f + (BACKGROUND_BORDER * CardSpriteManager.cardScale);
			if (touchArea != null) {
				if (icon != null) {
					this.icon.clearEntityModifiers();
					this.icon.setPosition(this.icon.getWidthScaled(), startY);
				}
				touchArea.setWidth(width);
				touchArea.setRotation(rotation);
				if (isExpanded) {
					expand();
				} else {
					keyDown.setVisible(false);
					keyNone.setVisible(false);
					touchArea.clearEntityModifiers();
					touchArea.setPosition(startX, startY);
				}
			}
			break;
		}

		// Every attached sprite takes the edge's rotation, so it reads the right way up from that
		// side.
		keyDown.setRotation(rotation);
		keyNone.setRotation(rotation);
		if (icon != null) {
			icon.setRotation(rotation);
		}
		turnWarning.setRotation(rotation);
		if (timeOutBkg != null) {
			timeOutBkg.setRotation(rotation);
		}

		// Repositions the expand button for the edge, then reapplies its visibility.
		updateBtnExpandedCards();
		setBtnExpandedCardsVisibility();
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

	/**
	 * Rebuilds the hand from a comma-separated list of card codes, taking each matching card out
	 * of mDeck. add keeps the hand in sortType order. The method always reports true.
	 */
	@Override
	public boolean load(String cardString, Deck mDeck) {
		reset();

		String[] cardsCode = cardString.split("\\,");

		for (int i = 0; i < cardsCode.length; i++) {
			// Codes two characters long or shorter are skipped.
			if (cardsCode[i].length() > 2) {
				int rank = SaveGameManager.decodeRank(cardsCode[i]);
				int suit = SaveGameManager.decodeSuit(rank, cardsCode[i]);

				// Codes with no matching card in the deck are skipped
				boolean found = false;
				mDeck.startLoop();
				// Only the first matching card is taken. It is removed from mDeck, so a repeated
				// code cannot claim the same card twice.
				while (!found && mDeck.next()) {
					if (mDeck.card.rank == rank && mDeck.card.suit == suit) {
						found = true;
						this.add(mDeck.card);
						mDeck.remove(mDeck.card);
					}
				}
			}
		}

		return true;
	}

	/**
	 * An empty hand follows showWithoutCards when showing. Hiding always hides.
	 */
	@Override
	public void showBackground(boolean doShow, boolean showWithoutCards) {
		if (doShow && cards.numCards == 0) {
			touchArea.setVisible(showWithoutCards);
		} else {
			touchArea.setVisible(doShow);
		}
	}

	@Override
	public void showBackground(boolean doShow) {
		this.touchArea.setVisible(doShow);
	}

	/**
	 * With saveFlag false the colour changes but isHighlighted keeps its value, which compress
	 * later restores. The turn warning is not touched.
	 */
	public void highlightBackground(boolean doHighlight, boolean saveFlag) {
		if (doHighlight) {
			touchArea.setColor(0.83f, 0.75f, 0.43f, 0.5f);
		} else {
			touchArea.setColor(0, 0f, 0f, 0.5f);
		}

		if (saveFlag) {
			isHighlighted = doHighlight;
		}
	}

	/**
	 * Saves the state, recolours the half-transparent background gold or black, and shows the turn
	 * warning only while highlighted.
	 */
	@Override
	public void highlightBackground(boolean doHighlight) {
		isHighlighted = doHighlight;

		if (doHighlight) {
			touchArea.setColor(0.83f, 0.75f, 0.43f, 0.5f);
		} else {
			touchArea.setColor(0, 0f, 0f, 0.5f);
		}

		this.showTurnWarning(doHighlight);

	}

	/**
	 * setAlign runs afterwards to put the icon in its slot for the current edge.
	 */
	@Override
	public void showIcon(boolean doShow) {
		if (icon != null) {
			this.icon.setVisible(doShow);
			setAlign(align);
		}
	}

	@Override
	public Sprite getIcon() {
		return icon;
	}

	/**
	 * Pivots at the top-left so rotation matches the other hand sprites. The icon stays hidden
	 * until showIcon.
	 */
	@Override
	public void setIcon(Sprite mIcon) {
		this.icon = mIcon;

		this.icon.setScaleCenter(0f, 0f);
		this.icon.setRotationCenter(0f, 0f);
		this.icon.setRotation(rotation);
		this.icon.setVisible(false);
		CardSpriteManager.addEntity(this.icon);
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

	/**
	 * Clears the filter and retints every card by its selection state alone.
	 */
	@Override
	public void allowAll() {
		allowedCards = null;
		updateAllowedCards();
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

	/**
	 * Allowed cards build up across calls through join. Only allowAll clears them.
	 */
	@Override
	public void allowCards(Deck allowedCards) {
		if (this.allowedCards == null) {
			this.allowedCards = new Deck();
		}
		this.allowedCards.join(allowedCards);
		updateAllowedCards();
	}

	@Override
	public void setXOffset(float xScreenOffset) {
	}

	@Override
	public void setYOffset(float yScreenOffset) {
	}

	/**
	 * The warning is raised to the top before being shown, so it draws over the cards.
	 */
	@Override
	public void showTurnWarning(boolean doShow) {
		CardSpriteManager.setTop(turnWarning);
		turnWarning.setVisible(doShow);
	}

	@Override
	public IEntity getTurnWarning() {
		return turnWarning;
	}
	
	/**
	 * Centres the text along the hand's width inside the warning entity, which carries the
	 * position and rotation.
	 */
	public void setTurnWarningText(Text pText) {
		this.turnWarningText = pText;
		turnWarningText.setScaleCenter(0f, 0f);
		turnWarningText.setRotationCenter(0f, 0f);
		turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0f);
		turnWarning.attachChild(turnWarningText);
	}

	/**
	 * Creates the countdown bar and its timer on the first call; later calls return the same
	 * timer. The bar starts one pixel wide and its width is set by setAlign. Scaling X between 1
	 * and 0 shows the remaining fraction.
	 */
	@Override
	public TimerHandler setupTimeOut() {
		if (timeOutBkg == null) {
			timeOutBkg = new Rectangle(0f, 0f, 1f, 5 * CardSpriteManager.cardScale);
			timeOutBkg.setColor(1.000f, 0.847f, 0.000f, 1f);
			timeOutBkg.setRotationCenter(0f, 0f);
			timeOutBkg.setScaleCenter(0f, 0f);
			timeOutBkg.setVisible(false);

			timeOutSeconds = 0;

			CardSpriteManager.addEntity(timeOutBkg);

			// Fires every 0.1 seconds while a countdown runs. Each tick resets the timer to
			// schedule the next one.
			timeOutTimer = new TimerHandler(0.1f, new ITimerCallback() {

				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					if (timeOutSeconds > 0) {
						// Elapsed time is a long divided by 1000, so it drops whole seconds.
						// Example: 20 seconds maximum with 7.8 seconds elapsed gives 13, a scale
						// of 0.65.
						timeOutSeconds = (timeOutMaxSeconds - ((System.currentTimeMillis() - timeOutCurrentTime) / 1000));
						if (timeOutSeconds < 0) {
							timeOutSeconds = 0;
						}
						timeOutScale = timeOutSeconds / timeOutMaxSeconds;
						if (!timeOutFixedColor) {
							// Unless the colour is fixed, the bar turns to colour 2 below half the
							// time and to colour 3 below a quarter.
							if (timeOutScale < 0.25f) {
								setTimeOutColor(3);
							} else if (timeOutScale < 0.50f) {
								setTimeOutColor(2);
							}
						}
						timeOutBkg.setScaleX(timeOutScale);
						timeOutTimer.reset();
					} else {
						// Once the time reaches zero the bar hides and the timer is not reset, so
						// ticking stops.
						timeOutBkg.setVisible(false);
					}
				}
			});

		}
		return timeOutTimer;
	}

	/**
	 * Starts a countdown that begins with colour 1 and changes colour as time runs down.
	 * setupTimeOut must have run first, because the bar and timer it creates are used here.
	 */
	@Override
	public void resetTimeOut(float pSeconds) {
		CardSpriteManager.setTop(timeOutBkg);
		timeOutMaxSeconds = pSeconds;
		timeOutSeconds = pSeconds;
		timeOutFixedColor = false;
		setTimeOutColor(1);
		timeOutCurrentTime = System.currentTimeMillis();
		if (timeOutBkg != null) {
			timeOutBkg.setVisible(true);
			timeOutTimer.setTimerCallbackTriggered(true);
			this.timeOutTimer.reset();
		}
	}

	/**
	 * Same as resetTimeOut(float), but the colour stays fixed at pColor and the bar is set back to
	 * full length at once.
	 */
	@Override
	public void resetTimeOut(float pSeconds, int pColor) {
		CardSpriteManager.setTop(timeOutBkg);
		timeOutMaxSeconds = pSeconds;
		timeOutSeconds = pSeconds;
		timeOutBkg.setScaleX(1f);
		timeOutFixedColor = true;
		setTimeOutColor(pColor);
		timeOutCurrentTime = System.currentTimeMillis();
		if (timeOutBkg != null) {
			timeOutBkg.setVisible(true);
			timeOutTimer.setTimerCallbackTriggered(true);
			this.timeOutTimer.reset();
		}
	}

	/**
	 * Codes 1 to 4 select green, yellow, red and blue. Any other code leaves the colour unchanged.
	 */
	public void setTimeOutColor(int pColor) {
		switch (pColor) {
		case 1:
			timeOutBkg.setColor(0.6078f, 0.8784f, 0.0823f);
			break;
		case 2:
			timeOutBkg.setColor(1.000f, 0.847f, 0.000f);
			break;
		case 3:
			timeOutBkg.setColor(0.9922f, 0.000f, 0.000f);
			break;
		case 4:
			timeOutBkg.setColor(0.0745f, 0.6157f, 0.9019f);
			break;
		}
	}

	@Override
	public IEntity getTimeOut() {
		return this.timeOutBkg;
	}

	/**
	 * With timeOutSeconds at zero, any further tick takes the hide branch and does not reschedule
	 * itself.
	 */
	@Override
	public void cancelTimeOut() {
		timeOutBkg.setVisible(false);
		timeOutSeconds = 0;
		timeOutTimer.setTimerCallbackTriggered(false);
	}

	public IHandExpandCallBack getExpandCallBack() {
		return expandCallBack;
	}

	public void setExpandCallBack(IHandExpandCallBack expandCallBack) {
		this.expandCallBack = expandCallBack;
	}

	/**
	 * Returns null while compressed. When expanded, it returns keyDown then keyNone.
	 */
	@Override
	public ArrayList<IEntity> getExpandedButtons() {
		ArrayList<IEntity> expandedButtons = null;
		if (isExpanded) {
			expandedButtons = new ArrayList<IEntity>();
			expandedButtons.add(keyDown);
			expandedButtons.add(keyNone);
		}

		return expandedButtons;
	}

	public boolean isSelectedEnable() {
		return selectedEnable;
	}

	public void setSelectedEnable(boolean selectedEnable) {
		this.selectedEnable = selectedEnable;
	}
	
	public boolean isExpandEnabled() {
		return expandEnabled;
	}

	/**
	 * Updates the expand button at once, so turning expansion off hides it.
	 */
	public void setExpandEnabled(boolean expandEnabled) {
		this.expandEnabled = expandEnabled;
		setBtnExpandedCardsVisibility();
	}

	/**
	 * Retints every card. Allowed cards are gold if selected and white otherwise, disallowed ones
	 * are grey. With no filter, only the selection sets the tint.
	 */
	private void updateAllowedCards() {
		cards.startLoop();
		while (cards.next()) {
			if (allowedCards != null) {
				if (allowedCards.hasCard(cards.card) && selectedCards.indexOf(cards.card) >= 0) {
					CardSpriteManager.get(cards.card).setColor(0.83f, 0.75f, 0.43f);
				} else if (allowedCards.hasCard(cards.card)) {
					CardSpriteManager.get(cards.card).setColor(1.0f, 1.0f, 1.0f);
				} else {
					CardSpriteManager.get(cards.card).setColor(0.5f, 0.5f, 0.5f);
				}
			} else if (selectedCards.indexOf(cards.card) >= 0) {
				CardSpriteManager.get(cards.card).setColor(0.83f, 0.75f, 0.43f);
			} else {
				CardSpriteManager.get(cards.card).setColor(1.0f, 1.0f, 1.0f);
			}
		}
	}

	public Sprite getBtnExpandCards() {
		return btnExpandCards;
	}

	public void setBtnExpandCards(Sprite btnExpandCards) {
		this.btnExpandCards = btnExpandCards;
	}

	public boolean isMarginBottonAllowed() {
		return marginBottonAllowed;
	}

	/**
	 * Turning the margin on sets the start-row scale factor to 1.4 and setAlign recomputes the
	 * layout. Example for the bottom edge: height 100, border 5, so startY = screenHeight - 145,
	 * and marginBottom = 0.6 * cardHeight.
	 */
	public void setMarginBottonAllowed(boolean marginBottonAllowed) {
		this.marginBottonAllowed = marginBottonAllowed;
		if(marginBottonAllowed) marginBottonScaleFactor = 1.4f; else marginBottonScaleFactor = 1.0f;
		setAlign(align);
	}
	
	/**
	 * setAlign uses the factor at once to move the bottom-edge row. Below 1 it also shifts where
	 * expand starts.
	 */
	public void setMarginBottonScaleFactor(float marginBottonScaleFactor) {
		this.marginBottonScaleFactor = marginBottonScaleFactor;
		setAlign(align);
	}
	
	/**
	 * Also turns the margin on. For the bottom edge, marginBottom becomes this factor times
	 * cardHeight.
	 */
	public void setMarginBottonFactor(float marginBottonFactor) {
		this.marginBottonAllowed = true;
		this.marginBottonFactor = marginBottonFactor;
		setAlign(align);
	}
}
