package com.galrelio.buraco;

import com.galrelio.buraco.ai.AIAction;
import com.galrelio.buraco.ai.AIActionList;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Buraco extends BaseGameActivity implements
		IServerCommandCallBack {
	private Deck potTop, potBottom;
	public static float STOCK_X = 0;
	public static float STOCK_Y = 0;
	public static float STOCK_R = 0;
	/**
	 * Index 0 is the bottom pot's position and index 1 is the top pot's, matching how
	 * handleEndCards and onTouchStock use them.
	 */
	public static float POT_X[] = {0, 0};
	public static float POT_Y[] = {0, 0};
	public static float POT_R[] = {0, 0};
	private int turn;
	private Deck deck;

	private Deck savedDiscard;
	private boolean isLastTurn;
	private ChangeableText deckNumCards;
	private Card potTopBackCard;
	private Card potBottomBackCard;
	private boolean canChangeOrientation; // When true, the screen orientation may change
	private boolean mustBuy; // Must buy from stock or can buy from discard pile

	private Card discardPileTop;
	private MeldSprite discardPile;

	private MeldsOnTable playerMelds, rivalMelds;
	private IPlayerHand[] players;

	private boolean playerWentOut, rivalWentOut;
	/**
	 * A value of 0 or more means the team has taken a pot and holds the seat index that took it. A
	 * negative value means no pot has been taken.
	 */
	private int playerGotPot, rivalGotPot;

	private int potTurn;

	// Preferences
	private int prefNumPlayers;
	private boolean pref2AWorth500;
	private boolean prefAAWorth1000;
	private boolean prefAllowHalfCleanRuns;
	private int prefGoOutCond;

	// Points
	private int pointsPlayerRound, pointsRivalRound;
	private int pointsPlayerGame, pointsRivalGame;
	private int pointsPlayerGoingOut;
	private int pointsPlayerCleanRuns;
	private int pointsPlayerDirtyRuns;
	private int pointsPlayerRunsAK;
	private int pointsPlayerRunsAA;
	private int pointsPlayerCardsMelded;
	private int pointsPlayerCardsHands;
	private int pointsPlayerPot;

	private int pointsRivalGoingOut;
	private int pointsRivalCleanRuns;
	private int pointsRivalDirtyRuns;
	private int pointsRivalRunsAK;
	private int pointsRivalRunsAA;
	private int pointsRivalCardsMelded;
	private int pointsRivalCardsHands;
	private int pointsRivalPot;

	private CardsAnimation cardsAnimation;

	// Artificial Inteligence Part
	private AIActionList savedActions;
	private TimerHandler AITimer;
	private boolean hasAIFinished;

	/**
	 * Decides whether the team may empty its hand. With prefGoOutCond 0 it is always true. With 1
	 * the team needs a meld of 7 or more cards, and otherwise that meld must also be clean. If the
	 * team has no pot yet and a pot is still on the table, it is true, because emptying the hand
	 * then takes that pot.
	 */
	public  boolean canUseAllCards(final boolean isPlayerTeam, final boolean discardRule) {
		boolean canUse = true;
		int l;
		if (prefGoOutCond == 0) {
			canUse = true;
		} else if (prefGoOutCond == 1) {
			if (isPlayerTeam) {
				if (playerGotPot >= 0) {
					l = playerMelds.melds.size();
					// From here canUse stays false unless a qualifying meld is found and
					// discardRule is false.
					canUse = false;
					for (int i = 0; i < l; i++) {
						if (playerMelds.melds.get(i).meld.cards.numCards >= 7) {
							if (discardRule) {
								canUse = false;
							} else
								canUse = true;
							break;
						}
					}
				} else {
					if (potTop.numCards > 0 || potBottom.numCards > 0) {
						canUse = true;
					} else {
						l = playerMelds.melds.size();
						canUse = false;
						for (int i = 0; i < l; i++) {
							if (playerMelds.melds.get(i).meld.cards.numCards >= 7) {
								if (discardRule) {
									canUse = false;
								} else
									canUse = true;
								break;
							}
						}
					}

				}
			} else {
				if (rivalGotPot >= 0) {
					l = rivalMelds.melds.size();
					canUse = false;
					for (int i = 0; i < l; i++) {
						if (rivalMelds.melds.get(i).meld.cards.numCards >= 7) {
							if (discardRule) {
								canUse = false;
							} else
								canUse = true;
							break;
						}
					}
				} else {
					if (potTop.numCards > 0 || potBottom.numCards > 0) {
						canUse = true;
					} else {
						l = rivalMelds.melds.size();
						canUse = false;
						for (int i = 0; i < l; i++) {
							if (rivalMelds.melds.get(i).meld.cards.numCards >= 7) {
								if (discardRule) {
									canUse = false;
								} else
									canUse = true;
								break;
							}
						}
					}
				}
			}
		} else {
			if (isPlayerTeam) {
				if (playerGotPot >= 0) {
					l = playerMelds.melds.size();
					canUse = false;
					for (int i = 0; i < l; i++) {
						if (playerMelds.melds.get(i).meld.cards.numCards >= 7 && playerMelds.melds.get(i).meld.isClean) {
							if (discardRule) {
								canUse = false;
							} else
								canUse = true;
							break;
						}
					}
				} else {
					if (potTop.numCards > 0 || potBottom.numCards > 0) {
						canUse = true;
					} else {
						l = playerMelds.melds.size();
						canUse = false;
						for (int i = 0; i < l; i++) {
							if (playerMelds.melds.get(i).meld.cards.numCards >= 7 && playerMelds.melds.get(i).meld.isClean) {
								if (discardRule) {
									canUse = false;
								} else
									canUse = true;
								break;
							}
						}
					}

				}
			} else {
				if (rivalGotPot >= 0) {
					l = rivalMelds.melds.size();
					canUse = false;
					for (int i = 0; i < l; i++) {
						if (rivalMelds.melds.get(i).meld.cards.numCards >= 7 && rivalMelds.melds.get(i).meld.isClean) {
							if (discardRule) {
								canUse = false;
							} else
								canUse = true;
							break;
						}
					}
				} else {
					if (potTop.numCards > 0 || potBottom.numCards > 0) {
						canUse = true;
					} else {
						l = rivalMelds.melds.size();
						canUse = false;
						for (int i = 0; i < l; i++) {
							if (rivalMelds.melds.get(i).meld.cards.numCards >= 7 && rivalMelds.melds.get(i).meld.isClean) {
								if (discardRule) {
									canUse = false;
								} else
									canUse = true;
								break;
							}
						}
					}
				}
			}
		}
		return canUse;
	}

	/**
	 * Runs when the seat on turn has no cards left. If its team already holds a pot, or both pots
	 * are gone, the round ends and the team is marked as going out. Otherwise the seat takes the
	 * top pot, or the bottom pot if the top one is empty.
	 */
	public void handleEndCards(final boolean aiCallBack, final boolean aiFinished) {
		playerWentOut = false;
		rivalWentOut = false;
		boolean isLast = false;
		if (prefNumPlayers == 4) {
			// In 4-player games, seats 0 and 2 are the player's team. In 2-player games only seat
			// 0 counts as the player.
			if (turn == 0 || turn == 2) {
				if (playerGotPot >= 0) {
					isLast = true;
					playerWentOut = true;
				} else if (potTop.numCards > 0) {
					isLast = false;
				} else if (potBottom.numCards > 0) {
					isLast = false;
				} else {
					isLast = true;
					playerWentOut = true;
				}
			} else {
				if (rivalGotPot >= 0) {
					isLast = true;
					rivalWentOut = true;
				} else if (potTop.numCards > 0) {
					isLast = false;
				} else if (potBottom.numCards > 0) {
					isLast = false;
				} else {
					isLast = true;
					rivalWentOut = true;
				}
			}
		} else {
			if (turn == 0) {
				if (playerGotPot >= 0) {
					isLast = true;
					playerWentOut = true;
				} else if (potTop.numCards > 0) {
					isLast = false;
				} else if (potBottom.numCards > 0) {
					isLast = false;
				} else {
					isLast = true;
					playerWentOut = true;
				}
			} else {
				if (rivalGotPot >= 0) {
					isLast = true;
					rivalWentOut = true;
				} else if (potTop.numCards > 0) {
					isLast = false;
				} else if (potBottom.numCards > 0) {
					isLast = false;
				} else {
					isLast = true;
					rivalWentOut = true;
				}
			}
		}
		if (isLast) {
			isLastTurn = true;
			if (aiCallBack) {
				hasAIFinished = true;
				AITimer.reset();
			}
		} else {
			if (potTop.numCards > 0) {
				potTop.startLoop();
				while (potTop.next()) {
					// Each pot card is moved to the pot's spot before it joins the hand, so the
					// animation starts from the pot.
					CardSpriteManager.get(potTop.card).setPosition(POT_X[1], POT_Y[1]);
					CardSpriteManager.get(potTop.card).setRotation(POT_R[1]);
				}
				players[turn].showIcon(true);
				players[turn].add(potTop);
				potTop.reset();
				potTurn = turn;
				players[turn].update();
				cardsAnimation.animate(
						players[turn],
						true,
						new IAnimationCallBack() {
							// This guards the callback so the hand-off to the AI and the dialog
							// happen only once, even if the end callback fires again.
							boolean done = false;
							@Override
							public void onAnimationEnd() {
								if (!done) {
									done = true;
									potTopBackCard = null;
									if (aiCallBack) {
										canChangeOrientation = true;
										hasAIFinished = aiFinished;
										handleAIPlayer();
									}
									showDialogOnUi(12);
								}
							}
						});
				if (prefNumPlayers == 4) {
					if (turn == 0 || turn == 2) {
						playerGotPot = turn;
					} else {
						rivalGotPot = turn;
					}
				} else {
					if (turn == 0) {
						playerGotPot = turn;
					} else {
						rivalGotPot = turn;
					}
				}
				// Clearing the saved actions means undo cannot reach back past taking a pot.
				savedActions.reset();
				checkEnableUndoButton();
				saveGame();
				GameSoundsManager.INSTANCE.playPot();
			} else {
				if (potBottom.numCards > 0) {
					potBottom.startLoop();
					while (potBottom.next()) {
						CardSpriteManager.get(potBottom.card).setPosition(POT_X[0], POT_Y[0]);
						CardSpriteManager.get(potBottom.card).setRotation(POT_R[0]);
					}
					players[turn].showIcon(true);
					players[turn].add(potBottom);
					potBottom.reset();
					players[turn].update();
					// This branch neither sets potTurn nor shows dialog 12, unlike the top-pot
					// branch.
					cardsAnimation.animate(
							players[turn],
							true,
							new IAnimationCallBack() {
								boolean done = false;
								@Override
								public void onAnimationEnd() {
									if (!done) {
										done = true;
										potBottomBackCard = null;
										if (aiCallBack) {
											canChangeOrientation = true;
											hasAIFinished = aiFinished;
											handleAIPlayer();
										}
									}
								}
							});
					if (prefNumPlayers == 4) {
						if (turn == 0 || turn == 2) {
							playerGotPot = turn;
						} else {
							rivalGotPot = turn;
						}
					} else {
						if (turn == 0) {
							playerGotPot = turn;
						} else {
							rivalGotPot = turn;
						}
					}
					savedActions.reset();
					checkEnableUndoButton();
					saveGame();
					GameSoundsManager.INSTANCE.playPot();
				}
			}
		}
	}

	/**
	 * Only runs of 7 or more cards earn a bonus: 100 for a dirty run and 200 for a clean one. A
	 * clean 14-card run earns 1000 or 200, and a clean 13-card run earns 500 or 200. Melded card
	 * points are added and hand card points are subtracted. For example, going out 100 + melded
	 * 150 + one clean run 200 - hand 30 gives 420.
	 */
	public void calculatePoints() {
		int l, k;
		if (playerWentOut) {
			pointsPlayerGoingOut = 100;
		} else {
			pointsPlayerGoingOut = 0;
		}
		if (rivalWentOut) {
			pointsRivalGoingOut = 100;
		} else {
			pointsRivalGoingOut = 0;
		}
		// A team loses 100 if only the other team took a pot. If neither took one, the pot fields
		// keep their previous values.
		if (playerGotPot >= 0) {
			pointsPlayerPot = 0;
		} else if (rivalGotPot >= 0) {
			pointsPlayerPot = -100;
		}
		if (rivalGotPot >= 0) {
			pointsRivalPot = 0;
		} else if (playerGotPot >= 0) {
			pointsRivalPot = -100;
		}
		pointsPlayerCleanRuns = 0;
		pointsPlayerDirtyRuns = 0;
		pointsPlayerRunsAK = 0;
		pointsPlayerRunsAA = 0;
		pointsPlayerCardsMelded = 0;
		// Player
		l = playerMelds.melds.size();
		for (int i = 0; i < l; i++) { 
			k = playerMelds.melds.get(i).meld.numCards;
			if (k >= 7) {
				if (!playerMelds.melds.get(i).meld.isClean) {
					// When half-clean runs are allowed, a half-clean run that is not clean earns
					// no run bonus at all.
					if (prefAllowHalfCleanRuns) {
						if (!playerMelds.melds.get(i).meld.isHalfClean) {
							pointsPlayerDirtyRuns += 100;
						}
					} else {
						pointsPlayerDirtyRuns += 100;
					}
				} else {
					if (playerMelds.melds.get(i).meld.numCards == 14) {
						if (prefAAWorth1000)
							pointsPlayerRunsAA += 1000;
						else 
							pointsPlayerRunsAA += 200;
					} else if (playerMelds.melds.get(i).meld.numCards == 13) { 
						if (pref2AWorth500)
							pointsPlayerRunsAK += 500;
						else
							pointsPlayerRunsAK += 200;
					} else {
						pointsPlayerCleanRuns += 200;
					}
				}
			}
			playerMelds.melds.get(i).meld.cards.startLoop();
			while (playerMelds.melds.get(i).meld.cards.next())
				pointsPlayerCardsMelded += playerMelds.melds.get(i).meld.cards.card.points;
		}
		pointsRivalCleanRuns = 0;
		pointsRivalDirtyRuns = 0;
		// Rival - AI
		pointsRivalRunsAK = 0;
		pointsRivalRunsAA = 0;
		pointsRivalCardsMelded = 0;
		l = rivalMelds.melds.size();
		for (int i = 0; i < l; i++) {// Find the Runs
			k = rivalMelds.melds.get(i).meld.numCards;
			if (k >= 7) {
				if (!rivalMelds.melds.get(i).meld.isClean) {
					if (prefAllowHalfCleanRuns) {
						if (!rivalMelds.melds.get(i).meld.isHalfClean) {
							pointsRivalDirtyRuns += 100;
						}
					} else {
						pointsRivalDirtyRuns += 100;
					}
				} else {
					if (rivalMelds.melds.get(i).meld.numCards == 14) {
						if (prefAAWorth1000)
							pointsRivalRunsAA += 1000;
						else
							pointsRivalRunsAA += 200;
					} else if (rivalMelds.melds.get(i).meld.numCards == 13) {
						if (pref2AWorth500)
							pointsRivalRunsAK += 500;
						else
							pointsRivalRunsAK += 200;
					} else {
						pointsRivalCleanRuns += 200;
					}
				}
			}
			rivalMelds.melds.get(i).meld.cards.startLoop();
			while (rivalMelds.melds.get(i).meld.cards.next())
				pointsRivalCardsMelded += rivalMelds.melds.get(i).meld.cards.card.points;
		}
		pointsPlayerCardsHands = 0;
		pointsRivalCardsHands = 0;
		Deck d;
		if (prefNumPlayers == 4) {
			for (int i = 0; i < prefNumPlayers; i++) {
				d = players[i].getCards();
				if (i == 0 || i == 2) {
					d.startLoop();
					while (d.next())
						pointsPlayerCardsHands -= d.card.points;
				} else {
					d.startLoop();
					while (d.next())
						pointsRivalCardsHands -= d.card.points;
				}
			}
		} else {
			// In 2-player games the hands are at seats 0 and 2.
			d = players[0].getCards();
			d.startLoop();
			while (d.next())
				pointsPlayerCardsHands -= d.card.points;
			d = players[2].getCards();
			d.startLoop();
			while (d.next())
				pointsRivalCardsHands -= d.card.points;
		}
		// PONTUAÇÃO RODADA
		pointsPlayerRound = 0;
		pointsPlayerRound += pointsPlayerGoingOut;
		pointsPlayerRound += pointsPlayerCardsHands;
		pointsPlayerRound += pointsPlayerCardsMelded;
		pointsPlayerRound += pointsPlayerCleanRuns;
		pointsPlayerRound += pointsPlayerDirtyRuns;
		pointsPlayerRound += pointsPlayerPot;
		pointsPlayerRound += pointsPlayerRunsAA;
		pointsPlayerRound += pointsPlayerRunsAK;
		// A round never scores below zero. For example, melded 50 - hand 250 = -200 is stored as
		// 0, so the game total never drops.
		if (pointsPlayerRound < 0)
			pointsPlayerRound = 0;
		pointsPlayerGame += pointsPlayerRound;
		pointsRivalRound = 0;
		pointsRivalRound += pointsRivalGoingOut;
		pointsRivalRound += pointsRivalCardsHands;
		pointsRivalRound += pointsRivalCardsMelded;
		pointsRivalRound += pointsRivalCleanRuns;
		pointsRivalRound += pointsRivalDirtyRuns;
		pointsRivalRound += pointsRivalPot;
		pointsRivalRound += pointsRivalRunsAA;
		pointsRivalRound += pointsRivalRunsAK;
		if (pointsRivalRound < 0)
			pointsRivalRound = 0;
		pointsRivalGame += pointsRivalRound;
	}

	/**
	 * Clears the back-card sprite of the pot that was taken and, for AI callbacks, resumes the AI.
	 */
	public void handleEndCardsAI(final boolean isTopPot, final boolean aiCallBack,
			final boolean aiFinished) {
		if (isTopPot) {
			potTopBackCard = null;
		} else {
			potBottomBackCard = null;
		}
		if (aiCallBack) {
			canChangeOrientation = true;
			hasAIFinished = aiFinished;
			handleAIPlayer();
		}
	}

	/**
	 * Undoes only the latest saved meld action of seat 0 and returns its cards to that hand.
	 */
	public  void undoLast() {
		if (savedActions.numActions == 0) {
			this.showToast(getResources().getString(R.string.hint_cant_undo));
		} else {
			AIAction lastAction = savedActions.actions[savedActions.numActions - 1];
			if (lastAction.dest != null) {
				lastAction.dest.meld.remove(lastAction.cards);	
				Deck d = new Deck();
				MeldSprite m = null;
				for (int i = 0; i < playerMelds.melds.size(); i++) {
					MeldSprite sp = playerMelds.melds.get(i);
					if (sp.meld.equals(lastAction.dest.meld)) {
						m = sp;
						break;
					}
				}
				// An empty deck is passed, so no cards are added to the matched meld sprite.
				if (m != null) playerMelds.addToMeld(m, d);
			} else {
				playerMelds.removeMeld(lastAction.createdMeld);
			}
			players[0].add(lastAction.cards);
			CardSpriteManager.setScale(lastAction.cards, 1.0f);
			// Any discard-pile cards still in the hand go back to the pile. mustBuy is set again,
			// so the player has to draw anew.
			if (lastAction.hasDiscardUsed == 1) {
				// Card from the discard was used in a meld
				Deck playerCards = players[0].getCards();
				savedDiscard.startLoop();
				while (savedDiscard.next()) {
					if (playerCards.indexOf(savedDiscard.card) >= 0) {
						players[0].remove(savedDiscard.card);
						discardPile.add(savedDiscard.card);
					}
				}
				mustBuy = true;
				enableTouchDiscardPile(true);
				enableTouchStock(true);
				discardPile.update();
				cardsAnimation.animate(discardPile, true, true,
						null);
			}
			// After an undo, the hand is no longer empty, so the last-turn and going-out flags are
			// cleared.
			isLastTurn = false;
			playerWentOut = false;
			players[0].deselectAll();
			savedActions.remove(lastAction);
			checkEnableUndoButton();
			updateMeldedPoints();
			playerMelds.update();
			cardsAnimation.animate(playerMelds, true, null);
			players[0].update();
			cardsAnimation.animate(players[0], true, null);
		}
	}

	/**
	 * Draws one card from the stock for seat 0. mustBuy allows only one draw per turn.
	 */
	public void onTouchStock() {
		if (turn == 0) {
			if (mustBuy && deck.numCards > 0) {
				cardsAnimation.updateStockSprites();
				// This returns the discard top sprite to its normal tint and forgets it.
				if (discardPileTop != null) {
					Sprite top = CardSpriteManager.get(discardPileTop);
					if (top != null)
						top.setColor(1.0f, 1.0f, 1.0f);
					discardPileTop = null;
				}
				players[0].add(deck.removeTop());
				players[0].update();
				cardsAnimation.animate(
						players[0],
						true,
						new IAnimationCallBack() {
							@Override
							public void onAnimationEnd() {
								canChangeOrientation = true;
							}
						});
				mustBuy = false;
				showOnlyDiscardArrow();
				enableTouchMelds(true);
				// Counts below 10 are zero-padded, for example 5 is shown as "05".
				if (deck.numCards < 10) {
					deckNumCards.setText("0" + deck.numCards);
				} else {
					deckNumCards.setText("" + deck.numCards);
				}
				GameSoundsManager.INSTANCE.playCard();
				// When the stock runs out, the top pot becomes the new stock, then the bottom pot.
				// If neither pot has cards, this is the last turn.
				if (deck.numCards == 0) {
					if (potTop.numCards > 0) {
						deck.join(potTop);
						potTop.reset();
						cardsAnimation.move(
								potTopBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
									@Override
									public void onAnimationEnd() {
										CardSpriteManager
										.setBottomLowLevel(potTopBackCard);
										if (deck.numCards < 10) {
											deckNumCards.setText("0"
													+ deck.numCards);
										} else {
											deckNumCards
											.setText("" + deck.numCards);
										}
										potTopBackCard = null;
									}
								});
						potTurn = turn;
						showDialogOnUi(12);
						// This returns before saveGame. Only the top-pot path records potTurn and
						// shows dialog 12.
						return;
					} else if (potBottom.numCards > 0) {
						deck.join(potBottom);
						potBottom.reset();
						cardsAnimation.move(
								potBottomBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
									@Override
									public void onAnimationEnd() {
										CardSpriteManager
										.setBottomLowLevel(potBottomBackCard);
										if (deck.numCards < 10) {
											deckNumCards.setText("0"
													+ deck.numCards);
										} else {
											deckNumCards
											.setText("" + deck.numCards);
										}
										potBottomBackCard = null;
									}
								});
						return;
					} else {
						isLastTurn = true;
					}
				}
				saveGame();
			} else {
				if (deck.numCards > 0)
					this.showToast(getString(R.string.already_bought_discard_one_card));
			}
		} else {
			this.showToast(getString(R.string.wait_your_time_to_play));
		}
	}
}
