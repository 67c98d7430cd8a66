package com.galrelio.buraco;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.lormeren.playgames.GooglePlayGames;
import com.lormeren.smartads.SmartAds;
import com.lormeren.ui.dialog.DialogManager;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.buraco.ai.AIActionList;
import com.galrelio.buraco.ai.AIManager;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.buraco.stores.StoresConfigs;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.library.cards.melds.highlight.MeldHighlightManager;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.login.GameSelection;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.share.ShareManager;
import com.galrelio.share.ShareOptions;

import java.util.ArrayList;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Buraco extends BaseGameActivity implements IServerCommandCallBack {

	private Sprite sptArrowStock;
	private Sprite sptArrowDiscardPile;

	private CardsAnimation cardsAnimation;
	private HandReleaseMultipleExpand humanPlayerHand;
	private boolean mustBuy;

	public int firstPlayer;
	private int turn;
	private int turnInc;
	private boolean isLastTurn;
	private int roundNum;

	private int playerGotPot;
	private int rivalGotPot;

	private boolean playerWentOut;
	private boolean rivalWentOut;

	private boolean canChangeOrientation;
	private int landscapeOrientation1;
	private int landscapeOrientation2;
	private int screenOrientation;

	private boolean isFirstTurn;
	private int minPointsToMeldPlayer;
	private int minPointsToMeldRival;

	private Deck deck;
	private Deck deckOriginal;
	private Deck savedDiscard;
	private Deck jokers;
	private Deck potBottom;
	private Deck potTop;

	private boolean doSaveStats;

	private SavedGame savedGameState;

	private int prefNumPlayers;
	private int prefTotalPoints;
	private int prefDirection;
	private int prefGoOutCond;
	private boolean prefAllowJoker;
	private int prefMinPointsToMeldLowScore;
	private int prefMinPointsToMeldHighScore;
	private boolean prefShowMeldArea;
	private boolean prefShowMeldPoints;

	private SmartAds smartAds;

	private int potTurn;

	private String alertTextString;
	private Dialog dialog;

	private ChangeableText deckNumCards;
	private Text discardLegend;
	private MeldSprite discardPile;
	private ChangeableText playerMeldPointsText;
	private ChangeableText rivalMeldPointsText;
	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;

	private boolean hasAIFinished;
	private AIActionList savedActions;

	private IPlayerHand[] players;
	private SparseArray<GamePlayerProfile> originalPlayersProfiles;

	private ArrayList<Integer> pointsPlayerPerRound;
	private ArrayList<Integer> pointsRivalPerRound;

	private int playerMeldedPoints;
	private int rivalMeldedPoints;
	private boolean remainingCards;

	private int pointsPlayerRound;
	private int pointsRivalRound;
	private int pointsPlayerGame;
	private int pointsRivalGame;

	private boolean ignoreLobbyCommand;

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			GameSoundsManager.INSTANCE.playWarning();
			// gameMode 1 is single-player, which only finishes the activity. The other branch also
			// leaves the server session.
			if (BuracoGameManager.gameMode == 1) {
				dialog = DialogManager.INSTANCE.getAlertOptions(this,
						getResources().getString(R.string.leave_game),
						getResources().getString(R.string.your_game_will_be_saved),
						getResources().getString(R.string.leave),
						getResources().getString(R.string.cancel_b),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								GameSoundsManager.INSTANCE.playAction();
								Buraco.this.removeDialog(1);
								Buraco.this.cancelPlayerTimeoutLimit();
								Buraco.this.finish();
								Buraco.this.startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
								if (smartAds != null) {
									showTheRightEndMatchInterstitial();
								}
						    }
						},
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								GameSoundsManager.INSTANCE.playAction();
								Buraco.this.removeDialog(1);
						    }
						});
			} else {
				dialog = DialogManager.INSTANCE.getAlertOptions(this,
						getResources().getString(R.string.abandon_game),
						getResources().getString(R.string.in_abandoning_game),
						getResources().getString(R.string.leave),
						getResources().getString(R.string.cancel_b),
						new View.OnClickListener() {
							@Override
    						public void onClick(View v) {
								GameSoundsManager.INSTANCE.playAction();
    							removeDialog(1);
								// This flag is raised before leaving the lobby, and the server
								// callbacks are detached before disconnect, so this activity
								// receives no further server events while it exits.
								ignoreLobbyCommand = true;
    							mpExitGameAndGoBackToLobby();
    							PlayerProfile.INSTANCE.setCurrentInterruptedGame(null);
    							ServerManager.INSTANCE.setCommandCallBack(null);
    							ServerManager.INSTANCE.setConnectionCallBack(null);
    							ServerManager.INSTANCE.disconnect();
    							cancelPlayerTimeoutLimit();
    							startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    							if (smartAds != null) {
    								showTheRightEndMatchInterstitial();
    							}
						    }
						},
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								GameSoundsManager.INSTANCE.playAction();
								Buraco.this.removeDialog(1);
						    }
						});
			}
			break;
		case 3: {
			String message;
			if (prefGoOutCond == 2) {
				message = getResources().getString(R.string.hint_clean_run);
			} else {
				message = getResources().getString(R.string.hint_dirty_run);
			}
			// Both buttons undo the last action: once going out is refused, continuing as it
			// stands is not offered.
			dialog = DialogManager.INSTANCE.getAlertOptions(this,
					getResources().getString(R.string.dialog_cant_go_out),
					message,
					getResources().getString(R.string.dialog_undo),
					getResources().getString(R.string.dialog_undo_last),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Buraco.this.removeDialog(3);
							undoLast();
					    }
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Buraco.this.removeDialog(3);
							undoLast();
					    }
					});
			break;
		}
		case 4:
			GameSoundsManager.INSTANCE.playWarning();
			dialog = DialogManager.INSTANCE.getAlert(this,
					getString(R.string.warning),
					alertTextString,
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							removeDialog(4);
						}
				    });
			break;
		case 7:
			dialog = DialogManager.INSTANCE.getAlertOptions(this,
					getResources().getString(R.string.dialog_cant_discard),
					getResources().getString(R.string.hint_cant_discard_undo),
					getResources().getString(R.string.dialog_undo),
					getResources().getString(R.string.dialog_continue),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Buraco.this.removeDialog(7);
							undoLast();
					    }
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Buraco.this.removeDialog(7);
					    }
					});
			break;
		case 8: {
			ProgressDialog connectingDialog = new ProgressDialog(this);
			connectingDialog.setMessage(getResources().getString(R.string.loading));
			connectingDialog.setCancelable(true);
			dialog = connectingDialog;
			break;
		}
		case 9:
			GameSoundsManager.INSTANCE.playWarning();
			dialog = DialogManager.INSTANCE.getAlert(this,
					getResources().getString(R.string.lost_connection),
					getResources().getString(R.string.try_again_lost_connection),
					getResources().getString(R.string.ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GameSoundsManager.INSTANCE.playAction();
							Buraco.this.removeDialog(9);
							cancelPlayerTimeoutLimit();
							finish();
							startActivity(new Intent(getApplicationContext(), GameSelection.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					    }
					});
			// Not cancelable, so the only way out is the button, which returns to GameSelection.
			dialog.setCancelable(false);
			break;
		case 10:
			dialog = DialogManager.INSTANCE.getLoadingNoCancel(this, getResources().getString(R.string.leaving_to_lobby));
			break;
		case 11:
			ShareOptions shareOptions = new ShareOptions();
			shareOptions.setSinglePlayer(BuracoGameManager.gameMode == 1);
			if (BuracoGameManager.buracoType == 1) {
				shareOptions.setBuracoType(getString(R.string.game_name_aberto));
			} else if (BuracoGameManager.buracoType == 2) {
				shareOptions.setBuracoType(getString(R.string.game_name_fechado));
			} else if (BuracoGameManager.buracoType == 3) {
				shareOptions.setBuracoType(getString(R.string.game_name_stbl));
			}
			// Profile seats: 0 is the human. In a two-player game seat 2 is the rival. With four
			// players, 2 is the partner and 1 and 3 are the rivals.
			shareOptions.setPlayerName(originalPlayersProfiles.get(0).getUsername());
			if (prefNumPlayers == 2) {
				shareOptions.setRivalName(originalPlayersProfiles.get(2).getUsername());
			} else {
				shareOptions.setPartnerName(originalPlayersProfiles.get(2).getUsername());
				shareOptions.setRivalName(originalPlayersProfiles.get(1).getUsername());
				shareOptions.setRivalPartnerName(originalPlayersProfiles.get(3).getUsername());
			}
			shareOptions.setNumPlayers(prefNumPlayers);
			shareOptions.setPlayerPoints(pointsPlayerRound);
			shareOptions.setRivalPoints(pointsRivalRound);
			// A tie does not count as a win for the player.
			shareOptions.setPlayerWinner(pointsPlayerRound > pointsRivalRound);
			dialog = ShareManager.INSTANCE.getShareOptionsDialog(this, shareOptions);
			break;
		case 12:
			GameSoundsManager.INSTANCE.playWarning();
			dialog = DialogManager.INSTANCE.getAlert(this,
					getString(R.string.dead),
					showPopupFullAdWithText(),
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							registerEventFullBannerInGameSP();
							Buraco.this.removeDialog(4);
							updateBannerState();
						}
				    });
			dialog.setCancelable(false);
			break;
		}
		// Showing or dismissing any of these dialogs refreshes the banner state.
		dialog.setOnDismissListener(onDismissListener(id));
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				updateBannerState();
			}
		});
		return dialog;
	}

	/**
	 * Dialogs must be shown on the UI thread. A failure to show is logged and reported instead of
	 * crashing the game.
	 */
	private void showDialogOnUi(final int typeDialog) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					showDialog(typeDialog);
				} catch (Exception ex) {
					ex.printStackTrace();
					Crashlytics.logException(ex);
				}
			}
		});
	}

	public void showAlert(String message) {
		// The text is stored before dialog 4 is built, because onCreateDialog reads it. Dialog 4
		// removes itself on close, so the next alert is rebuilt with the new text rather than
		// reusing the cached one.
		alertTextString = message;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					showDialog(4);
				} catch (Exception ex) {
					ex.printStackTrace();
					Crashlytics.logException(ex);
				}
			}
		});
	}

	/**
	 * This also increments achievements when the human took the pot, but only on Play Store
	 * builds. It runs each time dialog 12 is created.
	 */
	private String showPopupFullAdWithText() {
		String textMessageWhoGot;
		String textMessagePot;

		// Both flags below zero, the value newRound sets, mean neither side has taken the pot.
		// Otherwise potTurn 0 is the human, 2 the partner, and any other seat a rival.
		if (playerGotPot < 0 && rivalGotPot < 0) {
			textMessageWhoGot = getString(R.string.dialog_pot_stock);
		} else if (potTurn == 0) {
			textMessageWhoGot = getString(R.string.dialog_pot_player);
			if (StoresConfigs.instance().isPlaystoreBuild()) {
				GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_helper);
				GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_specialist);
			}
		} else if (potTurn == 2) {
			textMessageWhoGot = getString(R.string.dialog_pot_partner);
		} else {
			textMessageWhoGot = getString(R.string.dialog_pot_rival);
		}

		textMessagePot = getString(R.string.dialog_pot_first);

		return textMessagePot + " " + textMessageWhoGot;
	}

	/**
	 * Single-player resumes a stored game when one exists and otherwise starts fresh with an empty
	 * SavedGame; any other mode goes through mpInitGame.
	 */
	public void initGame() {
		AnalyticsManager.INSTANCE.sendView(createAnalyticsViewName());

		enableTouchDiscardPile(true);
		enableTouchMelds(true);
		enableTouchStock(true);

		remainingCards = false;

		doSaveStats = false;

		if (BuracoGameManager.gameMode == 1) {
			savedGameState = (SavedGame) SaveGameManager.getSavedGame(this.getApplicationContext());
			if (savedGameState != null) {
				loadGame();
			} else {
				savedGameState = new SavedGame();
				newGame();
			}
		} else {
			mpInitGame();
		}
	}

	public void newGame() {
		onResumeGame();

		// When jokers are allowed, any jokers parked earlier go back to the bottom of deckOriginal
		// and the parking deck is emptied. When they are not, every rank -1 card is moved out of
		// deckOriginal into jokers.
		if (prefAllowJoker) {
			if (jokers.numCards != 0) {
				jokers.startLoop();
				while (jokers.next()) {
					deckOriginal.addBottom(jokers.card);
				}
				jokers.reset();
			}
		} else {
			// jokers are kept apart while they are not allowed
			deckOriginal.startLoop();
			while (deckOriginal.next()) {
				if (deckOriginal.card.rank == -1) {
					jokers.addBottom(deckOriginal.remove(deckOriginal.card));
				}
			}
		}
		deck.copyFrom(deckOriginal);

		isLastTurn = false;

		roundNum = 0;
		// With two players the seats used are 0 and 2, so the turn step is 2; with four it is 1.
		// prefDirection scales the step, so its sign sets the seat order; for example, four
		// players and prefDirection -1 give turnInc -1.
		if (prefNumPlayers == 2) {
			turnInc = 2;
		} else {
			turnInc = 1;
		}
		turnInc *= prefDirection;
		// The human seat 0 always starts the first round.
		firstPlayer = 0;
		turn = firstPlayer;

		pointsPlayerGame = 0;
		pointsRivalGame = 0;
		pointsPlayerPerRound.clear();
		pointsRivalPerRound.clear();

		newRound();
	}

	public void newRound() {
		deck.copyFrom(deckOriginal);
		deck.shuffle();

		turn = firstPlayer;

		isLastTurn = false;

		playerGotPot = -1;
		rivalGotPot = -1;
		playerWentOut = false;
		rivalWentOut = false;
		roundNum++;

		deckNumCards.setVisible(false);
		deckNumCards.setText(deck.numCards + "");

		isFirstTurn = true;

		pointsPlayerRound = 0;
		pointsRivalRound = 0;
		playerMeldedPoints = 0;
		rivalMeldedPoints = 0;

		doSaveStats = false;

		minPointsToMeldPlayer = 0;
		minPointsToMeldRival = 0;
		// The meld minimum depends on each side's game score against half of prefTotalPoints. With
		// prefTotalPoints 3000, a score of 1499 gets the low-score minimum and 1500 gets the
		// high-score one. A target or preference of 0 leaves the minimum at 0.
		if (prefTotalPoints > 0) {
			if (pointsPlayerGame < prefTotalPoints * 0.5) {
				if (prefMinPointsToMeldLowScore > 0) {
					minPointsToMeldPlayer = prefMinPointsToMeldLowScore;
				}
			} else {
				if (prefMinPointsToMeldHighScore > 0) {
					minPointsToMeldPlayer = prefMinPointsToMeldHighScore;
				}
			}

			if (pointsRivalGame < prefTotalPoints * 0.5) {
				if (prefMinPointsToMeldLowScore > 0) {
					minPointsToMeldRival = prefMinPointsToMeldLowScore;
				}
			} else {
				if (prefMinPointsToMeldHighScore > 0) {
					minPointsToMeldRival = prefMinPointsToMeldHighScore;
				}
			}
		}

		// The loop always runs over all four seats, even in a two-player game.
		for (int i = 0; i < 4; i++) {
			players[i].reset();
		}

		// Card target positions are cleared so that dealing animates every card from a common
		// origin.
		for (int i = 0; i < deckOriginal.numCards; i++) {
			deckOriginal.get(i).toX = 0;
			deckOriginal.get(i).toY = 0;
			deckOriginal.get(i).toRot = 0;
		}

		CardSpriteManager.clean();
		MeldHighlightManager.reset();
		playerMelds.reset();
		rivalMelds.reset();
		discardPile.reset();

		dealCards();
	}

	public void startTurn() {
		players[turn].highlightBackground(false);

		savedActions.reset();
		checkEnableUndoButton();

		playerMelds.showFrame(prefShowMeldArea);
		rivalMelds.showFrame(prefShowMeldArea);
		discardPile.showFrame(prefShowMeldArea);
		discardLegend.setVisible(prefShowMeldArea);
		playerMeldPointsText.setVisible(prefShowMeldPoints);
		rivalMeldPointsText.setVisible(prefShowMeldPoints);
		deckNumCards.setVisible(true);

		// Only the seat whose turn it is runs a timer, fixed at 30 seconds; every other seat's
		// timer is cancelled first.
		for (int i = 0; i < 4; i++) {
			players[i].cancelTimeOut();
		}
		players[turn].resetTimeOut(30.0f);

		// Snapshot of the discard pile as it was when the turn began.
		savedDiscard = discardPile.meld.cards.clone();

		mustBuy = true;
		remainingCards = false;

		if (turn == 0) {
			enableTouchStock(true);
			enableTouchDiscardPile(true);
			humanPlayerHand.setExpandEnabled(true);
			if (mustBuy) {
				CardSpriteManager.setTop(sptArrowStock);
				CardSpriteManager.setTop(sptArrowDiscardPile);
				showStockAndDiscardArrows();
				GameSoundsManager.INSTANCE.vibrate();
				GameSoundsManager.INSTANCE.playTurnStart();
			} else {
				hideStockAndDiscardArrows();
			}
		} else {
			hasAIFinished = false;
			humanPlayerHand.setExpandEnabled(false);

			// For the partner (seat 2), the AI plays the human side's melds and meld minimum. For
			// a rival, the next seat and the seat after it, the rival's partner, supply the card
			// counts. The last argument is true only while both pot halves are still untaken.
			if (prefNumPlayers == 4) {
				if (turn == 2) { //partner's turn
					int next = turn;
					next = nextTurn(next);

					AIManager.start(players[turn].getCards(), playerMelds.melds, rivalMelds.melds, minPointsToMeldPlayer, canUseAllCards(true, false), playerGotPot >= 0, rivalGotPot >= 0, players[0].getNumCards(), players[next].getNumCards(), potBottom.numCards > 0 && potTop.numCards > 0);
				} else { //rivals
					int next = turn;
					next = nextTurn(next);
					int partner = next;
					partner = nextTurn(partner);

					AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, minPointsToMeldRival, canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0, players[partner].getNumCards(), players[next].getNumCards(), potBottom.numCards > 0 && potTop.numCards > 0);
				}
			} else {
				// In two-player mode there is no partner, so 0 is passed for its card count and
				// the opponent is always seat 0.
				AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, minPointsToMeldRival, canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0, 0, players[0].getNumCards(), potBottom.numCards > 0 && potTop.numCards > 0);
			}
		}

		canChangeOrientation = true;
	}

	public void endTurn() {
		isFirstTurn = false;

		humanPlayerHand.compress();
		humanPlayerHand.update();
		cardsAnimation.animate(humanPlayerHand, false, null);
		discardPile.showFrame(false);
		enableTouchDiscardPile(true);

		// The state is saved before endRound. Otherwise the turn advances first and is then saved,
		// so a reload resumes at the next player's turn.
		if (isLastTurn) {
			saveGame();
			endRound();
		} else {
			updateMeldedPoints();
			players[turn].highlightBackground(false);
			nextTurn();
			mustBuy = true;
			saveGame();
			startTurn();
		}
	}

	public void endRound() {
		// Hand stats are recorded only while the saved state's doSaveStats flag is clear. Points
		// are calculated either way.
		if (!savedGameState.doSaveStats) {
			calculatePoints();

			Stats.endHand(getApplicationContext(),
					pointsPlayerRound > pointsRivalRound,
					prefNumPlayers,
					AIManager.type,
					playerWentOut,
					rivalWentOut,
					pointsPlayerRound);
		} else {
			calculatePoints();
		}

		isLastTurn = true;

		doSaveStats = true;

		// The saved game is cleared once the round ends, so a finished round is never loaded
		// again.
		SaveGameManager.clearSavedGame(getApplicationContext());

		savedActions.reset();
		savedDiscard.reset();

		deckNumCards.setVisible(false);

		calculatePoints();
		// The per-round lists gain one entry per completed round; newGame empties them.
		pointsPlayerPerRound.add(pointsPlayerRound);
		pointsRivalPerRound.add(pointsRivalRound);

		String result = "";
		if (pointsPlayerRound > pointsRivalRound) {
			result = "win";
		} else if (pointsPlayerRound < pointsRivalRound) {
			result = "lose";
		} else {
			result = "tie";
		}

		String orientation = "Portrait";
		// Either of the two landscape values counts as landscape; anything else is reported as
		// portrait.
		if (screenOrientation == this.landscapeOrientation1 || screenOrientation == this.landscapeOrientation2) {
			orientation = "Landscape";
		}

		if (BuracoGameManager.gameMode == 1) {
			AnalyticsManager.INSTANCE.sendEvent("SPGameWinLoseRatio", result,  "WinLoseRatio", -1L);
			AnalyticsManager.INSTANCE.sendEvent("SPGameOrientation", orientation, "Orientation", -1L);
		} else {
			AnalyticsManager.INSTANCE.sendEvent("MPGameWinLoseRatio", result,  "WinLoseRatio", -1L);
			AnalyticsManager.INSTANCE.sendEvent("MPGameOrientation", orientation, "Orientation", -1L);
		}

		showEndGameScreen();
	}

}
