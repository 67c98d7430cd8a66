/*
 * Lays out one meld's cards on screen and handles touch selection for it. The class holds a Meld
 * and computes, from a start point, a rotation, a direction and a layout type (expanded,
 * compressed or piled), a target toX, toY and toRot for each card; it writes these targets rather
 * than moving sprites. After cards are added, or the type, direction, scale or start point change,
 * update() must be called to recompute card targets, the meld's width and height, the highlight
 * bar's placement and colour, and the touch rectangle with its outline frame. The touch handler
 * tints the cards while pressed and reports a completed tap through IMeldSelectCallBack. A
 * blinking mode fades the empty touch area in and out on a timer.
 */
package com.galrelio.library.cards.melds;

import android.opengl.GLES20;
import android.util.Log;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.highlight.MeldHighlight;
import com.galrelio.library.cards.melds.highlight.MeldHighlightManager;
import com.galrelio.library.cards.savegame.SaveGameManager;

import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.primitive.Line;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.input.touch.TouchEvent;

public class MeldSprite {
	
	/**
	 * Layout types and directions. TYPE_DO_NOT_CHANGE matches no case in setType, setDirection or
	 * update, so it serves as the "no forced type" value of changeTypeWhenHightlight.
	 */
	public static final int TYPE_EXPANDED = 1, TYPE_COMPRESSED = 2, TYPE_PILED = 3, TYPE_DO_NOT_CHANGE = 4;
	public static final int  DIR_HORIZONTAL = 1, DIR_VERTICAL = 2;
	
	/**
	 * Spacing fractions of the card width, turned into pixel gaps in the constructors and
	 * setScale. Example: card width 100 gives gaps of 22 expanded, 5.6 compressed and 4 piled
	 * horizontally; the vertical gaps also scale by width, not height.
	 */
	public static final float SPACING_EXPANDED_HOR = .22f, SPACING_EXPANDED_VER = .3f;
	public static final float SPACING_COMPRESSED_HOR = .056f, SPACING_COMPRESSED_VER = .056f;
	public static final float SPACING_PILED_HOR = .04f, SPACING_PILED_VER = .02f;
	/**
	 * The highlight fractions scale by card height: with height 150 the bar is 42 tall and the
	 * margin is 0.
	 */
	public static final float SPACING_HIGHLIGHT_MARGIN = 0f, SPACING_HIGHLIGHT_HEIGHT = .28f;
	/**
	 * Colour choices, turned into RGBA values by changeHighlightColor; any other value falls back
	 * to a light grey.
	 */
	public static final int HIGHLIGHT_COLOR_RED = 1, HIGHLIGHT_COLOR_DARK_RED = 2, HIGHLIGHT_COLOR_GREEN = 3,
			HIGHLIGHT_COLOR_GREY = 4, HIGHLIGHT_COLOR_BLUE = 5, HIGHLIGHT_COLOR_YELLOW = 6;
	
	public Meld meld;
	// add to it cards whose rank should be rotated.
	// Such cards are rotated by 90 degrees.
	public Deck rotatedCards;
	
	/**
	 * Initial values only; every constructor and setScale overwrite these with card-width-based
	 * gaps.
	 */
	public float spacingExpandedHor = SPACING_EXPANDED_HOR;
	public float spacingCompressedHor = SPACING_COMPRESSED_HOR;
	public float spacingPiledHor = SPACING_PILED_HOR;
	public float spacingExpandedVer = .2f;
	public float spacingCompressedVer = SPACING_COMPRESSED_VER;
	public float spacingPiledVer = SPACING_PILED_VER;
	
	/**
	 * Active gaps used by update for the expanded and piled layouts. expand, compress, pile and
	 * setDirection always zero the gap of the axis not in use, so cards advance along one axis
	 * only.
	 */
	public float spaceHor = 0f;
	public float spaceVer = 0f;
	
	public int direction = DIR_HORIZONTAL;
	public int type = TYPE_EXPANDED;
	
	/**
	 * Created only by the constructors that take a callback; the other two leave it null, which is
	 * why the touch-area methods check for null.
	 */
	public Rectangle touchArea = null;
	public boolean isFixedTouchArea = false;
	/**
	 * Lower bounds applied by updateTouchArea when the area is not fixed, so an empty meld still
	 * has a 1×1 target by default.
	 */
	public float touchAreaMinWidth = 1f, touchAreaMinHeight = 1f;
	/**
	 * Outline of the touch area, drawn by four lines, scaled to 98% and shifted by 1% of the size
	 * so it sits just inside the rectangle.
	 */
	public IEntity frame;
	public Line line1, line2, line3, line4;
	
	// current card size, after scaling
	public float cardWidth = 1f, cardHeight = 1f;
	// this is used in case there is a scaling applied to the group
	public float originalCardWidth = 1f, originalCardHeight = 1f;
	
	/**
	 * Extent of the laid-out meld along its own unrotated axes, recomputed by update and used by
	 * contains, the highlight width and the touch area size.
	 */
	public float width = 1f, height = 1f;
	/**
	 * Zero means no limit; otherwise update squeezes the expanded or piled spacing so the meld
	 * fits.
	 */
	public float maxWidth = 0f, maxHeight = 0f;
	
	public boolean isExpandedOnSelect = false;
	
	public IMeldSelectCallBack meldSelectedCallBack = null;
	public boolean isSelected = false;
	/**
	 * Set when a press starts on this area, so later moves can toggle the selection as the finger
	 * leaves and re-enters.
	 */
	public boolean isTouchedDown = false;
	
	/**
	 * Starts false. Only the handler built in the constructor without a Meld parameter reads it;
	 * the handler of the constructor taking a Meld and a callback does not.
	 */
	private boolean touchEnabled;
	
	/**
	 * Current scale applied to card sprites; card sizes and gaps are the original values times
	 * this.
	 */
	public float scale = 1f;
	
	// store cos and sin of rotation
	public float rotCos = 1f, rotSin = 1f;
	
	// if -1 no highlight, if 0 always highlight, otherwise highlight if
	// number of cards in the group is high enough
	public int minNumCardsHighlight = -1;
	/**
	 * Non-null only while a highlight bar is shown; taken from and returned to
	 * MeldHighlightManager.
	 */
	public MeldHighlight highlight = null;
	public float highlightHeight = .25f;
	public float highlightMargin = .03f;
	/**
	 * When set to a real type, showing the highlight switches the layout to it, and setType keeps
	 * forcing it while the highlight exists.
	 */
	public int changeTypeWhenHightlight = TYPE_DO_NOT_CHANGE;
	
	/**
	 * Suits searched by showHighlight for a non-wild card to move to the top of a clean or a dirty
	 * meld.
	 */
	public int[] highlightCleanTopCardSuit = {Card.DIAMOND, Card.HEART};
	public int[] highlightDirtyTopCardSuit = {Card.SPADE, Card.CLUB};
	public int highlightColorClean = HIGHLIGHT_COLOR_GREEN;
	public int highlightColorDirty = HIGHLIGHT_COLOR_GREY;
	public int highlightColor500 = HIGHLIGHT_COLOR_BLUE;
	public int highlightColor1000 = HIGHLIGHT_COLOR_YELLOW;
	public int highlightColorHalfClean = HIGHLIGHT_COLOR_GREY;

	// starting point
	public float startX = 0f, startY = 0f;
	// rotation in degrees
	public float rotation = 0f;
	
	// position where the group is supposed to go
	public float targetX = 0f, targetY = 0f;
	
	/**
	 * Highlight bar placement, recomputed by update from the start point, rotation and meld
	 * height.
	 */
	public float highLightX = 0f, highLightY = 0f;
	public float highLightRot = 0f;
	public float highLightScaleX = 1f;
	
	/**
	 * Blinking state: isBlinkingBkg turns the fading on, blinkingOn records whether the next fade
	 * goes in or out.
	 */
	public boolean isBlinkingBkg = false;
	public TimerHandler blinkingTimer;
	private boolean blinkingOn = true;
	
	/**
	 * Builds a meld sprite without touch handling: no touch rectangle and no frame are created.
	 */
	public MeldSprite (float mCardWidth, float mCardHeight, float toX, float toY, float toRot) {
		meld = new Meld();
		
		originalCardWidth = mCardWidth;
		originalCardHeight = mCardHeight;
		
		cardWidth = originalCardWidth;
		cardHeight = originalCardHeight;
		
		startX = toX;
		startY = toY;
		rotation = toRot;
		
		// Degrees to radians by multiplying by pi/180; rotation 90 gives cos about 0 and sin 1.
		rotCos = (float)Math.cos(rotation * 0.017453292f);
		rotSin = (float)Math.sin(rotation * 0.017453292f);
		
		// Example: card width 100 gives spacingExpandedHor 22 and spacingExpandedVer 30; spaceHor
		// starts at the expanded gap, matching the default horizontal, expanded setup.
		spacingExpandedHor = SPACING_EXPANDED_HOR * cardWidth;
		spacingExpandedVer = SPACING_EXPANDED_VER * cardWidth;
		spacingCompressedHor = SPACING_COMPRESSED_HOR * cardWidth;
		spacingCompressedVer = SPACING_COMPRESSED_VER * cardWidth;
		spacingPiledHor = SPACING_PILED_HOR * cardWidth;
		spacingPiledVer = SPACING_PILED_VER * cardWidth;
		spaceHor = spacingExpandedHor;
		
		// Places the bar at the bottom of the first card: height 150 gives a 42-tall bar at startY
		// + 108.
		highlightHeight = SPACING_HIGHLIGHT_HEIGHT * cardHeight;
		highlightMargin = SPACING_HIGHLIGHT_MARGIN * cardHeight;
		highLightX = startX + highlightMargin;
		highLightY = startY + cardHeight - highlightHeight - highlightMargin;
		highLightRot = 0f;
		highLightScaleX = 1f;
		
		rotatedCards = new Deck();
	}
	
	/**
	 * Same setup as the plain constructor, plus a touch rectangle whose handler reports taps to
	 * callBack, and an outline frame.
	 */
	public MeldSprite (float mCardWidth, float mCardHeight, float toX, float toY, float toRot, IMeldSelectCallBack callBack) {
		meld = new Meld();
		
		originalCardWidth = mCardWidth;
		originalCardHeight = mCardHeight;
		
		cardWidth = originalCardWidth;
		cardHeight = originalCardHeight;
		
		startX = toX;
		startY = toY;
		rotation = toRot;
		
		rotCos = (float)Math.cos(rotation * 0.017453292f);
		rotSin = (float)Math.sin(rotation * 0.017453292f);
		
		spacingExpandedHor = SPACING_EXPANDED_HOR * cardWidth;
		spacingExpandedVer = SPACING_EXPANDED_VER * cardWidth;
		spacingCompressedHor = SPACING_COMPRESSED_HOR * cardWidth;
		spacingCompressedVer = SPACING_COMPRESSED_VER * cardWidth;
		spacingPiledHor = SPACING_PILED_HOR * cardWidth;
		spacingPiledVer = SPACING_PILED_VER * cardWidth;
		spaceHor = spacingExpandedHor;
		
		highlightHeight = SPACING_HIGHLIGHT_HEIGHT * cardHeight;
		highlightMargin = SPACING_HIGHLIGHT_MARGIN * cardHeight;
		highLightX = startX + highlightMargin;
		highLightY = startY + cardHeight - highlightHeight - highlightMargin;
		highLightRot = 0f;
		highLightScaleX = 1f;
		
		meldSelectedCallBack = callBack;
		
		rotatedCards = new Deck();
		
		// Starts at the minimum size of 1×1; update and the touch-area setters resize it later.
		touchArea = new Rectangle(startX, startY, touchAreaMinWidth, touchAreaMinHeight) {
			@Override
			public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				// While touch is disabled, any event only clears an existing selection without
				// calling back, and the event is still consumed.
				if (touchEnabled) {
					switch (pSceneTouchEvent.getAction()) {
						// A press tints the cards (or shows the area of an empty meld) and starts
						// tracking the gesture.
						case (TouchEvent.ACTION_DOWN):
							onSelected();
							isSelected = true;
							isTouchedDown = true;
							break;
						// The callback fires only if the finger is still inside when lifted;
						// dragging out first cleared isSelected, so the tap is dropped.
						// meldSelectedCallBack must be non-null here.
						case (TouchEvent.ACTION_UP):
							if (isSelected) {
								onUnselected();
								isSelected = false;
								meldSelectedCallBack.onSelect(MeldSprite.this);
							}
							isTouchedDown = false;
							break;
						case (TouchEvent.ACTION_CANCEL):
							onUnselected();
							isSelected = false;
							isTouchedDown = false;
							break;
						// Moves toggle the tint as the finger leaves or re-enters the rectangle.
						// Moves from a gesture not started here return false so other areas can
						// take them; handled moves fall through to the default break.
						case (TouchEvent.ACTION_MOVE):
							if (isTouchedDown) {
								if (touchArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
									if (!isSelected) {
										onSelected();
										isSelected = true;
									}
								} else {
									if (isSelected) {
										onUnselected();
										isSelected = false;
									}
								}
							} else {
								return false;
							}
						default:
							break;
					}
				} else {
					if (isSelected) {
						onUnselected();
						isSelected = false;
						isTouchedDown = false;
					}
				}
				// True consumes the event.
				return true;
			}
			
		};
		// Rotating around the top-left corner matches the card layout, which also rotates around
		// startX, startY.
		touchArea.setRotationCenter(0, 0);
		// Hidden by default; onSelected shows it for an empty meld and blinking mode shows it
		// permanently.
		touchArea.setVisible(false);
		touchArea.setColor(.83f, .75f, .43f, .5f);
		
		// The offset is half of 2% of the card size: card width 100 shifts x by 1. The lines are
		// built from the current 1×1 rectangle; setFixedTouchArea redraws them at a new size.
		frame = new Entity(startX, startY);
		frame.setScale(1 - .02f);
		frame.setPosition(startX + 0.5f * .02f * cardWidth, startY + 0.5f * .02f * cardHeight);
		line1 = new Line(0, 0, touchArea.getWidth(), 0, 1);
		line2 = new Line(touchArea.getWidth(), 0, touchArea.getWidth(), touchArea.getHeight(), 1);
		line3 = new Line(0, 0, 0, touchArea.getHeight(), 1);
		line4 = new Line(0, touchArea.getHeight(), touchArea.getWidth(), touchArea.getHeight(), 1);
		frame.attachChild(line1);
		frame.attachChild(line2);
		frame.attachChild(line3);
		frame.attachChild(line4);
		frame.setColor(.8f, .8f, .8f, .5f);
	}
	
	/**
	 * Wraps an existing Meld instead of creating an empty one; no touch rectangle or frame is
	 * built.
	 */
	public MeldSprite (Meld mMeld, float mCardWidth, float mCardHeight, float toX, float toY, float toRot) {
		meld = mMeld;
		
		originalCardWidth = mCardWidth;
		originalCardHeight = mCardHeight;
		
		cardWidth = originalCardWidth;
		cardHeight = originalCardHeight;
		
		startX = toX;
		startY = toY;
		rotation = toRot;
		
		rotCos = (float)Math.cos(rotation * 0.017453292f);
		rotSin = (float)Math.sin(rotation * 0.017453292f);
		
		spacingExpandedHor = SPACING_EXPANDED_HOR * cardWidth;
		spacingExpandedVer = SPACING_EXPANDED_VER * cardWidth;
		spacingCompressedHor = SPACING_COMPRESSED_HOR * cardWidth;
		spacingCompressedVer = SPACING_COMPRESSED_VER * cardWidth;
		spacingPiledHor = SPACING_PILED_HOR * cardWidth;
		spacingPiledVer = SPACING_PILED_VER * cardWidth;
		spaceHor = spacingExpandedHor;
		
		highlightHeight = SPACING_HIGHLIGHT_HEIGHT * cardHeight;
		highlightMargin = SPACING_HIGHLIGHT_MARGIN * cardHeight;
		highLightX = startX + highlightMargin;
		highLightY = startY + cardHeight - highlightHeight - highlightMargin;
		highLightRot = 0f;
		highLightScaleX = 1f;
		
		rotatedCards = new Deck();
	}
	
	/**
	 * Wraps an existing Meld and builds touch handling as the other callback constructor does,
	 * except that this handler never checks touchEnabled.
	 */
	public MeldSprite (Meld mMeld, float mCardWidth, float mCardHeight, float toX, float toY, float toRot, IMeldSelectCallBack callBack) {
		meld = mMeld;
		
		originalCardWidth = mCardWidth;
		originalCardHeight = mCardHeight;
		
		cardWidth = originalCardWidth;
		cardHeight = originalCardHeight;
		
		startX = toX;
		startY = toY;
		rotation = toRot;
		
		rotCos = (float)Math.cos(rotation * 0.017453292f);
		rotSin = (float)Math.sin(rotation * 0.017453292f);
		
		spacingExpandedHor = SPACING_EXPANDED_HOR * cardWidth;
		spacingExpandedVer = SPACING_EXPANDED_VER * cardWidth;
		spacingCompressedHor = SPACING_COMPRESSED_HOR * cardWidth;
		spacingCompressedVer = SPACING_COMPRESSED_VER * cardWidth;
		spacingPiledHor = SPACING_PILED_HOR * cardWidth;
		spacingPiledVer = SPACING_PILED_VER * cardWidth;
		spaceHor = spacingExpandedHor;
		
		highlightHeight = SPACING_HIGHLIGHT_HEIGHT * cardHeight;
		highlightMargin = SPACING_HIGHLIGHT_MARGIN * cardHeight;
		highLightX = startX + highlightMargin;
		highLightY = startY + cardHeight - highlightHeight - highlightMargin;
		highLightRot = 0f;
		highLightScaleX = 1f;
		
		meldSelectedCallBack = callBack;
		
		rotatedCards = new Deck();
		
		touchArea = new Rectangle(startX, startY, touchAreaMinWidth, touchAreaMinHeight) {
			@Override
			public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				// Same gesture logic as the other handler: press selects, lift inside calls back,
				// cancel clears, moves toggle selection.
				switch (pSceneTouchEvent.getAction()) {
					case (TouchEvent.ACTION_DOWN):
						onSelected();
						isSelected = true;
						isTouchedDown = true;
						break;
					case (TouchEvent.ACTION_UP):
						if (isSelected) {
							onUnselected();
							isSelected = false;
							meldSelectedCallBack.onSelect(MeldSprite.this);
						}
						isTouchedDown = false;
						break;
					case (TouchEvent.ACTION_CANCEL):
						onUnselected();
						isSelected = false;
						isTouchedDown = false;
						break;
					case (TouchEvent.ACTION_MOVE):
						if (isTouchedDown) {
							if (touchArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
								if (!isSelected) {
									onSelected();
									isSelected = true;
								}
							} else {
								if (isSelected) {
									onUnselected();
									isSelected = false;
								}
							}
						} else {
							return false;
						}
					default:
						break;
				}
				return true;
			}
			
		};
		touchArea.setRotationCenter(0, 0);
		touchArea.setVisible(false);
		touchArea.setColor(.83f, .75f, .43f, .5f);
		
		frame = new Entity(startX, startY);
		frame.setScale(1 - .02f);
		frame.setPosition(startX + 0.5f * .02f * cardWidth, startY + 0.5f * .02f * cardHeight);
		line1 = new Line(0, 0, touchArea.getWidth(), 0, 1);
		line2 = new Line(touchArea.getWidth(), 0, touchArea.getWidth(), touchArea.getHeight(), 1);
		line3 = new Line(0, 0, 0, touchArea.getHeight(), 1);
		line4 = new Line(0, touchArea.getHeight(), touchArea.getWidth(), touchArea.getHeight(), 1);
		frame.attachChild(line1);
		frame.attachChild(line2);
		frame.attachChild(line3);
		frame.attachChild(line4);
		frame.setColor(.8f, .8f, .8f, .5f);
	}
	
	/**
	 * Empties the meld and returns to scale 1, which rescales sprites and gaps only if the scale
	 * was different. The highlight is released, and the touch area shrinks back to its minimum
	 * unless it is fixed. highLightY is left at startY until the next update recomputes it.
	 */
	public void reset () {
		meld.reset();
		
		targetX = 0;
		targetY = 0;
		width = 1f;
		height = 1f;
		setScale(1f);
		
		if (highlight != null) hideHighlight();
		
		highLightX = startX + highlightMargin;
		highLightY = startY;
		highLightRot = 0f;
		highLightScaleX = 1f;
		
		if (touchArea != null && !isFixedTouchArea) {
			touchArea.setWidth(touchAreaMinWidth);
			touchArea.setHeight(touchAreaMinHeight);
		}
	}
	
	/**
	 * Card positions are not recomputed here; update must be called afterwards. A failure while
	 * scaling the sprite is printed and ignored, and the card still counts as added.
	 */
	public boolean add(Card mCard) {
		if (meld.add(mCard)) {
			Log.d("DiscardPile", "added card: " + mCard);
			try {
				CardSpriteManager.setScale(mCard, scale);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Same as the single-card add, for every card of the deck at once.
	 */
	public boolean add(Deck mDeck) {
		if (meld.add(mDeck)) {
			try {
				CardSpriteManager.setScale(mDeck, scale);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Inserts six cards of this rank, with suit values -1 through 4.
	 */
	public void addRotatedCard (int mRank) {
		for (int i = -1; i < 5; i++) {
			rotatedCards.addBottom(new Card(i, mRank));
		}
	}
	
	public void addRotatedCard (int mRank, int mSuit) {
		rotatedCards.addBottom(new Card(mSuit, mRank));
	}
	
	/**
	 * Walks backwards so removing an entry does not shift the next one to test into the index just
	 * passed.
	 */
	public void removeRotatedCard (int mRank) {
		for (int i = rotatedCards.numCards - 1; i >= 0; i--) {
			if (rotatedCards.get(i).rank == mRank) {
				rotatedCards.remove(i);
			}
		}
	}
	
	public void removeRotatedCard (int mRank, int mSuit) {
		for (int i = rotatedCards.numCards - 1; i >= 0; i--) {
			if (rotatedCards.get(i).rank == mRank && rotatedCards.get(i).suit == mSuit) {
				rotatedCards.remove(i);
			}
		}
	}
	
	/**
	 * The saved form is whatever the meld's card deck produces; load reads it back as
	 * comma-separated card codes.
	 */
	public String save () {
		return (meld.cards.save());
	}
	
	/**
	 * Rebuilds the meld from a saved string by taking matching cards out of mDeck. Each code is
	 * decoded to a rank and suit, and the first card in mDeck with both is added and removed from
	 * mDeck. Codes with no match are skipped. The result is always true, and update is not called.
	 */
	public boolean load (String cardString, Deck mDeck) {
		reset();
		String[] cardsCode = cardString.split(",");
		for (int i = 0; i < cardsCode.length; i++) {
			int rank = SaveGameManager.decodeRank(cardsCode[i]);
			int suit = SaveGameManager.decodeSuit(rank, cardsCode[i]);
			mDeck.startLoop();
			// The loop breaks right after removing, so iteration never continues over the changed
			// deck and only one copy is taken per code.
			while (mDeck.next()) {
				if (mDeck.card.rank == rank && mDeck.card.suit == suit) {
					add(mDeck.card);
					mDeck.remove(mDeck.card);
					break;
				}
			}
		}
		return true;
	}
	
	/**
	 * Sets an exact size, redraws the outline at that size, and stops updateTouchArea from
	 * resizing the rectangle.
	 */
	public void setFixedTouchArea (float width, float height) {
		if (touchArea != null) {
			touchArea.setWidth(width);
			touchArea.setHeight(height);
			line1.setPosition(0, 0, width, 0);
			line2.setPosition(width, 0, width, height);
			line3.setPosition(0, 0, 0, height);
			line4.setPosition(0, height, width, height);
			isFixedTouchArea = true;
		}
	}
	
	/**
	 * Switches back to sizing from the meld, using these lower bounds, and applies them at once.
	 */
	public void setMinimumTouchArea (float minWidth, float minHeight) {
		if (touchArea != null) {
			touchAreaMinWidth = minWidth;
			touchAreaMinHeight = minHeight;
			isFixedTouchArea = false;
			updateTouchArea();
		}
	}
	
	/**
	 * Dynamic sizing with the default 1×1 lower bound.
	 */
	public void setDynamicTouchArea() {
		if (touchArea != null) {
			touchAreaMinWidth = 1f;
			touchAreaMinHeight = 1f;
			isFixedTouchArea = false;
			updateTouchArea();
		}
	}
	
	public IShape getTouchShape() {
		return touchArea;
	}
	
	/**
	 * Non-positive values become 0, which update treats as no limit.
	 */
	public void setMaxWidth (float mMaxWidth) {
		if (mMaxWidth <= 0) {
			maxWidth = 0;
		} else {
			maxWidth = mMaxWidth;
		}
	}
	
	public void setMaxHeight (float mMaxHeight) {
		if (mMaxHeight <= 0) {
			maxHeight = 0;
		} else {
			maxHeight = mMaxHeight;
		}
	}
	
	/**
	 * Any value other than DIR_HORIZONTAL selects vertical. The gap of the current type is then
	 * reapplied to the new axis; a type that matches no case keeps its old gaps.
	 */
	public void setDirection (int dir) {
		if (dir == DIR_HORIZONTAL) {
			direction = DIR_HORIZONTAL;
		} else {
			direction = DIR_VERTICAL;
		}
		switch (type) {
			case TYPE_EXPANDED:
				if (direction == DIR_HORIZONTAL) {
					spaceHor = spacingExpandedHor;
					spaceVer = 0f;
				} else {
					spaceHor = 0f;
					spaceVer = spacingExpandedVer;
				}
				break;
			case TYPE_COMPRESSED:
				if (direction == DIR_HORIZONTAL) {
					spaceHor = spacingCompressedHor;
					spaceVer = 0f;
				} else {
					spaceHor = 0f;
					spaceVer = spacingCompressedVer;
				}
				break;
			case TYPE_PILED:
				if (direction == DIR_HORIZONTAL) {
					spaceHor = spacingPiledHor;
					spaceVer = 0f;
				} else {
					spaceHor = 0f;
					spaceVer = spacingPiledVer;
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Switches to the full gap on the current axis. expand, compress and pile set gaps and type
	 * only; update must run to move the cards.
	 */
	public void expand () {
		if (direction == DIR_HORIZONTAL) {
			spaceHor = spacingExpandedHor;
			spaceVer = 0f;
		} else {
			spaceHor = 0f;
			spaceVer = spacingExpandedVer;
		}
		type = TYPE_EXPANDED;
	}
	
	public void compress () {
		if (direction == DIR_HORIZONTAL) {
			spaceHor = spacingCompressedHor;
			spaceVer = 0f;
		} else {
			spaceHor = 0f;
			spaceVer = spacingCompressedVer;
		}
		type = TYPE_COMPRESSED;
	}
	
	public void pile () {
		if (direction == DIR_HORIZONTAL) {
			spaceHor = spacingPiledHor;
			spaceVer = 0f;
		} else {
			spaceHor = 0f;
			spaceVer = spacingPiledVer;
		}
		type = TYPE_PILED;
	}
	
	/**
	 * While a highlight exists and a forced type is set, the request is replaced by that type. A
	 * request equal to the current type returns early, and unknown values change nothing.
	 */
	public void setType (int mType) {
		if (highlight != null && changeTypeWhenHightlight != TYPE_DO_NOT_CHANGE) {
			mType = changeTypeWhenHightlight;
		}
		if (mType == type) return;
		switch (mType) {
			case TYPE_EXPANDED:
				expand();
				break;
			case TYPE_COMPRESSED:
				compress();
				break;
			case TYPE_PILED:
				pile();
				break;
		}
	}
	
	/**
	 * Tints every card gold. An empty meld has no cards to tint, so the touch area is shown
	 * instead; in blinking mode the running fade is stopped and held at half alpha. An exception,
	 * for example from a sprite lookup, ends the tinting silently.
	 */
	public void onSelected () {
		if (meld.numCards > 0) {
			try {
				meld.cards.startLoop();
				while (meld.cards.next()) {
					CardSpriteManager.get(meld.cards.card).setColor(0.83f, 0.75f, 0.43f);
				}
			} catch (Exception e) {};
		} else if (touchArea != null) {
			if (isBlinkingBkg) {
				touchArea.clearEntityModifiers();
				touchArea.setAlpha(0.5f);
			} else {
				touchArea.setVisible(true);
			}
		}
	}
	
	/**
	 * Same as onSelected but with a paler tint.
	 */
	public void onSelectedAlternative () {
		if (meld.numCards > 0) {
			try {
				meld.cards.startLoop();
				while (meld.cards.next()) {
					CardSpriteManager.get(meld.cards.card).setColor(0.969f, 0.914f, 0.843f);
				}
			} catch (Exception e) {};
		} else if (touchArea != null) {
			if (isBlinkingBkg) {
				touchArea.clearEntityModifiers();
				touchArea.setAlpha(0.5f);
			} else {
				touchArea.setVisible(true);
			}
		}
	}
	
	/**
	 * Restores the cards' untinted white. The touch area is hidden unless blinking mode is using
	 * it.
	 */
	public void onUnselected () {
		try {
			meld.cards.startLoop();
			while (meld.cards.next()) {
				CardSpriteManager.get(meld.cards.card).setColor(1f, 1f, 1f);
			}
			if (touchArea != null) {
				if (!isBlinkingBkg) {
					touchArea.setVisible(false);
				}
			}
		} catch (Exception e) {};
	}
	
	/**
	 * Tests a point against the meld's rotated box of width by height anchored at the start point;
	 * edges count as outside. For multiples of 90 degrees the box is axis-aligned and width and
	 * height swap at 90 and 270. Example: rotation 90, width 188, height 150 gives x in
	 * (startX-150, startX) and y in (startY, startY+188).
	 */
	public boolean contains (float x, float y) {
		if (rotation == 0 || rotation == 360) {
			return (x > startX && x < startX + width && y > startY && y < startY + height);
		} else if (rotation == 90 || rotation == -270) {
			return (x < startX && x > startX - height && y > startY && y < startY + width);
		} else if (rotation == 180 || rotation == -180) {
			return (x < startX && x > startX - width && y < startY && y > startY - height);
		} else if (rotation == 270 || rotation == -90) {
			return (x > startX && x < startX + height && y < startY && y > startY - width);
		} else {
			// the point is inside if its projections on edges AB and AD
			// both fall within those edges
			int Ax = (int)startX, Ay = (int)startY, Bx = (int)(startX + width * Math.cos(rotation * 0.017453292f)), By = (int)(startY + width * Math.sin(rotation * 0.017453292f)),
					Dx = (int)(startX + height * Math.cos((rotation + 90) * 0.017453292f)), Dy = (int)(startY + height * Math.sin((rotation + 90) * 0.017453292f));
			// E runs from corner A to B along the width, F from A to D along the height, matching
			// the layout's axes (cos, sin) and (-sin, cos). The point is inside when its
			// projection on E lies between A and B and its projection on F between A and D.
			// Corners are truncated to whole numbers.
			int Ex = Bx - Ax, Ey = By - Ay, Fx = Dx - Ax, Fy = Dy - Ay;
			if ((x - Ax) * Ex + (y - Ay) * Ey < 0) return false;
			if ((x - Bx) * Ex + (y - By) * Ey > 0) return false;
			if ((x - Ax) * Fx + (y - Ay) * Fy < 0) return false;
			if ((x - Dx) * Fx + (y - Dy) * Fy > 0) return false;
			return true;
		}
	}
	
	/**
	 * Obtains a highlight only once, then colours it for the meld's state. If a forced type is
	 * set, the layout switches to it. The first non-wildcard card of a listed suit is then moved
	 * to the top position, numCards - 1, and the method returns after that one move. Whether the
	 * clean or the dirty list is used depends on meld.isClean; an empty list skips the move.
	 */
	public void showHighlight() {
		if (highlight == null) {
			highlight = MeldHighlightManager.getNewHighlight();
			highlight.setPosition(highLightX, highLightY);
			highlight.setRotation(rotation);
			highlight.setWidth(cardWidth);
			highlight.setHeight(highlightHeight);
			highlight.setScaleX(highLightScaleX);
			colorHighlight();
		}
		
		if (changeTypeWhenHightlight != TYPE_DO_NOT_CHANGE) {
			setType(changeTypeWhenHightlight);
			
			try {
				// move the first card of a clean/dirty suit to the top of the meld
				if (meld.isClean) {
					if (highlightCleanTopCardSuit.length > 0) {
						meld.cards.startLoop();
						while (meld.cards.next()) {
							for (int i = 0; i < highlightCleanTopCardSuit.length; i++) {
								if (meld.cards.card.suit == highlightCleanTopCardSuit[i]) {
									// but only if it's not a wildcard!
									if (!meld.wildRanks.contains(meld.cards.card.rank)) {
										meld.cards.move(meld.cards.card, meld.numCards - 1);
										return;
									}
								}
							}
						}
					}
				} else {
					if (highlightDirtyTopCardSuit.length > 0) {
						meld.cards.startLoop();
						while (meld.cards.next()) {
							for (int i = 0; i < highlightDirtyTopCardSuit.length; i++) {
								if (meld.cards.card.suit == highlightDirtyTopCardSuit[i]) {
									// but only if it's not a wildcard!
									if (!meld.wildRanks.contains(meld.cards.card.rank)) {
										meld.cards.move(meld.cards.card, meld.numCards - 1);
										return;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {};
			
		}
	}
	
	/**
	 * Returns the bar to the manager and clears the field, so update and showHighlight can create
	 * a new one later.
	 */
	public void hideHighlight() {
		MeldHighlightManager.removeHighlight(highlight);
		highlight = null;
	}
	
	/**
	 * Enables alpha blending on the touch area so its fades show. The returned timer must be
	 * registered with the engine by the caller. On each expiry it starts the next fade and resets
	 * itself, but only while blinking is on.
	 */
	public TimerHandler setupBlinkingBackground (final float pSeconds) {
		touchArea.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		blinkingTimer = new TimerHandler(pSeconds, new ITimerCallback(){
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				if (isBlinkingBkg) {
					blinkToggle(pSeconds);
					pTimerHandler.reset();
				}
			}
		});
		return (blinkingTimer);
	}
	
	/**
	 * Alternates a fade in from 0 to 0.5 alpha with a fade out from 0.5 to 0, each lasting the
	 * timer period, so the area pulses continuously.
	 */
	public void blinkToggle (final float pSeconds) {
		if (isBlinkingBkg) {
			if (blinkingOn) {
				touchArea.registerEntityModifier(new AlphaModifier(pSeconds, 0f, 0.5f));
				blinkingOn = false;
			} else {
				touchArea.registerEntityModifier(new AlphaModifier(pSeconds, 0.5f, 0f));
				blinkingOn = true;
			}
		}
	}
	
	/**
	 * Starting transparent and visible, with blinkingOn true, makes the first toggle a fade in.
	 * Turning blinking off hides the area and stops the timer from resetting.
	 */
	public void setBlinkingBkg (boolean doBlink) {
		if (doBlink) {
			touchArea.setAlpha(0.0f);
			touchArea.setVisible(true);
			blinkingOn = true;
			isBlinkingBkg = true;
		} else {
			touchArea.setVisible(false);
			isBlinkingBkg = false;
		}
	}
	
	/**
	 * The scheme is chosen by the static MeldsOnTable.DIRECTION shared by all melds, not by this
	 * sprite's own direction.
	 */
	public void colorHighlight () {
		if (MeldsOnTable.DIRECTION == DIR_VERTICAL) {
			colorHighLightBuracoItaliano();
		} else {
			colorHighLightBuraco();
		}
	}
	
	/**
	 * A dirty meld gets the half-clean colour if meld.isHalfClean, with its legend left unchanged,
	 * otherwise the dirty colour and legend. A clean meld with exactly 14 cards gets the 1000
	 * colour and label, 13 cards the 500 ones, any other count the clean colour and legend.
	 */
	private void colorHighLightBuraco () {
		if (highlight != null) {
			if (!meld.isClean) {
				if (meld.isHalfClean) {
					changeHighlightColor(highlightColorHalfClean);
				} else {
					changeHighlightColor(highlightColorDirty);
					highlight.getLegend().setText(MeldsOnTable.dirtyLegend);
					
				}
			} else {
				if (meld.cards.numCards == 14) {
					changeHighlightColor(highlightColor1000);
					highlight.getLegend().setText("1000");
				} else if (meld.cards.numCards == 13) {
					changeHighlightColor(highlightColor500);
					highlight.getLegend().setText("500");
				} else {
					changeHighlightColor(highlightColorClean);
					highlight.getLegend().setText(MeldsOnTable.cleanLegend);
					
				}
			}
		}
	}
	
	/**
	 * Only clean or dirty is shown here; card counts and half-clean melds get no special colour.
	 */
	private void colorHighLightBuracoItaliano () {
		if (highlight != null) {
			if (!meld.isClean) {
				changeHighlightColor(highlightColorDirty);
				highlight.getLegend().setText(MeldsOnTable.dirtyLegend);
			} else {
				changeHighlightColor(highlightColorClean);
				highlight.getLegend().setText(MeldsOnTable.cleanLegend);
			}
		}
	}
	
	/**
	 * Channels are 0–255 values divided by 255, as the inline triples show (26/255 = 0.102); every
	 * colour uses alpha 0.7.
	 */
	private void changeHighlightColor (int colorConstant) {
		switch (colorConstant) {
			case HIGHLIGHT_COLOR_RED:
				highlight.setColor(0.498f, 0.157f, 0.157f, 0.7f);
				break;
			case HIGHLIGHT_COLOR_DARK_RED:
				//160, 106, 70
				highlight.setColor(0.627f, 0.416f, 0.274f, 0.7f);
				break;
			case HIGHLIGHT_COLOR_GREEN:
				highlight.setColor(0.2f, 0.6f, 0f, 0.7f);
				break;
			case HIGHLIGHT_COLOR_GREY:
				highlight.setColor(0.2f, 0.2f, 0.2f, 0.7f);
				break;
			case HIGHLIGHT_COLOR_BLUE:
				//26, 112, 199
				highlight.setColor(0.102f, 0.439f, 0.78f, 0.7f);
				break;
			case HIGHLIGHT_COLOR_YELLOW:
				//255, 204, 0
				highlight.setColor(1.0f, 0.8f, 0.0f, 0.7f);
				break;
			default:
				// grey default
				highlight.setColor(0.6f, 0.6f, 0.6f, 0.7f);
				break;
		}
	}
	
	/**
	 * Needs the frame, which only the callback constructors create.
	 */
	public void showFrame (boolean doShow) {
		frame.setVisible(doShow);
	}
	
	/**
	 * Acts only when the scale changes. It rescales the card sprites, recomputes card size, all
	 * gaps and the highlight sizes from the original card size, then reapplies the current type so
	 * the active gaps follow. Example: original width 100 at scale 0.5 gives card width 50 and an
	 * expanded gap of 11.
	 */
	public void setScale (float pScale) {
		if (scale != pScale) {
			scale = pScale;
			meld.cards.startLoop();
			try {
				CardSpriteManager.setScale(meld.cards, pScale);
			} catch (Exception e) {};
			
			cardWidth = originalCardWidth * pScale;
			cardHeight = originalCardHeight * pScale;
			spacingExpandedHor = SPACING_EXPANDED_HOR * cardWidth;
			spacingExpandedVer = SPACING_EXPANDED_VER * cardWidth;
			spacingCompressedHor = SPACING_COMPRESSED_HOR * cardWidth;
			spacingCompressedVer = SPACING_COMPRESSED_VER * cardWidth;
			spacingPiledHor = SPACING_PILED_HOR * cardWidth;
			spacingPiledVer = SPACING_PILED_VER * cardWidth;
			highlightHeight = SPACING_HIGHLIGHT_HEIGHT * cardHeight;
			highlightMargin = SPACING_HIGHLIGHT_MARGIN * cardHeight;

			// after we changed the scaling, we reapply the spacing of the current type
			switch (type) {
				case TYPE_EXPANDED:
					expand();
					break;
				case TYPE_COMPRESSED:
					compress();
					break;
				case TYPE_PILED:
					pile();
					break;
			}
		}
	}
	
	/**
	 * Raises each card's sprite in meld order, so later cards end up above earlier ones, then puts
	 * the highlight above them. lowerLevel selects the manager's low-level variant for the cards.
	 * Exceptions are swallowed.
	 */
	public void setTop (boolean lowerLevel) {
		try {
			if (lowerLevel) {
				meld.cards.startLoop();
				while (meld.cards.next()) {
					CardSpriteManager.setTopLowLevel(meld.cards.card);
				}
				MeldHighlightManager.setTop(highlight);
			} else {
				meld.cards.startLoop();
				while (meld.cards.next()) {
					CardSpriteManager.setTop(meld.cards.card);
				}
				MeldHighlightManager.setTop(highlight);
			}
		} catch (Exception e) {};
	}
	
	/**
	 * Refreshes the rotation terms, then lays out the cards for the current type, which also sets
	 * width and height. It then places, shows or hides and colours the highlight, and finally
	 * resizes the touch area. Each card target is an offset (posX, posY) in meld space, rotated by
	 * the meld's rotation and added to the start point.
	 */
	public void update () {
		rotCos = (float)Math.cos(rotation * 0.017453292f);
		rotSin = (float)Math.sin(rotation * 0.017453292f);
		// Compressed layout keeps the first and last cards apart and stacks the run between them
		// almost on top of each other. Cards acting as wildcards, and the card just before one,
		// get full expanded gaps so they stay visible.
		switch (type) {
			case TYPE_COMPRESSED:
				if (meld.numCards > 0) {
					float posX = 0;
					float posY = 0;
					int allowHor, allowVer;
					if (direction == DIR_HORIZONTAL) {
						allowHor = 1;
						allowVer = 0;
					} else {
						allowHor = 0;
						allowVer = 1;
					}
					// afterWild marks that the previous card acted as a wildcard, so the next
					// natural card advances by a full gap.
					boolean afterWild = false;
					boolean asWild;
					meld.cards.startLoop();
					meld.cards.next();
					
					if (meld != null && meld.cards != null && meld.cards.card != null) {
						// first card
						meld.cards.card.toX = startX + rotCos * posX;
						meld.cards.card.toY = startY + rotSin * posX;
						meld.cards.card.toX += -rotSin * posY;
						meld.cards.card.toY += rotCos * posY;
						meld.cards.card.toRot = rotation;
						// A wild-rank card acts as a wildcard unless it is a non-joker in a clean
						// meld, where it stands in its natural place.
						if (meld.wildRanks.contains(meld.cards.card.rank)) {
							if (meld.cards.card.rank != Card.JOKER && meld.isClean) {
								asWild = false;
							} else {
								asWild = true;
							}
							
							if (asWild) {
								afterWild = true;
							}
						}
					}
					// The card after the first always starts one full expanded gap away.
					posX += spacingExpandedHor * allowHor;
					posY += spacingExpandedVer * allowVer;
					while (meld != null && meld.cards != null && meld.cards.next()) {
						if (meld != null && meld.cards != null) {
							// The last card takes the current offset without advancing, so the
							// accumulated offset is the meld's extent.
							if (meld.cards.card == meld.cards.last()) {
								// last card
								meld.cards.card.toX = startX + rotCos * posX;
								meld.cards.card.toY = startY + rotSin * posX;
								meld.cards.card.toX += -rotSin * posY;
								meld.cards.card.toY += rotCos * posY;
								meld.cards.card.toRot = rotation;
								continue;
							}
							// A card acting as a wildcard gets its own slot and a full gap after
							// it.
							if (meld != null && meld.wildRanks != null && meld.wildRanks.contains(meld.cards.card.rank)) {
								if (meld.cards.card.rank != Card.JOKER && meld.isClean) {
									asWild = false;
								} else {
									asWild = true;
								}
								
								if (asWild) {
									meld.cards.card.toX = startX + rotCos * posX;
									meld.cards.card.toY = startY + rotSin * posX;
									meld.cards.card.toX += -rotSin * posY;
									meld.cards.card.toY += rotCos * posY;
									meld.cards.card.toRot = rotation;
									posX += spacingExpandedHor * allowHor;
									posY += spacingExpandedVer * allowVer;
									afterWild = true;
									continue;
								}
							}
							// look ahead: is the next card used as a wildcard?
							asWild = false;
							// Looks ahead to the next card to see whether it acts as a wildcard.
							int index = meld.cards.indexOf(meld.cards.card) + 1;
							if (index < meld.numCards) {
								if (meld != null && meld.wildRanks != null && meld.wildRanks.contains(meld.cards.get(index).rank)) {
									if (meld.cards.get(index).rank != Card.JOKER && meld.isClean) {
										asWild = false;
									} else {
										asWild = true;
									}
								}
							}
							// A card before a wildcard first gets a compressed gap, unless the
							// previous card was wild or this is the second card, which already
							// sits a full gap out. It then gets a full gap, so the wildcard after
							// it is fully shown.
							if (asWild) {
								if (!afterWild && index - 1 != 1) {
									posX += spacingCompressedHor * allowHor;
									posY += spacingCompressedVer * allowVer;
								}
								if (meld != null && meld.cards != null && meld.cards.card != null) {
									meld.cards.card.toX = startX + rotCos * posX;
									meld.cards.card.toY = startY + rotSin * posX;
									meld.cards.card.toX += -rotSin * posY;
									meld.cards.card.toY += rotCos * posY;
									meld.cards.card.toRot = rotation;
								}
								posX += spacingExpandedHor * allowHor;
								posY += spacingExpandedVer * allowVer;
								afterWild = true;
								continue;
							}
							if (meld != null) {
								Card card = meld.cards.card;
								if (card != null) {
									card.toX = startX + rotCos * posX;
									card.toY = startY + rotSin * posX;
									card.toX += -rotSin * posY;
									card.toY += rotCos * posY;
									card.toRot = rotation;
								}
								// A natural card after a wildcard starts a new full gap. Otherwise
								// natural cards share one position, except that the card just
								// before the last adds a compressed gap. Example, 5 natural cards,
								// gap E 22, compressed C 5.6: offsets 0, E, E, E and E+C, so width
								// = 100 + 27.6 = 127.6.
								if (afterWild) {
									posX += spacingExpandedHor * allowHor;
									posY += spacingExpandedVer * allowVer;
									afterWild = false;
								} else {
									if (index == meld.numCards - 1) {
										posX += spacingCompressedHor * allowHor;
										posY += spacingCompressedVer * allowVer;
									}
								}
							}
						}
					}
					// With a single card posX and posY still hold the first expanded gap, so the
					// size is taken as one card.
					if (meld.cards.numCards == 1) {
						width = cardWidth;
						height = cardHeight;
					} else {
						width = cardWidth + posX;
						height = cardHeight + posY;
					}
				} else {
					// An empty compressed meld takes a 1×1 size.
					width = 1f;
					height = 1f;
				}
				break;
			case TYPE_EXPANDED:
			case TYPE_PILED:
				// Each card after the first adds one gap. Example: 5 cards, gap 22, card width 100
				// gives width 188. With maxWidth 150 the gap becomes (150-100)/4 = 12.5, so the
				// last card still ends at 150.
				width = spaceHor * (meld.numCards - 1) + cardWidth;
				height = spaceVer * (meld.numCards - 1) + cardHeight;
				float spaceHorTemp = spaceHor;
				float spaceVerTemp = spaceVer;
				if (width > maxWidth && maxWidth != 0) {
					width = maxWidth;
					// span cards so they fit in maxWidth
					spaceHorTemp = (maxWidth - cardWidth) / (meld.numCards - 1);
				}
				if (height > maxHeight && maxHeight != 0) {
					height = maxHeight;
					// span cards so they fit in maxHeight
					spaceVerTemp = (maxHeight - cardHeight) / (meld.numCards - 1);
				}
				int i = 0;
				// if there are no cards to be rotated
				if (rotatedCards.numCards == 0) {
					if (meld.cards != null) {
						meld.cards.startLoop();
						while (meld.cards.next()) {
							if (meld.cards.card != null) {
								meld.cards.card.toX = startX + i * spaceHorTemp * rotCos;
								meld.cards.card.toY = startY + i * spaceHorTemp * rotSin;
								meld.cards.card.toX += i * spaceVerTemp * -rotSin;
								meld.cards.card.toY += i * spaceVerTemp * rotCos;
								meld.cards.card.toRot = rotation;
							}
							i++;
						}
					}
				} else {
					// rotated cards are placed at the end of the meld, turned by 90 degrees
					boolean isRotatedCard;
					// Cards matched by isSame against rotatedCards are drawn turned by -90 degrees
					// at the last horizontal slot. They are pushed down the meld's vertical axis
					// by the card height, less half the height-width difference, to centre the
					// turned card. Only unrotated cards advance i, so they stay contiguous.
					meld.cards.startLoop();
					while (meld.cards.next()) {
						isRotatedCard = false;
						rotatedCards.startLoop();
						while (rotatedCards.next()) {
							if (rotatedCards.card.isSame(meld.cards.card)) {
								isRotatedCard = true;
								break;
							}
						}
						if (isRotatedCard) {
							meld.cards.card.toX = startX + (meld.cards.numCards - 1) * spaceHorTemp * rotCos;
							meld.cards.card.toY = startY + (meld.cards.numCards - 1) * spaceHorTemp * rotSin;
							// x + height - (height - width) * .5f
							// - sin(theta)
							// y + height - (height - width) * .5f
							// cos(theta)
							meld.cards.card.toX += (i * spaceVerTemp + cardHeight - (cardHeight - cardWidth) * .5f) * -rotSin;
							meld.cards.card.toY += (i * spaceVerTemp + cardHeight - (cardHeight - cardWidth) * .5f) * rotCos;
							meld.cards.card.toRot = rotation - 90f;
						} else {
							meld.cards.card.toX = startX + i * spaceHorTemp * rotCos;
							meld.cards.card.toY = startY + i * spaceHorTemp * rotSin;
							meld.cards.card.toX += i * spaceVerTemp * -rotSin;
							meld.cards.card.toY += i * spaceVerTemp * rotCos;
							meld.cards.card.toRot = rotation;
							i++;
						}
					}
				}
				break;
			default:
				break;
		}
		
		// The bar starts at the margin along the rotated x axis, then moves down the rotated y
		// axis by height - 1.3 × highlightHeight - margin. Example: height 150, bar 42, margin 0
		// gives an offset of 150 - 54.6 = 95.4.
		highLightX = startX + highlightMargin * rotCos;
		highLightY = startY + highlightMargin * rotSin;
		highLightX = (float) (highLightX + ((height - highlightHeight * 1.3 - highlightMargin) * -rotSin));
		highLightY = (float) (highLightY + ((height - highlightHeight * 1.3 - highlightMargin) * rotCos));
		
		highLightRot = rotation;
		// Automatic show and hide runs only for non-negative thresholds; with -1 the highlight
		// stays under manual control.
		if (minNumCardsHighlight >= 0) {
			if (meld.numCards >= minNumCardsHighlight) {
				if (highlight == null) {
					showHighlight();
				}
			} else {
				if (highlight != null) {
					hideHighlight();
				}
			}
		}
		// Resizing and recolouring on every update keeps the bar's width, colour and legend in
		// step with the meld's card count and clean state.
		if (highlight != null) {
			highlight.setWidth(width - 2 * highlightMargin);
			highlight.setHeight(highlightHeight);
			colorHighlight();
		}
		
		// Runs last, so the touch area uses the width and height just computed.
		updateTouchArea();
	}
	
	/**
	 * Unless the size is fixed, the touch area takes the meld's size, raised to the minimum where
	 * smaller. The area and frame always follow the current start point and rotation.
	 */
	public void updateTouchArea() {
		if (touchArea != null) {
			if (!isFixedTouchArea) {
				if (width < touchAreaMinWidth) {
					touchArea.setWidth(touchAreaMinWidth);
				} else {
					touchArea.setWidth(width);
				}
				if (height < touchAreaMinHeight) {
					touchArea.setHeight(touchAreaMinHeight);
				} else {
					touchArea.setHeight(height);
				}
			}
			touchArea.setPosition(startX, startY);
			touchArea.setRotation(rotation);
			// At exactly 180 degrees the group extends toward negative x and y, so the frame
			// offset is negated. Example: touch width 188 shifts x by 1.88.
			if (rotation == 180) {
				frame.setPosition(startX - touchArea.getWidth() * .02f * .5f, startY - touchArea.getHeight() * .02f * .5f);
			} else {
				frame.setPosition(startX + touchArea.getWidth() * .02f * .5f, startY + touchArea.getHeight() * .02f * .5f);
			}
			frame.setRotation(rotation);
			
		}
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	/**
	 * Read by the touch handler on each event, so the change applies from the next touch.
	 */
	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}
	
}
