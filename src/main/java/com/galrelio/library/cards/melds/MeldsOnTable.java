package com.galrelio.library.cards.melds;

import android.util.Log;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Line;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;

public class MeldsOnTable {
	public ArrayList<MeldSprite> melds;

	// PUBLIC STATIC
	public static final int FRAME_TEXT_CENTER = 1;
	public static final int FRAME_TEXT_LEFT = 2;
	public static final int FRAME_TEXT_RIGHT = 3;
	public static final int MELD_SPACING = 2;

	/**
	 * The static settings below are shared by every table and copied into a meld when it is
	 * created. Changing them later does not alter existing melds, except DIRECTION, which every
	 * layout reads again.
	 */
	public static Meld meldBase;
	public static int SORT_MELDS = MeldsOnTable.SORT_NONE;// how melds are sorted on the table
	public static int RULES = 0;// game rules.
	public static int SORT_TYPE = Meld.SORT_NONE;// Constant in Meld, indicating several
									// options to sort the meld.
	public static HashSet<Integer> WILD_RANKS = new HashSet<Integer>(2);
	public static int DIRECTION = MeldSprite.DIR_HORIZONTAL;// direction of the melds
	public static int MIN_NUM_HIGHLIGHT = -1;// minimum number of cards to
												// highlight the meld.
	public static boolean CHECK_HALF_CLEAN = false;// check the half clean
													// feature.
	public static int CHANGE_TYPE_WHEN_HIGHLIGHT = MeldSprite.TYPE_DO_NOT_CHANGE;
	public static int HIGHLIGHT_COLOR_CLEAN = 2;
	public static int HIGHLIGHT_COLOR_500 = 2;
	public static int HIGHLIGHT_COLOR_1000 = 2;
	public static int HIGHLIGHT_COLOR_DIRTY = 4;
	public static int HIGHLIGHT_COLOR_HALFDIRTY = 4;
	public static String cleanLegend = "Limpa";
	public static String dirtyLegend = "Suja";

	public static final int SORT_NONE = 0;
	public static final int SORT_RANK_ASC = 1;
	public static final int SORT_RANK_DEC = 2;
	
	// CALLBACKS
	public IMeldAreaSelectCallBack areaCallBack;// callback called when
												// the area not used
												// by melds is touched
	public IMeldSelectCallBack meldCallBack;// melds inside area that are
											// touched

	public float startX = 0.0f, startY = 0.0f;
	public float rotation = 0.0f;
	public float width = 1.0f, height = 1.0f;// the available region, decreased
												// by marginEnd
	public float fullHeight = 1.0f;// real height without be decreased by
									// marginEnd.
	public float marginX = 0.0f, marginY = 0.0f;// internal margin around,
												// splited in to parts (X,Y) to
												// be more accurated.
	public float marginEndX = 50.0f, marginEndY = 50.0f;// reduced values of
														// width and
														// height in order
														// to allows free
														// custom size.
	public float cardWidth = 0.0f, cardHeight = 0.0f;
	public float originalScale = 1.0f, actualScale = 0.97f, stepScale = 0.03f;// scale
																				// steps
																				// when
																				// resizing
																				// the
																				// melds
	public int meldType = MeldSprite.TYPE_EXPANDED;// Type of meld used.
	private boolean touchEnabled;
	public boolean isAreaTouchEnabled = false;
	public boolean isMeldTouchEnabled = false;// melds overall funcional
	public float rotCos = 1.0f, rotSin = 1.0f;
	public Line frameLine1, frameLine2, frameLine3, frameLine4;
	public IEntity frame;
	public Rectangle touchArea = null;
	private CardsAnimation cardsAnimation;
	public int numEvts = 0;
	public int maxEvts = 5;
	public MeldSprite selectedMeld = null;
	public ChangeableText frameText = null;
	public boolean isFrameTextInverted = false;
	public int frameTextPlacement = FRAME_TEXT_CENTER;

	/**
	 * Class constructor.
	 **/
	public MeldsOnTable(float toX, float toY, float toRot, float mWidth,
			float mHeight, float mMarginX, float mMarginY, float mMarginEndX,
			float mMarginEndY, float mCardWidth, float mCardHeight) {
		cardsAnimation = new CardsAnimation(null);
		startX = toX;
		startY = toY;
		rotation = toRot;

		// 0.017453292 converts degrees to radians (pi / 180). rotCos and rotSin are cached here
		// and recomputed on every update().
		rotCos = (float) Math.cos(rotation * 0.017453292f);
		rotSin = (float) Math.sin(rotation * 0.017453292f);

		width = mWidth - mMarginEndX;
		height = mHeight - mMarginEndY;
		fullHeight = mHeight;

		marginX = mMarginX;
		marginY = mMarginY;
		marginEndX = mMarginEndX;
		marginEndY = mMarginEndY;

		cardWidth = mCardWidth;
		cardHeight = mCardHeight;

		// This overrides the 0.97 field default with 1.0 - 2 * 0.03 = 0.94. reset() later sets it
		// back to originalScale, 1.0.
		actualScale = originalScale - 2 * stepScale;// Two steps above the real
													// width to check if it is
													// necessary to resize at
													// first

		melds = new ArrayList<MeldSprite>();

		meldBase = new Meld(WILD_RANKS, RULES);
	}

	/**
	 * Class constructor.
	 **/
	public MeldsOnTable(float toX, float toY, float toRot, float mWidth,
			float mHeight, float mMarginX, float mMarginY, float mCardWidth,
			float mCardHeight) {
		cardsAnimation = new CardsAnimation(null);
		startX = toX;
		startY = toY;
		rotation = toRot;

		rotCos = (float) Math.cos(rotation * 0.017453292f);
		rotSin = (float) Math.sin(rotation * 0.017453292f);

		width = mWidth;
		height = mHeight;
		fullHeight = mHeight;

		marginX = mMarginX;
		marginY = mMarginY;

		cardWidth = mCardWidth;
		cardHeight = mCardHeight;

		actualScale = originalScale - 2 * stepScale;// Two steps above the real
													// width to check if it is
													// necessary to resize at
													// first

		melds = new ArrayList<MeldSprite>();

		meldBase = new Meld(WILD_RANKS, RULES);
	}

	/**
	 * removes all melds.
	 **/
	public void reset() {
		// Each meld is reset before the list is cleared. Scale returns to 1.0 and type to 1, so
		// the next layout starts unshrunk.
		int numMelds = melds.size();
		for (int i = 0; i < numMelds; i++) {
			// remove from scene
			melds.get(i).reset();
		}
		melds.clear();
		actualScale = originalScale;
		meldType = MeldSprite.TYPE_EXPANDED;// Default type
	}

	/**
	 * Create a new meld. Return null if does not succeeded in the process.
	 **/
	public MeldSprite createNewMeld(Deck deck) {
		return createNewMeld(deck, melds.size());
	}

	/**
	 * Create a new meld at position "index". Return null if does not succeeded
	 * in the process.
	 **/
	public MeldSprite createNewMeld(Deck deck, int index) {
		// DIRECTION 1 lays melds out in horizontal rows and uses the variant that also sets the
		// 500, 1000 and half-clean highlight colors. Any other value uses vertical columns.
		return DIRECTION == MeldSprite.DIR_HORIZONTAL ? createNewBuracoMeld(deck,
				index) : createNewBurracoMeld(deck, index);
	}

	private MeldSprite createNewBurracoMeld(Deck deck, int index) {
		MeldSprite temp = null;

		if (deck.numCards <= 0) {
			temp = null;
		} else if (index < 0 || index > melds.size()) {
			temp = null;
		} else {

			temp = new MeldSprite(cardWidth, cardHeight, 0, 0, 0);
			temp.setScale(actualScale);
			temp.changeTypeWhenHightlight = CHANGE_TYPE_WHEN_HIGHLIGHT;
			temp.meld.setRules(RULES);
			temp.meld.sortBy(SORT_TYPE);
			temp.meld.wildRanks = WILD_RANKS;
			temp.setDirection(DIRECTION);
			temp.setType(meldType);
			temp.meld.testHalfClean = CHECK_HALF_CLEAN;
			temp.minNumCardsHighlight = MIN_NUM_HIGHLIGHT;
			temp.highlightColorClean = HIGHLIGHT_COLOR_CLEAN;
			temp.highlightColorDirty = HIGHLIGHT_COLOR_DIRTY;

			if (temp.add(deck)) {
				// The meld is inserted before update() and sort(), so when SORT_MELDS is set it
				// may end up somewhere other than index. Table positions are not recomputed here;
				// call update() afterwards.
				melds.add(index, temp);
				temp.update();
				sort();
			} else
				temp = null;
		}

		return temp;
	}

	private MeldSprite createNewBuracoMeld(Deck deck, int index) {
		MeldSprite temp = null;

		if (deck.numCards <= 0) {
			temp = null;
		} else if (index < 0 || index > melds.size()) {
			temp = null;
		} else {

			temp = new MeldSprite(cardWidth, cardHeight, 0, 0, 0);
			temp.setScale(actualScale);
			temp.changeTypeWhenHightlight = CHANGE_TYPE_WHEN_HIGHLIGHT;
			temp.meld.setRules(RULES);
			temp.meld.sortBy(SORT_TYPE);
			temp.meld.wildRanks = WILD_RANKS;
			temp.setDirection(DIRECTION);
			temp.setType(meldType);
			temp.meld.testHalfClean = CHECK_HALF_CLEAN;
			temp.minNumCardsHighlight = MIN_NUM_HIGHLIGHT;
			temp.highlightColorClean = HIGHLIGHT_COLOR_CLEAN;
			temp.highlightColor500 = HIGHLIGHT_COLOR_500;
			temp.highlightColor1000 = HIGHLIGHT_COLOR_1000;
			temp.highlightColorDirty = HIGHLIGHT_COLOR_DIRTY;
			temp.highlightColorHalfClean = HIGHLIGHT_COLOR_HALFDIRTY;

			if (temp.add(deck)) {
				melds.add(index, temp);
				temp.update();
				sort();
			} else
				temp = null;
		}

		return temp;
	}

	public MeldSprite createNewRedThreeMeld(Deck deck, int index) {
		MeldSprite temp = null;

		if (deck.numCards <= 0) {
			temp = null;
		} else if (index < 0 || index > melds.size()) {
			temp = null;
		} else {

			temp = new MeldSprite(cardWidth, cardHeight, 0, 0, 0);
			// save() skips melds whose rules have bit 4 set. Melds made here take none of the
			// highlight settings.
			temp.meld.setRules(Meld.RULE_RED_THREE_MELD);
			temp.setScale(actualScale);
			temp.meld.sortBy(SORT_TYPE);
			temp.meld.wildRanks = WILD_RANKS;
			temp.setDirection(DIRECTION);
			temp.setType(meldType);

			if (temp.add(deck)) {
				melds.add(index, temp);
				temp.update();
				sort();
			} else
				temp = null;
		}

		return temp;
	}

	/**
	 * return success of the process. The remaining melds are sorted again.
	 **/
	public boolean removeMeld(MeldSprite mMeld) {
		boolean sucess = true;
		int index = melds.indexOf(mMeld);

		// Only a meld in this table's list is reset and removed; otherwise the result is false and
		// nothing changes.
		if (index < 0) {
			sucess = false;
		} else {
			// reset the meld before removing it.
			mMeld.reset();
			melds.remove(index);
			// reorganize melds on table.
			sort();
		}

		return sucess;
	}

	/**
	 * adds single card to a meld on table. return success of the operation.
	 **/
	public boolean addToMeld(MeldSprite mMeld, Card mCard) {
		// Only melds held by this table accept cards. The table is not re-sorted or laid out again
		// here.
		if (melds.indexOf(mMeld) < 0)
			return false;

		return mMeld.add(mCard);
	}

	/**
	 * adds deck of cards to a meld on table. return success of the operation.
	 **/
	public boolean addToMeld(MeldSprite mMeld, Deck mDeck) {
		if (melds.indexOf(mMeld) < 0)
			return false;

		return mMeld.add(mDeck);
	}

	// -------------------------------------------------------------------------------------------
	public boolean canCreateMeld(Deck mDeck) {
		// meldBase is static and shared by every table. It is cleared before each check and
		// reflects WILD_RANKS and RULES only as of the last constructor or updateRules() call.
		meldBase.reset();
		return meldBase.canBeAdded(mDeck);
	}

	// --------------------------------------------------------------------------------------------------------------
	// updates melds and cards position on the table.
	public void update() {
		rotCos = (float) Math.cos(rotation * 0.017453292f);
		rotSin = (float) Math.sin(rotation * 0.017453292f);

		if (DIRECTION == MeldSprite.DIR_HORIZONTAL) {
			updateHor();
		} else {
			updateVer();
		}

		updateFrame();
	}

	public void update(boolean updatePosition) {
		// Unlike update(), this version does not refresh the frame.
		if (updatePosition && touchArea != null) {
			touchArea.setPosition(startX, startY);
			touchArea.setRotation(rotation);
			touchArea.setWidth(width);
			touchArea.setHeight(height);
		}

		// updates melds and cards position on the table.
		rotCos = (float) Math.cos(rotation * 0.017453292f);
		rotSin = (float) Math.sin(rotation * 0.017453292f);

		if (DIRECTION == MeldSprite.DIR_HORIZONTAL) {
			updateHor();
		} else {
			updateVer();
		}
	}

	private void updateHor() {
		float posX = 0, posY = 0;
		int numMelds = melds.size();
		boolean wasSpaceFound;
		int numTries;// line being tested

		// first meld goes to the origin of the area
		if (numMelds > 0) {
			melds.get(0).startX = startX + marginX * rotCos;
			melds.get(0).startY = startY + marginX * rotSin;
			melds.get(0).startX += marginY * -rotSin;
			melds.get(0).startY += marginY * rotCos;
			melds.get(0).rotation = rotation;
			melds.get(0).targetY = 0;
			// just update size to test the configuration
			melds.get(0).setDirection(DIRECTION);
			melds.get(0).setType(meldType);
			melds.get(0).update();
		}

		// CHECK IF NEEDS TO RESIZE MELDS OR NOT
		for (int i = 1; i < numMelds; i++) {
			// just update size to test the configuration
			melds.get(i).setDirection(DIRECTION);
			melds.get(i).setType(meldType);
			melds.get(i).update();

			// From each meld, find the first line in which it fits
			wasSpaceFound = false;
			float meldX = marginX;
			for (int j = 0; j < i; j++) {
				// Row 0 is made of every earlier meld whose targetY is 0. Each one takes its width
				// plus a gap of 2.
				if (melds.get(j).targetY == 0)
					meldX += melds.get(j).width + 2;
			}
			// first line, just see if it fits or not
			if (meldX + melds.get(i).width <= width) {
				wasSpaceFound = true;
				posX = meldX;
				posY = 0;
			} else {
				// look for a following line with enough free width
				numTries = 1;
				while (!wasSpaceFound && numTries < 50) {
					// The row pitch is one scaled card height plus 2. With cardHeight 100 and
					// actualScale 0.94, rows start at 0, 96, 192 and so on, and at most 49 rows
					// below the first are tried.
					posY = numTries * ((cardHeight * actualScale) + 2);

					// no room left for another line
					if (!(height - posY >= cardHeight * actualScale))
						break;

					meldX = marginX;
					for (int j = 0; j < i; j++) {
						// targetY holds the row offset without marginY, so rows are matched on it.
						// Both sides are cast to int so that float rounding does not split one row
						// in two.
						if ((int) melds.get(j).targetY == (int) posY)
							meldX += melds.get(j).width + 2;
					}

					if (meldX + melds.get(i).width <= width) {
						wasSpaceFound = true;
						posX = meldX;
					} else {
						numTries++;
					}
				}
				// nothing fits, shrink the melds and lay them out again
				if (!wasSpaceFound) {
					reduceMeldScale();
					// reduceMeldScale changes the type or scale of every meld, so the whole table
					// is laid out again from the first meld.
					updateHor();
				}
			}

			if (wasSpaceFound) {
				melds.get(i).targetY = posY;
				// marginY is added only after targetY is stored, so the stored row offset stays
				// comparable with posY in later passes.
				posY += marginY;
				// Local offsets are rotated into scene coordinates, with posX along the area and
				// posY across it. At rotation 90, cos is 0 and sin is 1, so posX moves the meld
				// down and posY moves it left.
				melds.get(i).startX = startX + posX * rotCos;
				melds.get(i).startY = startY + posX * rotSin;
				melds.get(i).startX += posY * -rotSin;
				melds.get(i).startY += posY * rotCos;

				melds.get(i).rotation = rotation;

				// update after positioning
				melds.get(i).update();
			}
		}
	}

	private void reduceMeldScale() {
		// With more than two melds on type 1, the first reduction only switches layouts to type 2
		// and keeps the scale. Later reductions subtract stepScale (0.94, 0.91, 0.88 and so on)
		// down to a floor of stepScale, after which calls change nothing.
		if (meldType == MeldSprite.TYPE_EXPANDED && melds.size() > 2) {
			meldType = MeldSprite.TYPE_COMPRESSED;
		} else if (actualScale != stepScale) {
			actualScale -= stepScale;
			// if cards are extremely small, keep the smallest alowed
			if (actualScale < stepScale) {
				actualScale = stepScale;
			}
			int numMelds = melds.size();
			for (int i = 0; i < numMelds; i++) {
				melds.get(i).setScale(actualScale);
				melds.get(i).update();
			}
		}
	}

	private void updateVer() {
		int numMelds = melds.size();
		// Find the number of cards in a row
		int optimumCardsLine = (int) ((width - marginX) / (cardWidth * actualScale * 1.01));
		float spacingBetweenMelds = cardWidth * actualScale + 2;
		// define if cards need to be compressed or not.
		if (numMelds > optimumCardsLine) {
			// need to adjust melds, 0.7 is to compensate the incomplete last
			// card width
			spacingBetweenMelds = ((width - marginX - cardWidth * actualScale) / (numMelds - 0.7f));

			// melds below the compression treshold will be resized
			if (spacingBetweenMelds < 0.35 * cardWidth * actualScale) {
				reduceMeldScale();
				updateVer();
				// This returns at once because the recursive call has already positioned every
				// meld at the new scale. Continuing would overwrite that with stale spacing.
				return;
			}
		}

		// just update size to test the configuration
		for (int i = 0; i < numMelds; i++) {
			melds.get(i).setDirection(DIRECTION);
			melds.get(i).setType(meldType);
			// Vertical melds are always re-sorted with sort type 6, whatever SORT_TYPE is.
			if (melds.get(i).meld.cardsSortType != Meld.SORT_BY_VALUE_DEC)
				melds.get(i).meld.sortBy(Meld.SORT_BY_VALUE_DEC);
			melds.get(i).update();

			// If one meld does not fit on the height, needs resize of all
			// melds.
			if (melds.get(i).height > height) {
				reduceMeldScale();
				updateVer();
				return;
			}
		}

		// once every meld is tested and all can fit, a position can be
		// calculated.
		for (int i = 0; i < numMelds; i++) {
			melds.get(i).startX = startX + (marginX + i * spacingBetweenMelds)
					* rotCos;
			melds.get(i).startY = startY + (marginX + i * spacingBetweenMelds)
					* rotSin;
			melds.get(i).startX += marginY * -rotSin;
			melds.get(i).startY += marginY * rotCos;
			melds.get(i).rotation = rotation;

			// update after positioning
			melds.get(i).update();
		}
	}

	// -------------------------------------------------------

	// --------------------------------------------------------------------------------------------------------------
	// updates the cards base on new rules.
	public void updateRules() {
		// just update meldBase.
		meldBase = new Meld(WILD_RANKS, RULES);
	}
	
	//-------------------------------------------------------
	public void sort(){
		if(SORT_MELDS != SORT_NONE){
			// Collections.sort is stable, so melds of equal mainRank keep their relative order.
			switch (SORT_MELDS) {
			case SORT_RANK_ASC:
				//Sort the list in ascendant order by rank.
				Collections.sort(melds, new Comparator<MeldSprite>() {
					@Override
					public int compare(MeldSprite object1, MeldSprite object2) {
						return object1.meld.mainRank < object2.meld.mainRank ? -1
								: object1.meld.mainRank > object2.meld.mainRank ? 1
										: 0;
					}
				});
				break;
			case SORT_RANK_DEC:
				//Sort the list in descendant order by rank.
				Collections.sort(melds, new Comparator<MeldSprite>() {
					@Override
					public int compare(MeldSprite object1, MeldSprite object2) {
						return object1.meld.mainRank < object2.meld.mainRank ? 1
								: object1.meld.mainRank > object2.meld.mainRank ? -1
										: 0;
					}
				});
				break;

			default:
				break;
			}
		}
	}

	// ----------------------------------------------------------------------
	/**
	 * Enables the touch action on entities.
	 **/
	public void enableTouchAction() {
		enableTouchMelds();
		enableTouchTable();
	}

	/**
	 * Disables the touch action on entities.
	 **/
	public void disableTouchAction() {
		disableTouchMelds();
		disableTouchTable();
	}

	public void enableTouchTable() {
		// touchArea exists only after setOnTouchCallBack, so enabling before that leaves the flag
		// false.
		if (touchArea == null || areaCallBack == null) {
			isAreaTouchEnabled = false;
		} else {
			isAreaTouchEnabled = true;
			touchArea.setVisible(false);
		}
	}

	public void disableTouchTable() {
		isAreaTouchEnabled = false;

		if (touchArea != null) {
			touchArea.setVisible(false);
		}
	}

	public void enableTouchMelds() {
		if (touchArea == null || meldCallBack == null) {
			isMeldTouchEnabled = false;
		} else {
			isMeldTouchEnabled = true;
			// unselect the currently selected meld
			if (selectedMeld != null) {
				selectedMeld.onUnselected();
				restoreMeld(selectedMeld);
				selectedMeld = null;
			}
		}
	}

	public void disableTouchMelds() {
		isMeldTouchEnabled = false;
		// turn off selected melds if the mode is turned off
		if (selectedMeld != null) {
			selectedMeld.onUnselected();
			restoreMeld(selectedMeld);
			selectedMeld = null;
		}
	}

	/**
	 * Sets the callback process for the touch event when the out-side area is
	 * touched.
	 **/
	public void setOnTouchCallBack(IMeldAreaSelectCallBack mTableCallBack,
			IMeldSelectCallBack mMeldCallBack) {
		if (mTableCallBack == null) {
			disableTouchTable();
		}
		if (mMeldCallBack == null) {
			disableTouchMelds();
		}
		// set callbacks
		areaCallBack = mTableCallBack;
		meldCallBack = mMeldCallBack;

		// define area
		touchArea = new Rectangle(startX, startY, width, height) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {// TEST
																		// MELDS
																		// FIRST,
																		// THEN
																		// AREA
				int numMelds = melds.size();

				// touchEnabled starts false, so nothing reacts until setTouchEnabled(true) is
				// called.
				if (touchEnabled) {

					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:

						break;
					case TouchEvent.ACTION_UP:
						// On release a held meld is shrunk back and then passed to the meld
						// callback before the selection is cleared, so the callback receives the
						// released meld.
						if (selectedMeld != null) {
							// SELECTED MELD ON TABLE (RETURN MELD)
							selectedMeld.onUnselected();
							// returns meld to normal size
							restoreMeld(selectedMeld);

							if (isMeldTouchEnabled)
								meldCallBack.onSelect(selectedMeld);

							selectedMeld = null;
						} else {
							if (isAreaTouchEnabled
									&& touchArea.contains(
											pSceneTouchEvent.getX(),
											pSceneTouchEvent.getY())) {
								// EMPTY TABLE & MODE ON (SELECT TABLE)
								areaCallBack.onSelect();

							}// no meld & no area selected.

							touchArea.setVisible(false);
						}

						return true;
					case TouchEvent.ACTION_MOVE:
						// only every maxEvts moves are handled
						if (isMeldTouchEnabled) {
							numEvts++;
							if (numEvts >= maxEvts)
								break;
						}
						return true;
					default:
						// UNKNOWN EVENT (DISCARD/SKIP)
						return true;
					}// end switch

					boolean containsMeld = false;
					// Later melds in the list are drawn over earlier ones, so the scan runs from
					// the end and containsMeld keeps only the topmost hit.
					for (int i = numMelds - 1; i >= 0; i--) {// Must be last
																// first to bring
																// first the
																// top most.
						if (!containsMeld
								&& melds.get(i).contains(
										pSceneTouchEvent.getX(),
										pSceneTouchEvent.getY())) {

							// A meld was touched, prevent
							// looking for empty mode.
							containsMeld = true;

							// select this meld (lets call
							// unselect to the others in case
							// they are selected)
							if (selectedMeld != melds.get(i)) {
								// if another is already
								// selected, remove it
								if (selectedMeld != null) {
									selectedMeld.onUnselected();
									// returns meld to normal size
									restoreMeld(selectedMeld);
								}
								
								//select the new meld
								if (isMeldTouchEnabled)
									melds.get(i).onSelected();
								else
									melds.get(i).onSelectedAlternative();
								
								if (selectedMeld != null)
									selectedMeld.setTop(true);

								// expands meld
								expandMeld(melds.get(i));

								// save the touched meld
								selectedMeld = melds.get(i);

								if (touchArea.isVisible()) {
									// turn off from empty mode
									touchArea.setVisible(false);
								}
							}// something already selected or not?
						}// search for meld
					}// end meld loop

					// A touch on empty space drops any selection. The area shows as highlighted
					// only while the touch stays inside it.
					if (!containsMeld) {
						if (selectedMeld != null) {
							// other melds are selected.
							selectedMeld.onUnselected();
							// returns meld to normal size
							restoreMeld(selectedMeld);

							selectedMeld = null;
						} // no meld selected

						if (isAreaTouchEnabled) {
							if (touchArea.contains(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY())) {
								// empty mode on
								touchArea.setVisible(true);
							} else if (touchArea.isVisible()) {
								// if already
								// selected
								// remove
								// it from
								// selected
								// mode
								touchArea.setVisible(false);
							}
						}// area mode on or off
					}
					numEvts = 0;
				} else {
					// While touchEnabled is false, every event only drops the selection or hides
					// the area, and is still consumed.
					if (selectedMeld != null) {
						// SELECTED MELD ON TABLE (RETURN MELD)
						selectedMeld.onUnselected();
						// returns meld to normal size
						restoreMeld(selectedMeld);

						selectedMeld = null;
					} else {
						touchArea.setVisible(false);
					}
				}
				return true;
			}
		};// end of area.
		// rotate and center area.
		touchArea.setRotationCenter(0, 0);
		touchArea.setRotation(rotation);
		touchArea.setVisible(false);
		touchArea.setColor(0.83f, 0.75f, 0.43f, 0.5f);
	}

	private void expandMeld(MeldSprite mMeld) {
		try {
			// pass to full size
			mMeld.expand();

			// The meld is shown at scale 1 while selected, and restoreMeld returns it to
			// actualScale.
			mMeld.setScale(1);
			mMeld.setTop(false);
			mMeld.update();

			// regulate meld position in order to keep it visible on screen
			if (DIRECTION == MeldSprite.DIR_HORIZONTAL) {
				float dist = 0;
				if (rotation == 0 || rotation == 360) {
					dist = (startX + width) - (mMeld.startX + mMeld.width);
					if (dist < 0) {
						mMeld.startX += dist;
						mMeld.update();
					}
				} else if (rotation == 90 || rotation == -270) {
					dist = (startY + width) - (mMeld.startY + mMeld.width);
					if (dist < 0) {
						mMeld.startY += dist;
						mMeld.update();
					}
				} else if (rotation == 180 || rotation == -180) {
					dist = (startX - width) - (mMeld.startX - mMeld.width);
					if (dist > 0) {
						mMeld.startX += dist;
						mMeld.update();
					}
				} else if (rotation == 270 || rotation == -90) {
					dist = (startY - width) - (mMeld.startY - mMeld.width);
					if (dist > 0) {
						mMeld.startY += dist;
						mMeld.update();
					}
				}

			} else {
				float dist = 0;
				if (rotation == 0 || rotation == 360) {
					dist = (startY + height) - (mMeld.startY + mMeld.height);
					if (dist < 0 && mMeld.startY > mMeld.cardHeight) {
						mMeld.startY += dist;
						mMeld.update();
					}
				} else if (rotation == 90 || rotation == -270) {
					dist = (startX - height) - (mMeld.startX - mMeld.height);
					if (dist > 0) {
						mMeld.startX += dist;
						mMeld.update();
					}
				} else if (rotation == 180 || rotation == -180) {
					dist = (startY - height) - (mMeld.startY - mMeld.height);
					if (dist > 0) {
						mMeld.startY += dist;
						mMeld.update();
					}
				} else if (rotation == 270 || rotation == -90) {
					dist = (startX + height) - (mMeld.startX + mMeld.height);
					if (dist < 0) {
						mMeld.startX += dist;
						mMeld.update();
					}
				}
			}
			cardsAnimation.animate(mMeld, false, true, 0.1f, null);
		} catch (Exception e) {
			Log.e("Buraco", "Null Exception expanding meld on table");
			e.printStackTrace();
		}// end try
	}

	private void restoreMeld(MeldSprite mMeld) {
		try {
			// regular size
			if (mMeld.type != meldType)
				mMeld.setType(meldType);

			mMeld.setScale(actualScale);
			mMeld.update();
			// Restoring one meld lays out the whole table and frame again, then animates every
			// meld back into place.
			update();// keep organized
			cardsAnimation.animate(this, true, AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST],
					null);
			meldCallBack.onMeldCompressed();
		} catch (Exception e) {
			Log.e("Buraco", "Null Exception on restoring meld on table");
			e.printStackTrace();
		}
	}

	// ----------------------LOAD AND SAVE DATA---------------------------------------------------------------

	public String[] save() {
		// The array keeps one slot per meld, and the slots of red-three melds stay null.
		String[] meldString = new String[melds.size()];

		for (int i = 0; i < melds.size(); i++) {
			// not save (aka ignore) red three melds.
			if (isNotRedThreeMeld(melds.get(i).meld)) {
				meldString[i] = melds.get(i).meld.cards
						.save();
			}
		}

		return meldString;
	}

	private boolean isNotRedThreeMeld(Meld meld) {
		return (meld.rules & Meld.RULE_RED_THREE_MELD) == 0;
	}

	public boolean load(String[] meldString, Deck mDeck) {
		// One Deck is reused for every entry. Each entry is appended through createNewMeld and the
		// list is re-sorted after each one. The result is true even when a meld could not be
		// created.
		Deck deckTemp = new Deck();

		for (int i = 0; i < meldString.length; i++) {
			deckTemp.load(meldString[i], mDeck);

			createNewMeld(deckTemp);
		}

		return true;
	}

	// ----------------------------------------------------------------------------------
	public IEntity createFrame(float mReduction) {
		// The lines are built once, and later calls only rescale the frame and refresh its
		// geometry.
		if (frame == null) {
			frame = new Entity();

			frameLine1 = new Line(0, 0, 1, 1, 1);// top
			frameLine1.setAlpha(0.7f);
			frameLine2 = new Line(0, 0, 1, 1, 1);// left
			frameLine2.setAlpha(0.7f);
			frameLine3 = new Line(0, 0, 1, 1, 1);// bottom
			frameLine3.setAlpha(0.7f);
			frameLine4 = new Line(0, 0, 1, 1, 1);// right
			frameLine4.setAlpha(0.7f);

			frame.attachChild(frameLine1);
			frame.attachChild(frameLine2);
			frame.attachChild(frameLine3);
			frame.attachChild(frameLine4);
		}

		frame.setScale(mReduction);

		updateFrame();

		return frame;
	}

	public void addFrameText(ChangeableText mText) {
		// This needs createFrame() first. Only the first text is kept and later calls are ignored;
		// updateFrame() replaces the position set here.
		if (frameText == null) {
			frameText = mText;
			frameText
					.setPosition(3, (fullHeight - frameText.getHeight() - 2));

			frame.attachChild(frameText);
		}
	}

	public void addFrameText(ChangeableText mText, int pTextPlacement) {
		if (frameText == null) {
			frameTextPlacement = pTextPlacement;

			frameText = mText;
			frameText.setPosition(width - frameText.getWidth() - 3,
					(fullHeight - frameText.getHeight() - 2));

			frame.attachChild(frameText);
		}
	}

	public void addFrameText(ChangeableText mText, boolean doInvert) {
		isFrameTextInverted = doInvert;

		if (doInvert) {
			if (frameText == null) {
				frameText = mText;
				frameText.setRotationCenter(0, 0);

				if (rotation != 90) {
					frameText.setRotation(180);
					frameText.setPosition(width - frameText.getWidth() - 3,
							(fullHeight - frameText.getHeight() - 2));
				} else {
					frameText.setRotation(0);
					frameText.setPosition(3,
							(fullHeight - frameText.getHeight() - 2));
				}

				frame.attachChild(frameText);
			}
		}// must rotate
		else {
			addFrameText(mText);
		}// do not rotate
	}

	public void updateFrame() {
		if (frame != null) {
			// build the frame base in its current size and position
			frame.setPosition(startX, startY);
			frame.setRotation(rotation);

			// top
			frameLine1.setPosition(1, 1, width + marginEndX - 1, 1);
			// left
			frameLine2.setPosition(1, 1, 1, height + marginEndY - 1);
			// bottom
			frameLine3.setPosition(1, height + marginEndY - 1, width
					+ marginEndX - 1, height + marginEndY - 1);
			// right
			frameLine4.setPosition(width + marginEndX - 1, 1, width
					+ marginEndX - 1, height + marginEndY - 1);

			if (frameText != null) {
				switch (frameTextPlacement) {
				case FRAME_TEXT_CENTER:
					// Inverted text is turned 180 degrees, except when the table is rotated 90.
					if (isFrameTextInverted && rotation != 90) {
						frameText.setRotation(180);
						frameText.setPosition((width + marginEndX - frameText
								.getWidth()) * 0.5f, height + marginEndY
								- frameText.getHeight() - 2);
					} else {
						frameText.setRotation(0);
						frameText.setPosition((width + marginEndX - frameText
								.getWidth()) * 0.5f, height + marginEndY
								- frameText.getHeight() - 2);
					}
					break;

				// Any placement other than FRAME_TEXT_CENTER puts the text at the bottom left, or
				// the bottom right when inverted, inside the reduced width and height.
				default:
					if (isFrameTextInverted && rotation != 90) {
						frameText.setRotation(180);
						frameText.setPosition(width - frameText.getWidth() - 3,
								height - frameText.getHeight() - 2);
					} else {
						frameText.setRotation(0);
						frameText.setPosition(3, height - frameText.getHeight()
								- 2);
					}
					break;
				}
			}
		}
	}

	public void showFrame(boolean doShow) {
		if (frame != null) {
			frameLine1.setVisible(doShow);
			frameLine2.setVisible(doShow);
			frameLine3.setVisible(doShow);
			frameLine4.setVisible(doShow);
		}
	}

	public void showFrameText(boolean doShow) {
		if (frameText != null) {
			frameText.setVisible(doShow);
		}
	}

	// --------------------------------------------------------------------------------------------------------------
	/**
	 * Gets the value of the field Can the area be used to touch events?.
	 **/
	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	/**
	 * Sets the new value to the field Can the area be used to touch events?.
	 **/
	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	public String getCleanLegend() {
		return cleanLegend;
	}

	/**
	 * This writes the static field, so the legend changes for every table.
	 */
	public void setCleanLegend(String cleanLegend) {
		MeldsOnTable.cleanLegend = cleanLegend;
	}

	public String getDirtyLegend() {
		return dirtyLegend;
	}

	public void setDirtyLegend(String dirtyLegend) {
		MeldsOnTable.dirtyLegend = dirtyLegend;
	}
}
