package com.galrelio.buraco;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.lormeren.buraco.model.Turn;
import com.lormeren.buraco.model.TurnState;
import com.lormeren.ui.button.ButtonPositionManager;
import com.galrelio.buraco.ai.AIManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Buraco extends BaseGameActivity implements IServerCommandCallBack {
	private static int CAMERA_WIDTH = 800;
	private static int CAMERA_HEIGHT = 480;

	public static int[] DIST_PLAYER_ALIGN = new int[] { 0, 0, 0, 0 };

	public static float STOCK_X = 0, STOCK_Y = 0, STOCK_R = 0;
	public static float ARROW_STOCK_X = 0, ARROW_STOCK_Y = 0, ARROW_STOCK_R = 0;
	public static float ARROW_DISCARD_X = 0, ARROW_DISCARD_Y = 0,
			ARROW_DISCARD_R = 0;

	public static float[] POT_X = new float[] { 0, 0 },
			POT_Y = new float[] { 0, 0 }, POT_R = new float[] { 0, 0 };

	public static float DISCARD_X = 0, DISCARD_Y = 0, DISCARD_R = 0,
			DISCARD_W = 0;

	public static float PLAYER_MELDS_AREA_X = 0, PLAYER_MELDS_AREA_Y = 0,
			PLAYER_MELDS_AREA_WIDTH = 0, PLAYER_MELDS_AREA_HEIGHT = 0,
			PLAYER_MELDS_AREA_ROT = 0, PLAYER_MELDS_AREA_MARGIN_X = 0,
			PLAYER_MELDS_AREA_MARGIN_Y = 0, PLAYER_MELDS_AREA_MARGIN_END_X = 0,
			PLAYER_MELDS_AREA_MARGIN_END_Y = 0;

	public static float RIVAL_MELDS_AREA_X = 0, RIVAL_MELDS_AREA_Y = 0,
			RIVAL_MELDS_AREA_WIDTH = 0, RIVAL_MELDS_AREA_HEIGHT = 0,
			RIVAL_MELDS_AREA_ROT = 0, RIVAL_MELDS_AREA_MARGIN_X = 0,
			RIVAL_MELDS_AREA_MARGIN_Y = 0, RIVAL_MELDS_AREA_MARGIN_END_X = 0,
			RIVAL_MELDS_AREA_MARGIN_END_Y = 0;

	public static float BUTTONS_SCREEN_X = 0, BUTTONS_SCREEN_Y = 0,
			BUTTONS_SCREEN_R = 0;

	public static float DECK_NUM_X = 0, DECK_NUM_Y = 0, DECK_NUM_R = 0;

	public static float DISCARD_LEGEND_X = 0, DISCARD_LEGEND_Y = 0,
			DISCARD_LEGEND_R = 0;

	private Card potTopBackCard, potBottomBackCard;
	private Sprite sptArrowStock, sptArrowDiscardPile;
	private Text discardLegend;
	private ChangeableText deckNumCards;
	private ChangeableText playerMeldPointsText;
	private ChangeableText rivalMeldPointsText;

	private LinearLayout adContainerLayout;
	private EndRoundView endRoundView;

	private float cardHeight;
	private float cardScale;
	private float cardWidth;

	private int screenOrientation, landscapeOrientation1, landscapeOrientation2;

	// Whether the layout may currently follow the device rotation
	private boolean canChangeOrientation;
	private int prefOrientationType;
	private long orientationDelay;
	
	private CardsAnimation cardsAnimation;
	private ButtonPositionManager screenButtonsPositionManager;

	private Rectangle stockTouchArea;

	private IPlayerHand[] players;
	private int turn;
	private boolean mustBuy;

	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;
	private MeldSprite discardPile;
	private Turn mpTurn;

	private int playerMeldedPoints;
	private int rivalMeldedPoints;

	// Preferences from config
	private boolean prefShowHints;
	private int prefNumPlayers, prefDirection;
	private int prefTotalPoints;
	private boolean prefAllowJoker, prefAllowGroup, prefOpenDiscard,
			prefDiscardFirstAuto, pref2AWorth500, prefAAWorth1000,
			prefAllowAA, prefAllowHalfCleanRuns;
	private int prefGoOutCond;
	private int prefMinPointsToMeldLowScore;
	private int prefMinPointsToMeldHighScore;

	// Repositions all scene entities for the current orientation constants
	private void updateScreenEntities() {
		try {
			// Pot
			if (potBottomBackCard != null) {
				CardSpriteManager.setTop(potBottomBackCard);
				cardsAnimation.move(potBottomBackCard, Buraco.POT_X[0], Buraco.POT_Y[0], Buraco.POT_R[0], null);
			}

			if (potTopBackCard != null) {
				CardSpriteManager.setTop(potTopBackCard);
				cardsAnimation.move(potTopBackCard, Buraco.POT_X[1], Buraco.POT_Y[1], Buraco.POT_R[1], null);
			}

			// Discard pile
			discardPile.setMaxWidth(Buraco.DISCARD_W);
			discardPile.setFixedTouchArea(Buraco.DISCARD_W, cardHeight);
			discardPile.startX = Buraco.DISCARD_X;
			discardPile.startY = Buraco.DISCARD_Y;
			discardPile.rotation = Buraco.DISCARD_R;
			discardPile.update();
			cardsAnimation.animate(discardPile, true, false, null);

			// Stock Pile
			stockTouchArea.setPosition(Buraco.STOCK_X, Buraco.STOCK_Y);
			stockTouchArea.setRotation(Buraco.STOCK_R);

			// The stock count stays hidden while the stock moves and reappears in the animation
			// callback, together with any turn arrows.
			deckNumCards.setVisible(false);
			updateDiscardLegendPosition();
			updateStockNumCardsPosition();
			cardsAnimation.moveStock(Buraco.STOCK_X, Buraco.STOCK_Y, Buraco.STOCK_R, new IAnimationCallBack() {
				@Override
				public void onAnimationEnd() {
					deckNumCards.setVisible(true);

					// Game mode 1 uses the local turn index, where 0 is this device's player.
					// Other modes check the server turn: DRAW for this player shows both arrows,
					// any other state for this player shows only the discard arrow.
					if (BuracoGameManager.gameMode == 1) {
						if (turn == 0) {
							if (mustBuy) {
								showStockAndDiscardArrows();
							} else {
								showOnlyDiscardArrow();
							}
						}
					} else {
						if (mpTurn != null) {
							if (mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId()) && mpTurn.getTurnState() == TurnState.DRAW) {
								showStockAndDiscardArrows();
							} else if (mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
								showOnlyDiscardArrow();
							}
						}
					}
				}
			});

			playerMelds.startX = Buraco.PLAYER_MELDS_AREA_X;
			playerMelds.startY = Buraco.PLAYER_MELDS_AREA_Y;
			playerMelds.rotation = Buraco.PLAYER_MELDS_AREA_ROT;
			// The usable width and height exclude the end margins. The end margins are also passed
			// on separately below.
			playerMelds.width = Buraco.PLAYER_MELDS_AREA_WIDTH - Buraco.PLAYER_MELDS_AREA_MARGIN_END_X;
			playerMelds.height = Buraco.PLAYER_MELDS_AREA_HEIGHT - Buraco.PLAYER_MELDS_AREA_MARGIN_END_Y;
			playerMelds.marginX = Buraco.PLAYER_MELDS_AREA_MARGIN_X;
			playerMelds.marginY = Buraco.PLAYER_MELDS_AREA_MARGIN_Y;
			playerMelds.marginEndX = Buraco.PLAYER_MELDS_AREA_MARGIN_END_X;
			playerMelds.marginEndY = Buraco.PLAYER_MELDS_AREA_MARGIN_END_Y;
			playerMelds.update(true);
			playerMelds.updateFrame();
			cardsAnimation.animate(playerMelds, true, null);

			rivalMelds.startX = Buraco.RIVAL_MELDS_AREA_X;
			rivalMelds.startY = Buraco.RIVAL_MELDS_AREA_Y;
			rivalMelds.rotation = Buraco.RIVAL_MELDS_AREA_ROT;
			rivalMelds.width = Buraco.RIVAL_MELDS_AREA_WIDTH - Buraco.RIVAL_MELDS_AREA_MARGIN_END_X;
			rivalMelds.height = Buraco.RIVAL_MELDS_AREA_HEIGHT - Buraco.RIVAL_MELDS_AREA_MARGIN_END_Y;
			rivalMelds.marginX = Buraco.RIVAL_MELDS_AREA_MARGIN_X;
			rivalMelds.marginY = Buraco.RIVAL_MELDS_AREA_MARGIN_Y;
			rivalMelds.marginEndX = Buraco.RIVAL_MELDS_AREA_MARGIN_END_X;
			rivalMelds.marginEndY = Buraco.RIVAL_MELDS_AREA_MARGIN_END_Y;
			rivalMelds.update(true);
			rivalMelds.updateFrame();
			cardsAnimation.animate(rivalMelds, true, null);

			// Arrows
			sptArrowStock.setPosition(Buraco.ARROW_STOCK_X, Buraco.ARROW_STOCK_Y);
			sptArrowStock.setRotation(Buraco.ARROW_STOCK_R);

			sptArrowDiscardPile.setPosition(Buraco.ARROW_DISCARD_X, Buraco.ARROW_DISCARD_Y);
			sptArrowDiscardPile.setRotation(Buraco.ARROW_DISCARD_R);

			// Arrows are hidden here and shown again only by the stock animation callback above.
			sptArrowStock.setVisible(false);
			sptArrowDiscardPile.setVisible(false);
			setArrowsAtTop();

			// Players
			for (int i = 0; i < 4; i++) {
				players[i].setAlign(DIST_PLAYER_ALIGN[i]);
				players[i].update();

				if (i != 0) { // not player
					cardsAnimation.animate(players[i], true, null);
				}
			}

			// Black screen
			bringBlackScreenToTop();
			// The local hand is animated only after the black screen is brought to the top, unlike
			// the other hands.
			cardsAnimation.animate(players[0], true, null);

			updateWaitingServerScreen();
			updateScreenButtonsPosition();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setArrowsAtTop() {
		CardSpriteManager.setTop(sptArrowStock);
		CardSpriteManager.setTop(sptArrowDiscardPile);
	}

	private void setStockNumCardsPortrait() {
		DECK_NUM_X = Buraco.STOCK_X
				+ cardWidth - 41 * cardScale;
		DECK_NUM_Y = Buraco.STOCK_Y
				+ cardHeight
				- deckNumCards.getHeightScaled() - 2 * cardScale;
		DECK_NUM_R = 0;
	}

	private void setStockNumCardsLandscape() {
		DECK_NUM_X = Buraco.STOCK_X
				- cardWidth + 3 * cardScale;
		DECK_NUM_Y = Buraco.STOCK_Y
				- cardHeight + 3 * cardScale;
		DECK_NUM_R = 90;
	}

	private void setStockNumCardsLandscapeInverted() {
		DECK_NUM_X = Buraco.STOCK_X + cardWidth
				- deckNumCards.getHeightScaled();
		DECK_NUM_Y = Buraco.STOCK_Y + cardHeight - 41 * cardScale;
		DECK_NUM_R = -90;
	}

	/**
	 * Orientation type 1 follows the sensed orientation, type 3 is fixed landscape, and any other
	 * value is portrait. The same three-way choice appears for the legend and the buttons.
	 */
	private void updateStockNumCardsPosition() {
		if (prefOrientationType == 1) {
			if (screenOrientation == landscapeOrientation1) {
				setStockNumCardsLandscape();
			} else if (screenOrientation == landscapeOrientation2) {
				setStockNumCardsLandscapeInverted();
			} else {
				setStockNumCardsPortrait();
			}
		} else if (prefOrientationType == 3) {
			setStockNumCardsLandscape();
		} else {
			setStockNumCardsPortrait();
		}

		// Applies the constants just computed by one of the setters above.
		deckNumCards.setRotation(Buraco.DECK_NUM_R);
		deckNumCards.setPosition(Buraco.DECK_NUM_X, Buraco.DECK_NUM_Y);
	}

	private void setDiscardLegendPortrait() {
		// Centres the legend horizontally on the camera. For example, a legend 200 wide gives X =
		// (800 - 200) * 0.5 = 300. It is also centred vertically on the discard card's height.
		DISCARD_LEGEND_X = (CAMERA_WIDTH - discardLegend.getWidth()) * 0.5f;
		DISCARD_LEGEND_Y = Buraco.DISCARD_Y
				+ (cardHeight - discardLegend.getHeight()) * 0.5f;
		DISCARD_LEGEND_R = 0;
	}

	private void setDiscardLegendLandscape() {
		DISCARD_LEGEND_X = Buraco.DISCARD_X
				- DISCARD_W + discardLegend.getHeight() + 5;
		DISCARD_LEGEND_Y = Buraco.DISCARD_Y - discardLegend.getWidth()
				- (cardHeight - discardLegend.getWidth()) * 0.5f;
		DISCARD_LEGEND_R = 90;
	}

	private void setDiscardLegendLandscapeInverted() {
		DISCARD_LEGEND_X = Buraco.DISCARD_X + DISCARD_W
				- discardLegend.getHeight() - 5;
		DISCARD_LEGEND_Y = Buraco.DISCARD_Y
				+ discardLegend.getWidth()
				+ (cardHeight - discardLegend.getWidth()) * 0.5f;
		DISCARD_LEGEND_R = -90;
	}

	private void updateDiscardLegendPosition() {
		if (prefOrientationType == 1) {
			if (screenOrientation == landscapeOrientation1) {
				setDiscardLegendLandscape();
			} else if (screenOrientation == landscapeOrientation2) {
				setDiscardLegendLandscapeInverted();
			} else {
				setDiscardLegendPortrait();
			}
		} else if (prefOrientationType == 3) {
			setDiscardLegendLandscape();
		} else {
			setDiscardLegendPortrait();
		}

		discardLegend.setRotation(Buraco.DISCARD_LEGEND_R);
		discardLegend.setPosition(Buraco.DISCARD_LEGEND_X, Buraco.DISCARD_LEGEND_Y);
	}

	private void updateScreenButtonsPosition() {
		if (prefOrientationType == 1) {
			if (screenOrientation == landscapeOrientation1) {
				setScreenButtonsLandscape();
			} else if (screenOrientation == landscapeOrientation2) {
				setScreenButtonsLandscapeInverted();
			} else {
				setScreenButtonsPortrait();
			}
		} else if (prefOrientationType == 3) {
			setScreenButtonsLandscape();
		} else {
			setScreenButtonsPortrait();
		}

		// The constants are updated even when no button manager exists yet.
		if (screenButtonsPositionManager != null) {
			screenButtonsPositionManager.setPosition(BUTTONS_SCREEN_X, BUTTONS_SCREEN_Y, BUTTONS_SCREEN_R);
		}
	}

	private void setScreenButtonsPortrait() {
		// Converts 7 dip to pixels, so density 2 gives 14. With an ad container 100 high and
		// cardScale 1, Y is 14 + 100 + 10 = 124. Before layout, getHeight returns 0, so the ad
		// offset is then missing.
		int y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());

		// Buttons under adContainerLayout
		y += adContainerLayout.getHeight();

		BUTTONS_SCREEN_X = CAMERA_WIDTH - 70 * cardScale;
		BUTTONS_SCREEN_Y = y + (10 * cardScale);
		BUTTONS_SCREEN_R = 0;
	}

	private void setScreenButtonsLandscape() {
		BUTTONS_SCREEN_X = CAMERA_WIDTH - (10 * cardScale);
		BUTTONS_SCREEN_Y = CAMERA_HEIGHT - 70 * cardScale;
		BUTTONS_SCREEN_R = -90f;
	}

	private void setScreenButtonsLandscapeInverted() {
		BUTTONS_SCREEN_X = (10 * cardScale);
		BUTTONS_SCREEN_Y = 70 * cardScale;
		BUTTONS_SCREEN_R = 90f;
	}

	// Player Melds box
	public void updateMeldedPoints() {
		try {
			// Update rival melded points
			rivalMeldedPoints = 0;

			int jMax = rivalMelds.melds.size();
			int j;

			for (j = 0; j < jMax; j++) {
				rivalMeldedPoints += Points.meldPoints(rivalMelds.melds
						.get(j).meld);
			}

			if (prefNumPlayers == 4) { // Bind rival and partner
				// melded points
				rivalMeldPointsText.setText(getResources().getString(
						R.string.dialog_rival_team)
						+ " - " + rivalMeldedPoints);
			} else {
				rivalMeldPointsText.setText(getResources().getString(
						R.string.dialog_rival)
						+ " - " + rivalMeldedPoints);
			}

			// Moves the points text to the last child index and gives it z-index -10.
			rivalMelds.frame.setChildIndex(rivalMelds.frameText,
					rivalMelds.frame.getChildCount() - 1);
			rivalMelds.frameText.setZIndex(-10);
			rivalMelds.updateFrame();

			// Update player melded points
			playerMeldedPoints = 0;

			jMax = playerMelds.melds.size();

			for (j = 0; j < jMax; j++) {
				playerMeldedPoints += Points.meldPoints(playerMelds.melds
						.get(j).meld);
			}

			if (prefNumPlayers == 4) { // Bind player and partner melded
				// points
				playerMeldPointsText.setText(getResources().getString(
						R.string.dialog_player_team)
						+ " - " + playerMeldedPoints);
			} else {
				playerMeldPointsText.setText(getResources().getString(
						R.string.dialog_player)
						+ " - " + playerMeldedPoints);
			}

			playerMelds.frame.setChildIndex(playerMelds.frameText,
					playerMelds.frame.getChildCount() - 1);
			playerMelds.frameText.setZIndex(-10);
			playerMelds.updateFrame();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateRules() {
		// Any value other than "2" gives four players.
		if (PreferenceRules.getNumPlayers(getApplicationContext()).equals("2"))
			prefNumPlayers = 2;
		else
			prefNumPlayers = 4;

		prefDirection = 1;

		// Any difficulty other than "easy" or "normal" keeps type 3.
		AIManager.setType(3);

		if (PreferenceRules.getDifficult(getApplicationContext()).equals("easy"))
			AIManager.setType(1);
		else if (PreferenceRules.getDifficult(getApplicationContext()).equals("normal"))
			AIManager.setType(2);
		else
			AIManager.setType(3);

		prefTotalPoints = -1;
		
		prefDiscardFirstAuto = true;

		prefMinPointsToMeldLowScore = 0;
		prefMinPointsToMeldHighScore = 0;

		if (PreferenceRules.getAllowJoker(getApplicationContext()))
			prefAllowJoker = true;
		else
			prefAllowJoker = false;

		if (PreferenceRules.getAllowGroup(getApplicationContext()))		
			prefAllowGroup = true;
		else
			prefAllowGroup = false;

		if (PreferenceRules.getDiscardOpen(getApplicationContext())) {		
			prefOpenDiscard = true;

			// The discard pile type is 1 when open and 3 when closed. The AI reads the same flag.
			discardPile.setType(1);
			AIManager.isDiscardOpen = true;
		} else {
			prefOpenDiscard = false;

			discardPile.setType(3);
			AIManager.isDiscardOpen = false;
		}

		pref2AWorth500 = true;
		prefAllowAA = true;
		prefAAWorth1000 = true;
		prefAllowHalfCleanRuns = false;

		if (PreferenceRules.getGoOutClean(getApplicationContext()))
			prefGoOutCond = 2;
		else
			prefGoOutCond = 1;

		// RULES is 1, or 3 when groups are allowed. These are static fields shared by every
		// MeldsOnTable, so they must be set before updateRules is called on each one.
		MeldsOnTable.RULES = 1;

		if (prefAllowGroup)
			MeldsOnTable.RULES += 2;

		MeldsOnTable.CHECK_HALF_CLEAN = prefAllowHalfCleanRuns;
		playerMelds.updateRules();
		rivalMelds.updateRules();

		// The Points and AIManager settings are static, so they apply to every game until
		// updateRules runs again.
		Points.doAKWorth500 = pref2AWorth500;
		Points.doAAWorth1000 = prefAAWorth1000;
		Points.isAAAlowed = prefAllowAA;
		Points.isHalfCleanAllowed = prefAllowHalfCleanRuns;

		AIManager.areGroupsAllowed = prefAllowGroup;
		AIManager.numPlayers = prefNumPlayers;
	}

	/**
	 * Maps sensor degrees to an orientation code: under 45 or over 315 gives 1, 45 to 134 gives 3,
	 * 135 to 224 gives 4, the rest gives 2. For example, 100 degrees gives 3 and 300 gives 2.
	 */
	private void onChangeOrientation(int degrees) {
		// Orientation not known (device flat or sensor unavailable)
		if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
			return;
		}
		
		// Check if user can change CURRENT screen orientation
		if (!canChangeOrientation) {
			return;
		}
		
		// Verify preferences
		if (prefOrientationType != 1) {
			return;
		}

		// Ignore changes arriving too quickly after the previous one
		if ((System.currentTimeMillis() - orientationDelay) < 500) {
			return;
		}

		int newOrientation;

		if (degrees < 45 || degrees > 315) {
			newOrientation = 1;
		} else {
			if (degrees < 135) {
				newOrientation = 3;
			} else if (degrees < 225) {
				newOrientation = 4;
			} else {
				newOrientation = 2;
			}
		}

		// Upside down is treated as portrait
		if (newOrientation == 4) {
			newOrientation = 1;
		}

		if (newOrientation != screenOrientation) {
			orientationDelay = System.currentTimeMillis();

			// Save new screen new orientation
			screenOrientation = newOrientation;

			// Change screen dimensions
			updateOrientationConstants();

			updateScreenEntities();
			updateBannerState();
		}
	}
	
	private Toast toast;

	private void showToast(final String out) {
		// Nothing is shown when hints are off or while the end-of-round view is visible.
		if (prefShowHints && !endRoundView.isShown()) {
			// A Toast must be created and shown on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// One toast is reused, so a new hint replaces the current text instead of
					// queueing another toast.
					if (toast != null) {
						toast.setText(out);
						toast.setDuration(Toast.LENGTH_SHORT);
					} else {
						// The gravity and offset are set only when the toast is first created, so
						// later changes to cardHeight do not move it. The offset lifts it one card
						// height plus 5 dip above the bottom.
						toast = Toast.makeText(getApplicationContext(), out,
								Toast.LENGTH_SHORT);

						int marginPadding = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 5, Buraco.this.getResources()
										.getDisplayMetrics());

						// Adjust Y from bottom
						toast.setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.BOTTOM, 0, (int) (Buraco.this.cardHeight + marginPadding));
					}

					toast.show();
				}
			});
		}
	}

	private void showAvatarToast(String username, String avatar) {
		showToast(getString(R.string.turn_of) + " " + username);
	}
}
