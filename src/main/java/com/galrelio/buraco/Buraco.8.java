package com.galrelio.buraco;
import android.util.Log;
import com.galrelio.buraco.ai.AIAction;
import com.galrelio.buraco.ai.AIActionList;
import com.galrelio.buraco.ai.AIManager;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import java.util.Timer;
import java.util.TimerTask;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Buraco extends BaseGameActivity implements IServerCommandCallBack {

	/**
	 * Stock position and rotation used as the target when a pot is moved onto the stock.
	 */
	public static float 		STOCK_X = 0;
	public static float 		STOCK_Y = 0;
	public static float 		STOCK_R = 0;
	private Deck 				deck;
	private Deck 				potTop;
	private Deck 				potBottom;
	private Card				potTopBackCard;
	private Card				potBottomBackCard;
	/**
	 * Player index that took potTop when the stock ran out.
	 */
	private int					potTurn;
	
	private Sprite				sptArrowStock;
	private HandReleaseMultipleExpand	humanPlayerHand;
	private MeldsOnTable		playerMelds;
	private MeldsOnTable		rivalMelds;
	private MeldSprite			discardPile;
	/**
	 * Discard pile top held for melding while the pile is closed. Non-null means it has not yet
	 * been taken.
	 */
	private Card				discardPileTop;
	private IPlayerHand[]		players;
	private ChangeableText		deckNumCards;
	private int					minPointsToMeldPlayer;
	private boolean				isStockTouchEnabled;
	private boolean				isFirstTurn;
	private int					turn;
	
	private CardsAnimation		cardsAnimation;
	/**
	 * Single card taken from the discard pile this turn. It cannot be discarded straight back.
	 */
	private Card				cardBought;
	private boolean				mustBuy;
	private boolean				playerWentOut;
	/**
	 * True after the AI used the discard top, until the rest of the pile is taken.
	 */
	private boolean 			remainingCards;
	
	private AIActionList		savedActions;
	
	private TimerHandler		AITimer;
	private boolean				hasAIFinished;
	
	private int					playerMeldedPoints;
	
	private boolean				prefOpenDiscard;
	private boolean				prefDiscardFirstAuto;
	private int					prefGoOutCond;
	private boolean				isLastTurn;
	private boolean 			canChangeOrientation;
	
	public void onTouchDiscardPile() {	
		if (turn == 0) {
			try {
				if (mustBuy) {
					if (discardPile.meld.numCards != 0) {
						// With a closed discard pile, the first touch holds and highlights the top
						// card for melding and a second touch releases it. The rest of the pile is
						// taken only once a meld uses it.
						if (!prefOpenDiscard) {
							if (discardPileTop != null) { // clicking again on discard pile to return card
								Sprite top = CardSpriteManager.get(discardPileTop);
								if (top != null) {
									top.setColor(1, 1, 1);		
								}
								discardPileTop = null;
								CardSpriteManager.setTop(sptArrowStock);
							} else {
								discardPileTop = discardPile.meld.cards.last();
								Sprite top = CardSpriteManager.get(discardPileTop);
								if (top != null) {
									top.setColor(0.83f, 0.75f, 0.43f);									
								}
							}
						} else {
							cardBought = null;
							if (discardPile.meld.numCards == 1) {
								// Taking a single-card pile is refused when the hand's only card
								// matches it.
								if (players[0].getNumCards() == 1 && players[0].get(0).isSame(discardPile.meld.get(0))) {
									showToast(getResources().getString(R.string.hint_cant_pick_discard_single));
									return;
								}
								// cardBought is recorded only when the pile held exactly one card.
								// A larger pile leaves it null, so no card is barred from discard.
								cardBought = discardPile.meld.get(0);
							}
							discardPile.showFrame(true);
							
							players[0].add(discardPile.meld.removeAll());
							players[0].update();
							discardPile.update();	
							cardsAnimation.animate(players[0], true, null);	
							cardsAnimation.animate(discardPile, false, false, null);
							GameSoundsManager.INSTANCE.playCard();
							mustBuy = false;
							showOnlyDiscardArrow();
						}
					}
				} else if (minPointsToMeldPlayer > 0 && savedActions.numActions > 0 && playerMeldedPoints < minPointsToMeldPlayer){
					return;
				} else {
					if (players[0].getSelectedCards().numCards == 1) {
						if (players[0].getNumCards() == 1 && !canUseAllCards(true, false)) {
							showDialogOnUi(3);
							return;
						} else if (players[0].getSelectedCards().getTop().isSame(cardBought)) {
							if (isFirstTurn) {
								if (!prefDiscardFirstAuto) {
									mustBuy = true;
									CardSpriteManager.setTop(sptArrowStock);
									hideStockAndDiscardArrows();
									showToast(getResources().getString(R.string.hint_buy_again));
									
									// The turn continues here: no endTurn and the discard pile
									// stays touchable.
									if (discardPile.meld.add(players[0].getSelectedCards())) {
										players[0].removeSelectedCards();
										players[0].update();
										discardPile.update();
										cardsAnimation.animate(players[0], false, null);
										
										canChangeOrientation = false;
										cardsAnimation.animate(discardPile, true, false, new IAnimationCallBack() {									
											@Override
											public void onAnimationEnd() {
												canChangeOrientation = true;											
											}
										});
									}
								} else {
									if (savedActions.numActions == 0) {
										showToast(getResources().getString(R.string.hint_cant_discard));								
									} else {
										showDialogOnUi(7);
									}
									return;
								}
							} else {
								if (savedActions.numActions == 0) {
									showToast(getResources().getString(R.string.hint_cant_discard));								
								} else {
									showDialogOnUi(7);
								}
								return;
							}
						} else {
							if (discardPile.meld.add(players[0].getSelectedCards())) {
								enableTouchDiscardPile(false);
								players[0].removeSelectedCards();
								players[0].update();
								discardPile.update();
								cardsAnimation.animate(players[0], false, null);
								
								canChangeOrientation = false;
								// endTurn runs only after the discard animation ends. Orientation
								// changes stay blocked until then.
								cardsAnimation.animate(discardPile, true, false, new IAnimationCallBack() {									
									@Override
									public void onAnimationEnd() {
										canChangeOrientation = true;
										endTurn();
									}
								});
								
								// handleEndCards runs right away, before the animation callback
								// ends the turn.
								if (players[0].getNumCards() == 0) {
									handleEndCards(false, false);
								}
								
								cardBought = null;
								
								players[0].deselectAll();
								
								hideStockAndDiscardArrows();
								
								// A discard ends the turn's undo history.
								savedActions.reset();
								checkEnableUndoButton();
								
								GameSoundsManager.INSTANCE.playCard();
							}
						}
					} else {
						showToast(getResources().getString(R.string.hint_discard_one));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		} else {
			showToast(getString(R.string.wait_your_time_to_play));
		}
	}
	
	public void onTouchMeldsTable() {	
		if (turn != 0) {
			if (humanPlayerHand.getSelectedCards().numCards > 0) {
				showToast(getString(R.string.wait_your_time_to_play));
			}
			return;
		}
		// Melding needs a buy first, unless the discard top is being held.
		if (mustBuy && discardPileTop == null) {
			if (humanPlayerHand.getSelectedCards().numCards > 0) {
				showToast(getString(R.string.need_to_buy_before_melding));
			}
			return;
		}
		try {
			Deck deckTemp = new Deck();
			
			// The held top card goes in first, then the selected cards are joined.
			if (discardPileTop != null) { // for use when buying from discard pile
				deckTemp.addBottom(discardPileTop);
			}
			
			deckTemp.join(players[0].getSelectedCards());
			
			// A meld needs at least 3 cards. An empty selection returns without a hint.
			if (deckTemp.numCards < 3) {
				if (deckTemp.numCards != 0) {
					showToast(getResources().getString(R.string.hint_invalid_game));
				}
				setArrowsAtTop();
				return;
			}
			
			if (playerMelds.canCreateMeld(deckTemp)) {
				// A meld that would leave exactly one card in hand is refused when that card is
				// the single card just taken from the discard pile, since it could not be
				// discarded this turn. With one card left over, the loop leaves leftCard as that
				// card.
				if (players[0].getNumCards() - deckTemp.numCards == 1 && cardBought != null) {
					Card leftCard = null;
					Deck cards = players[0].getCards();
					cards.startLoop();
					while (cards.next()) {
						if (deckTemp.indexOf(cards.card) < 0)
							leftCard = cards.card;
					}
					if (cardBought.isSame(leftCard)) {
						showToast(getString(R.string.impossible_to_meld_cannot_discard));
						return;
					}
				}
				MeldSprite meld = playerMelds.createNewMeld(deckTemp);
				int numRemainingCardsOnPlayerHands = players[0].getNumCards() - deckTemp.numCards;
				// Worked example: a hand of 5 with 2 selected plus the held top card gives 5 - 3 =
				// 2, and a pile of 4 cards still holding that top adds 4, so 6 = 3 left in hand +
				// 3 cards taken from the pile. The two off-by-one counts cancel.
				if (discardPileTop != null) numRemainingCardsOnPlayerHands += discardPile.meld.cards.numCards;
				
				// Going down to one card or none needs canUseAllCards. On failure the new meld is
				// removed, and the selected cards stay in hand because removeSelectedCards has not
				// run yet.
				if (numRemainingCardsOnPlayerHands <= 1 && !canUseAllCards(true, false)) {
					if (prefGoOutCond == 1) {
						showToast(getString(R.string.need_dirty_canasta_to_end));
					} else if (prefGoOutCond == 2) {
						showToast(getString(R.string.need_clean_canasta_to_end));
					}
					playerMelds.removeMeld(meld);
					if (discardPileTop != null) {
						CardSpriteManager.setScale(discardPileTop, 1.0f);
					}
					humanPlayerHand.update();
					cardsAnimation.animate(humanPlayerHand, false, null);
					return;
				} else {
					checkNewMeldSound(meld.meld);
				}
				
				AIAction action = new AIAction(deckTemp, meld.meld);
				
				// When the held discard top is used, the rest of the pile goes to the hand and the
				// action is not added to savedActions, so this meld cannot be undone.
				if (discardPileTop != null) {
					discardPile.meld.remove(discardPileTop);
					discardPile.showFrame(true);
					players[0].add(discardPile.meld.removeAll());
					discardPile.update();
					Sprite top = CardSpriteManager.get(discardPileTop);
					if (top != null) {
						top.setColor(1, 1, 1);
					}
					
					mustBuy = false;
					discardPileTop = null;
					action.hasDiscardUsed = 1;
					
					showOnlyDiscardArrow();
				} else {
					action.createdMeld = meld;
					savedActions.add(action);
					checkEnableUndoButton();
				}
				updateMeldedPoints();
				players[0].removeSelectedCards();
				players[0].update();
				cardsAnimation.animate(players[0], true, null);
				playerMelds.update();
				
				// playerWentOut is cleared unless the hand is empty. Going out ends the turn once
				// the meld animation finishes.
				if (players[0].getNumCards() == 0) {
					handleEndCards(false, false);
				} else {
					playerWentOut = false;
				}
				
				if (playerWentOut) {
					canChangeOrientation = false;
					cardsAnimation.animate(playerMelds, true, new IAnimationCallBack() {									
						@Override
						public void onAnimationEnd() {
							canChangeOrientation = true;
							endTurn();
						}
					});
				} else {
					cardsAnimation.animate(playerMelds, true, null);
				}
				GameSoundsManager.INSTANCE.playCard();
			} else if (deckTemp.numCards != 0) {
				showToast(getResources().getString(R.string.hint_invalid_game));
			}
			
			setArrowsAtTop();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only clean melds play a sound: 14 cards, 13 cards, or any count from 7 up.
	 */
	private void checkNewMeldSound(Meld meld) {
		if (meld.isClean) {
			if (meld.numCards == 14) {
				GameSoundsManager.INSTANCE.playCanasta1000();
			} else if (meld.numCards == 13) {
				GameSoundsManager.INSTANCE.playCanasta500();
			} else if (meld.numCards >= 7) {
				GameSoundsManager.INSTANCE.playCanastaClean();
			}							
		}
	}
	
	public void onTouchMeld(MeldSprite mMeld) {
		if (turn != 0) {
			if (humanPlayerHand.getSelectedCards().numCards > 0) {
				showToast(getString(R.string.wait_your_time_to_play));
			}
			return;
		}
		if (mustBuy && discardPileTop == null) {
			if (humanPlayerHand.getSelectedCards().numCards > 0) {
				showToast(getString(R.string.need_to_buy_before_melding));
			}
			return;
		}
		try {
			Deck deckTemp = new Deck();
			if (discardPileTop != null) { // for use when buying from discard pile
				deckTemp.addBottom(discardPileTop);
			}
			deckTemp.join(players[0].getSelectedCards());
			
			if (mMeld.meld.canBeAdded(deckTemp)) {
				if (players[0].getNumCards() - deckTemp.numCards == 1 && cardBought != null) {
					Card leftCard = null;
					Deck cards = players[0].getCards();
					cards.startLoop();
					while (cards.next()) {
						if (deckTemp.indexOf(cards.card) < 0)
							leftCard = cards.card;
					}
					if (cardBought.isSame(leftCard)) {
						showToast(getString(R.string.impossible_to_meld_cannot_discard));
						return;
					}
				}
				
				// The size and cleanness from before the add decide which canasta sounds play.
				int beforeNumCards = mMeld.meld.numCards;
				boolean beforeClean = mMeld.meld.isClean;
				playerMelds.addToMeld(mMeld, deckTemp);
				
				checkAddCardsToMeldSound(beforeNumCards, beforeClean, mMeld.meld);
				
				int numRemainingCardsOnPlayerHands = players[0].getNumCards() - deckTemp.numCards;
				if (discardPileTop != null) numRemainingCardsOnPlayerHands += discardPile.meld.cards.numCards;
				
				if (numRemainingCardsOnPlayerHands <= 1 && !canUseAllCards(true, false)) {
					if (prefGoOutCond == 1) {
						showToast(getString(R.string.need_dirty_canasta_to_end));
					} else if (prefGoOutCond == 2) {
						showToast(getString(R.string.need_clean_canasta_to_end));					
					}
					// Takes the just-added cards back off the meld when going out is not allowed.
					mMeld.meld.remove(deckTemp);
					if (discardPileTop != null) {
						CardSpriteManager.setScale(discardPileTop, 1.0f);
					}
					humanPlayerHand.update();
					cardsAnimation.animate(humanPlayerHand, false, null);
					return;
				}
				
				AIAction action = new AIAction(deckTemp, mMeld, mMeld.meld);
				
				if (discardPileTop != null) {
					discardPile.meld.remove(discardPileTop);
					discardPile.showFrame(true);
					players[0].add(discardPile.meld.removeAll());
					discardPile.update();
					Sprite top = CardSpriteManager.get(discardPileTop);
					if (top != null) {
						top.setColor(1, 1, 1);
					}
					
					mustBuy = false;
					discardPileTop = null;
					action.hasDiscardUsed = 1;
					
					showOnlyDiscardArrow();
				} else {
					savedActions.add(action);
					checkEnableUndoButton();
				}
				updateMeldedPoints();
				players[0].removeSelectedCards();
				players[0].update();
				cardsAnimation.animate(players[0], true, null);
				playerMelds.update();
				
				if (players[0].getNumCards() == 0) {
					handleEndCards(false, false);
				} else {
					playerWentOut = false;
				}
				
				if (playerWentOut) {
					canChangeOrientation = false;
					cardsAnimation.animate(playerMelds, true, new IAnimationCallBack() {									
						@Override
						public void onAnimationEnd() {
							canChangeOrientation = true;
							endTurn();
						}
					});
				} else {
					cardsAnimation.animate(playerMelds, true, null);
				}
				
				GameSoundsManager.INSTANCE.playCard();
			} else if (deckTemp.numCards != 0) {
				showToast(getResources().getString(R.string.hint_invalid_game));
			}
			
			setArrowsAtTop();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A sound plays when the meld crosses 7, 13 or 14 cards or turns clean. Each threshold crossed
	 * in one add makes its own call.
	 */
	private void checkAddCardsToMeldSound(int beforeNumCards, boolean beforeClean, Meld meld) {
		if (beforeNumCards < 7 && meld.numCards >= 7) {
			checkNewMeldSound(meld);
		}
		if (beforeNumCards < 14 && meld.numCards == 14) {
			checkNewMeldSound(meld);
		}
		if (beforeNumCards < 13 && meld.numCards == 13) {
			checkNewMeldSound(meld);
		} else if (beforeClean == false && meld.isClean) {
			checkNewMeldSound(meld);
		}
	}
	
	public void enableTouchStock(boolean enable) {
		isStockTouchEnabled = enable;
	}
	
	public void enableTouchDiscardPile(boolean enable) {
		discardPile.setTouchEnabled(enable);
	}
	
	public void enableTouchMelds(boolean enable) {
		playerMelds.setTouchEnabled(enable);
		rivalMelds.setTouchEnabled(enable);
	}
	
	// ========================================================================
	// AI Stuff
	// ========================================================================
	
	public void handleAIPlayer() {
		Log.d("AITimer", "handleAIPlayer: " + System.currentTimeMillis());
		updateMeldedPoints();
		// Second step of an AI discard-pile buy: the pile's remaining cards go to the AI hand.
		if (remainingCards) {
			// take the rest of the discard pile after using its top card
			Log.d("AITimer", "handleAIPlayer remainingCards");
			players[turn].add(discardPile.meld.removeAll());
			remainingCards = false;
			players[turn].update();
			discardPile.update();
			discardPile.showFrame(true);
			cardsAnimation.animate(players[turn], true, null);
			AITimer.reset();
		} else {
			showThinkingAnimation(true);
			if (hasAIFinished) {
				Log.d("AITimer", "handleAIPlayer hasAIFinished");
				showThinkingAnimation(false);
				// Ends the AI turn after 250 ms on a java.util.Timer thread, then switches back to
				// the UI thread for endTurn.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								endTurn();
							}
						});
					}
				}, 250L);
			} else {
				switch (AIManager.getNextAction()) {
					case 0:
						Log.d("AITimer", "ACTION_WAIT");
						break;
					case 1:
						showThinkingAnimation(false);
						AIDiscard();
						break;
					case 2:
						showThinkingAnimation(false);
						AICreateNewMeld();
						break;
					case 3:
						showThinkingAnimation(false);
						AIAddCardToMeld();
						break;
					case 4:
						showThinkingAnimation(false);
						handleEndCards(true, false);
						break;
					case 5:
						showThinkingAnimation(false);
						AIBuyFromDiscardPile();
						break;
					case 6:
						showThinkingAnimation(false);
						AIBuyFromStock();
						break;
					case 7:
						showThinkingAnimation(false);
						// Case 7 uses only the top discard card in a meld. remainingCards makes
						// the next tick take the rest of the pile.
						discardPile.meld.remove(discardPile.meld.cards.last());
						remainingCards = true;
						discardPile.update();
						if (AIManager.meld == null) {
							AICreateNewMeld();
						} else {
							AIAddCardToMeld();
						}
						mustBuy = false;
						break;
					default:
						showThinkingAnimation(false);
						Log.d("AITimer", "handleAIPlayer switch default, doing nothing from here...");
						break;
				}
			}
		}
	}
	
	/**
	 * Runs on the engine update thread. When the stock runs out it is refilled from potTop first,
	 * then potBottom. With both empty, isLastTurn is set.
	 */
	public void AIBuyFromStock() {
		if (mEngine != null) {
			mEngine.runOnUpdateThread(new Runnable() {				
				@Override
				public void run() {
					GameSoundsManager.INSTANCE.playCard();
					cardsAnimation.updateStockSprites();
					players[turn].add(deck.removeTop());
					players[turn].update();
					cardsAnimation.animate(players[turn], true, null);
					AITimer.reset();
					
					// The counter always shows two digits, e.g. 7 shows as "07".
					if (deck.numCards < 10) deckNumCards.setText("0" + deck.numCards);
					else 					deckNumCards.setText("" + deck.numCards);
					
					if (deck.numCards == 0) {
						if (potTop.numCards > 0) {
							// potTurn keeps which player took the pot, for dialog 12.
							potTurn = turn;
							showDialogOnUi(12);
							deck.join(potTop);
							potTop.reset();					
							// The pot's back card slides onto the stock position, then moves to
							// the bottom layer and its reference is cleared.
							cardsAnimation.move(potTopBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {										
								@Override
								public void onAnimationEnd() {
									CardSpriteManager.setBottomLowLevel(potTopBackCard);
									if (deck.numCards < 10) deckNumCards.setText("0" + deck.numCards);
									else                    deckNumCards.setText("" + deck.numCards);
									potTopBackCard = null;
								}
							});
						} else if (potBottom.numCards > 0) {				
							deck.join(potBottom);
							potBottom.reset();	
							cardsAnimation.move(potBottomBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
								@Override
								public void onAnimationEnd() {
									CardSpriteManager.setBottomLowLevel(potBottomBackCard);
									if (deck.numCards < 10) deckNumCards.setText("0" + deck.numCards);
									else                    deckNumCards.setText("" + deck.numCards);
									potBottomBackCard = null;
								}
							});
						} else {
							isLastTurn = true;
						}
					}
				}
			});
		}
	}
	
}
