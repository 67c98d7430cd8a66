/*
 * Plays one computer turn of a buraco-style card game in three phases: choosing where to buy
 * (stock or discard pile), choosing which melds to lay down, and choosing a card to discard.
 * start() sets the strategy fields from the table state, then runs AIManager.process on a new
 * thread, which fills AIProcess.actionList with scored candidate actions. decideBuyFrom,
 * decideActions and decideDiscard read that list and pass their choice back through the static
 * AIManager fields deck, meld, card and cardBought. decideActions and decideDiscard restart the
 * process themselves, flagged by AIManager.mustStartProcess, and return ACTION_WAIT while it runs.
 */
package com.galrelio.buraco.ai.type;

import com.galrelio.buraco.Points;
import com.galrelio.buraco.ai.AIAction;
import com.galrelio.buraco.ai.AIActionList;
import com.galrelio.buraco.ai.AIManager;
import com.galrelio.buraco.ai.AIProcess;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.analysis.SequenceAnalysis;
import com.galrelio.library.cards.melds.MeldsOnTable;

public class AINormal implements IAIType {
	/**
	 * Values of discardProcessStage: the first discard pass scores the hand and checks it against
	 * the team's own melds, the second checks it against the rival melds.
	 */
	public static final int PROCESS_OWN_MELDS = 1;
	public static final int PROCESS_RIVAL_MELDS = 2;
	
	/**
	 * Clones of the hand cards whose points field serves as a keep score; they are matched back to
	 * real hand cards with isSame.
	 */
	private Deck cardsToDiscard = new Deck();
	/**
	 * Indexed by rank minus discardPointsIndexDifference, e.g. rank 9 gives index 2 and value 5.
	 */
	private int[] discardPoints = new int[] {20, 0, 5, 10, 15, 20, 20, 15, 10, 5, 5, 0, 0};
	private int discardPointsIndexDifference = 7;
	/**
	 * Both tables are indexed by retentionDegree (0 to 9); e.g. degree 3 requires a new meld to
	 * score at least 25 and allows no new dirty melds, while degree 0 requires 0 and allows them.
	 */
	private static final int[] minPointsNewMeld = new int[] {0, 0, 25, 25, 50, 50, 100, 100, 200, 200};
	private static final boolean[] allowNewDirtyMeld = new boolean[] {true, false, true, false, true, false, true, false, true, false};
	private AIAction action;
	private boolean isTryingToGoOut = false;
	private boolean isSecondStage = false;
	/**
	 * Minimum total score of pile-using actions needed before the open discard pile is bought.
	 */
	private int pointsToByFromDiscard = 0;
	/**
	 * Chance of taking the discard pile anyway when no scored reason to buy it was found.
	 */
	private float getDiscardProbability = 0.2f;
	/**
	 * Action that uses the closed pile's top card, held while the minimum-points rule is still
	 * unmet.
	 */
	private AIAction targetAction;
	// Index into minPointsNewMeld and allowNewDirtyMeld
	private int retentionDegree;
	private boolean allowGroup = false;
	/**
	 * Sum of Points.cardsPoints over queued actions, compared with AIManager.minPointsToMeld.
	 */
	private int meldedPoints;
	/**
	 * A value of -1 means no limit; with 1, additions to existing melds may use only one card,
	 * while new melds are not limited.
	 */
	private int cardsToMeldPerTime = -1;
	private boolean checkMinPoints = false;
	/**
	 * Cards still free for actions; each accepted action removes its cards, so two queued actions
	 * never claim the same card.
	 */
	private Deck handCards = new Deck();
	private AIActionList necessaryActions = new AIActionList(50);
	private boolean hasProcessedActions = false;
	private boolean okToExecute = false;
	public int discardProcessStage = 0;
	/**
	 * Slots 1 to 4 are filled in the constructor; slot 0 stays null and is never read.
	 */
	private SequenceAnalysis[] sequences = new SequenceAnalysis[5];
	
	public AINormal() {
		getDiscardProbability = 0.1f;
		pointsToByFromDiscard = 0;
		retentionDegree = 9;
		
		for (int i = 1; i <= 4; ++i) {
			sequences[i] = new SequenceAnalysis(i);
		}
	}
	
	@Override
	public void start() {
		AIManager.cardBought = null;
		
		// With a closed pile only its top card can be bought, so the process sees the hand plus
		// that card; with an open pile it sees the hand plus the whole pile.
		Deck deck = new Deck();
		deck.join(AIManager.playerHandCards);
		
		if (!AIManager.isDiscardOpen) {
			deck.addBottom(AIManager.discardPile.cards.last());
		} else {
			deck.join(AIManager.discardPile.cards);
		}
		
		AIManager.playerCards = deck;
		
		handCards.reset();
		handCards.join(deck);
		
		meldedPoints = 0;
		necessaryActions.reset();
		targetAction = null;
		checkMinPoints = false;
		
		// The minimum-points rule applies only when a minimum exists and the team has no meld on
		// the table yet.
		if (AIManager.minPointsToMeld > 0) {
			checkMinPoints = AIManager.playerTeamMelds.size() == 0;
		}
		
		isSecondStage = false;
		
		// Second stage begins once either team has taken a pot, or at once when both pots are not
		// available.
		if (AIManager.bothPotAvailable) {
			if (AIManager.playerTeamHasGotPot || AIManager.rivalTeamHasGotPot) {
				isSecondStage = true;
			}
		} else {
			isSecondStage = true;
		}
		
		// Two-player tuning; e.g. in the second stage with the rival holding 4 cards and 3 in
		// stock: go out if allowed, retention 0, 50 pile points needed, no random pile buys.
		if (AIManager.numPlayers == 2) {
			if (isSecondStage) {
				isTryingToGoOut = false;
				
				if (AIManager.nextRivalNumCards < 6) {
					if (AIManager.stock.numCards > 5) {
						retentionDegree = 3;
					} else {
						isTryingToGoOut = AIManager.canUseAllCards;
						retentionDegree = 0;
						pointsToByFromDiscard = 50;
						getDiscardProbability = 0f;
					}
					
					allowGroup = true;
				} else {
					if (AIManager.stock.numCards < 5) {
						retentionDegree = 0;
						pointsToByFromDiscard = 25;
						allowGroup = true;
					} else {
						retentionDegree = 2;
						pointsToByFromDiscard = 5;
						allowGroup = false;
					}
				}
			} else {
				retentionDegree = 3;
				isTryingToGoOut = false;
				allowGroup = false;
				
				if (AIManager.nextRivalNumCards <= 5) {
					retentionDegree = 0;
					isTryingToGoOut = true;
					allowGroup = true;
				}
				
				getDiscardProbability = 0.1f;
				pointsToByFromDiscard = 0;
			}
			
			// A rival holding 20 or more cards overrides the settings above.
			if (AIManager.nextRivalNumCards >= 20) {
				if (isSecondStage) {
					isTryingToGoOut = AIManager.canUseAllCards;
				}
				allowGroup = true;
				retentionDegree = 0;
				pointsToByFromDiscard = 50;
				getDiscardProbability = 0f;
			}
		} else {
			// With more than two players the partner's hand size drives the tuning instead.
			if (!isSecondStage) {
				if (AIManager.partnerNumCards < 11) {
					isTryingToGoOut = false;
					retentionDegree = 2;
					pointsToByFromDiscard = 0;
					getDiscardProbability = 0.7f;
					allowGroup = false;
					cardsToMeldPerTime = 1;
				} else {
					if (AIManager.playerHandCards.numCards < 5) {
						isTryingToGoOut = true;
						allowGroup = true;
					} else {
						isTryingToGoOut = false;
					}
					cardsToMeldPerTime = -1;
					retentionDegree = 0;
					pointsToByFromDiscard = 50;
					getDiscardProbability = 0f;
				}
			} else {
				pointsToByFromDiscard = 15;
				getDiscardProbability = 0.3f;
				
				if (AIManager.nextRivalNumCards < 6) {
					if (AIManager.stock.numCards > 5) {
						retentionDegree = 3;
					} else {
						retentionDegree = 0;
					}
					getDiscardProbability = 0.2f;
					allowGroup = true;
					cardsToMeldPerTime = -1;
				} else {
					allowGroup = false;
					isTryingToGoOut = false;
					cardsToMeldPerTime = 1;
				}
				
				// A nearly empty hand on either partner switches to going out with groups and no
				// per-meld card limit.
				if (AIManager.playerHandCards.numCards < 5 || AIManager.partnerNumCards < 5) {
					allowGroup = true;
					isTryingToGoOut = true;
					cardsToMeldPerTime = -1;
				}
			}
		}
		
		// hasProcessed is cleared before the thread starts; start() returns at once and the
		// results appear later in AIProcess.actionList.
		AIManager.hasProcessed = false;
		new Thread(AIManager.process).start();
	}

	@Override
	public int decideBuyFrom() {
		int i, value;
		int decision = AIManager.ACTION_BUY_STOCK;
		boolean usesPileCard;
		
		// No buying decision when the pile is empty, or when the only pile card matches the only
		// hand card; decision stays ACTION_BUY_STOCK.
		if (AIManager.discardPile.numCards != 0 && (AIManager.discardPile.numCards != 1 || AIManager.playerHandCards.numCards != 1 || !AIManager.playerHandCards.get(0).isSame(AIManager.discardPile.get(0)))) {
			// A closed pile is bought only to meld its top card right away
			// (ACTION_BUY_DISCARD_MELD_TOP_CARD).
			if (!AIManager.isDiscardOpen) {
				if (AIProcess.actionList.numActions > 0) {
					Card discardTop = AIManager.discardPile.cards.last();
					
					for (i = 0; i < AIProcess.actionList.numActions; ++i) {
						action = AIProcess.actionList.actions[i];
						
						// Actions that do not use the top card, or any action once a target
						// exists, only collect hand melds toward the minimum points; they are
						// accepted if they are same-suit, a group or an addition to a
						// non-same-suit meld, and do not use up too many cards.
						if (targetAction != null || action.cards.indexOf(discardTop) < 0) {
							if ((meldedPoints < AIManager.minPointsToMeld || !checkMinPoints) && (action.areSameSuit || action.isGroup || (action.dest != null && !action.dest.meld.areSameSuit)) && handCards.hasCards(action.cards) && (AIManager.canUseAllCards || action.cards.numCards < handCards.numCards + AIManager.discardPile.numCards - 2)) {
								meldedPoints += Points.cardsPoints(action.cards);
								action.cards.startLoop();
								
								while (action.cards.next()) {
									handCards.remove(action.cards.card);
								}
								
								necessaryActions.add(action);
							}
						} else {
							// A positive action that uses the top card; without the minimum-points
							// rule it is bought and melded immediately.
							if (action.score > 0 && (action.areSameSuit || action.isGroup || (action.dest != null && !action.dest.meld.areSameSuit))) {
								if (handCards.hasCards(action.cards) && (AIManager.canUseAllCards || action.cards.numCards < handCards.numCards + AIManager.discardPile.numCards - 2)) {
									if (!checkMinPoints) {
										AIManager.deck = action.cards;
										AIManager.meld = action.dest;
										return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
									} else {
										// With the rule active, the action is kept and hand-only
										// actions keep adding to meldedPoints until the minimum is
										// reached.
										targetAction = action;
										meldedPoints += Points.cardsPoints(action.cards);
										action.cards.startLoop();
										
										while (action.cards.next()) {
											handCards.remove(action.cards.card);
										}
									}
								}
							}
						}
					}
					
					// E.g. minimum 50, target action worth 30 and a hand action worth 25 give 55,
					// so the pile is bought; otherwise the queued actions are dropped and the
					// stock is used.
					if (targetAction != null && (meldedPoints >= AIManager.minPointsToMeld || !checkMinPoints)) {
						// Cleared so decideActions does not test the minimum again for these
						// queued actions.
						checkMinPoints = false;
						AIManager.deck = targetAction.cards;
						AIManager.meld = targetAction.dest;
						decision = AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
					} else {
						necessaryActions.reset();
					}
				}
			} else {
				if (AIProcess.actionList.numActions > 0) {
					AIProcess.actionList.sort(false);
					value = 0;
					// Hand plus pile cards not yet claimed by a counted action.
					Deck unclaimedCards = AIManager.playerHandCards.clone();
					unclaimedCards.join(AIManager.discardPile.cards);
					
					for (i = 0; i < AIProcess.actionList.numActions; ++i) {
						action = AIProcess.actionList.actions[i];
						
						// Only actions using at least one pile card add to value, and their cards
						// leave unclaimedCards so no card counts twice.
						if (unclaimedCards.hasCards(action.cards) && action.score > 0) {
							usesPileCard = false;
							AIManager.discardPile.cards.startLoop();
							
							while (AIManager.discardPile.cards.next()) {
								if (action.cards.indexOf(AIManager.discardPile.cards.card) >= 0) {
									usesPileCard = true;
									break;
								}
							}
							
							if (usesPileCard) {
								value += action.score;
								action.cards.startLoop();
								
								while (action.cards.next()) {
									unclaimedCards.remove(action.cards.card);
								}
							}
						}
					}
					
					// With a threshold of 0 the buy is a coin flip (minRand 0.5); otherwise
					// Math.random() > 0 makes it almost certain.
					if (value >= pointsToByFromDiscard) {
						float minRand = 0.0f;
						
						if (pointsToByFromDiscard == 0) {
							minRand = 0.5f;
						}
						
						if (Math.random() > minRand) {
							// The single bought card is remembered so later phases never choose it
							// as the discard.
							if (AIManager.discardPile.numCards == 1) {
								AIManager.cardBought = AIManager.discardPile.get(0);
							}
							
							decision = AIManager.ACTION_BUY_DISCARD;
						}
						
						return decision;
					}
				}
				
				Deck pileCards = AIManager.discardPile.cards;
				
				// In the first stage, always take a discard pile holding a wild card
				if (!isSecondStage) {
					for (i = 0; i < pileCards.numCards; ++i) {
						if (MeldsOnTable.WILD_RANKS.contains(pileCards.get(i).rank)) {
							decision = AIManager.ACTION_BUY_DISCARD;
							
							if (AIManager.discardPile.numCards == 1) {
								AIManager.cardBought = AIManager.discardPile.get(0);
							}
							
							return decision;
						}
					}
				}
				
				// E.g. in the first stage a pile of 4 or more cards gives 0.5; a single card with
				// rank 9 to 16 gives 0.25, any other single card 0.
				if (pileCards.numCards > 1) {
					if (isSecondStage) {
						getDiscardProbability = 0.25f;
					} else {
						if (pileCards.numCards >= 4) {
							getDiscardProbability = 0.5f;
						} else {
							getDiscardProbability = 0.25f;
						}
					}
				} else {
					if (pileCards.getTop().rank >= 9 && pileCards.getTop().rank <= 16) {
						getDiscardProbability = 0.25f;
					} else {
						getDiscardProbability = 0f;
					}
				}
				
				// A small hand in the second stage, when not going out, favours taking a pile of
				// several cards.
				if (!isTryingToGoOut && AIManager.playerHandCards.numCards <= 4 && isSecondStage && AIManager.discardPile.numCards > 1) {
					getDiscardProbability = 0.8f;
				}
				
				float prob = (float) Math.random();
				if (prob < getDiscardProbability) {
					if (AIManager.discardPile.numCards == 1) {
						AIManager.cardBought = AIManager.discardPile.get(0);
					}
					
					decision = AIManager.ACTION_BUY_DISCARD;
				}
			}
		}
		
		return decision;
	}

	@Override
	public int decideActions() {
		int returnValue = AIManager.ACTION_WAIT;
		boolean isOk;
		
		// First drains actions queued by decideBuyFrom, one per call; once they are gone it resets
		// the working state and reruns the process on the hand alone, returning ACTION_WAIT.
		if (AIManager.mustStartProcess) {
			if (necessaryActions.numActions > 0) {
				action = necessaryActions.removeFirst();
				AIManager.deck = action.cards;
				AIManager.meld = action.dest;
				if (AIManager.meld == null) {
					returnValue = AIManager.ACTION_CREATE_MELD;
				} else {
					returnValue = AIManager.ACTION_ADD_TO_MELD;
				}
			} else {
				handCards.reset();
				handCards.join(AIManager.playerHandCards);
				meldedPoints = 0;
				hasProcessedActions = false;
				necessaryActions.reset();
				
				AIManager.mustStartProcess = false;
				AIManager.hasProcessed = false;
				AIManager.playerCards = AIManager.playerHandCards;
				
				new Thread(AIManager.process).start();
			}
		} else {
			if (AIProcess.actionList.numActions == 0) {
				pointsToByFromDiscard = 0;
			}
			
			if (!hasProcessedActions) {
				// Check necessary actions to process
				while (AIProcess.actionList.numActions > 0) {
					action = AIProcess.actionList.removeFirst();
					isOk = true;
					// With a limit of 1, an addition to an existing meld using 2 cards is skipped.
					if (cardsToMeldPerTime <= 0 || action.dest == null || action.cards.numCards <= cardsToMeldPerTime) {
						if (action.score >= 0) {
							// A new meld below the minimum is skipped
							if (action.dest == null && action.score < minPointsNewMeld[retentionDegree]) {
								continue;
							}
							
							if (action.dest != null || action.isClean || allowNewDirtyMeld[retentionDegree]) {
								// Non-same-suit actions pass only when going out with under 5
								// cards in hand, or when they add to a non-same-suit meld of fewer
								// than 7 cards.
								if (action.areSameSuit || !(action.dest != null ? action.dest.meld.areSameSuit ? (!isTryingToGoOut || AIManager.playerHandCards.numCards >= 5) : (action.dest.meld.numCards >= 7 && (!isTryingToGoOut || AIManager.playerHandCards.numCards >= 5)) : (!isTryingToGoOut || AIManager.playerHandCards.numCards >= 5))) {
									// Groups may form new melds only when allowGroup is set;
									// adding to an existing meld is always allowed.
									if (allowGroup || !(action.isGroup && action.dest == null)) {
										if (handCards.hasCards(action.cards)) {
											if (AIManager.canUseAllCards) {
												// When all cards may be used, the only rejection is
												// an action leaving exactly one card that is the
												// bought card, because that card could then not be
												// discarded.
												if (AIManager.cardBought == null || action.cards.numCards != handCards.numCards - 1) {
													isOk = true;
												} else {
													Deck tempDeck = handCards.clone();
													
													action.cards.startLoop();
													
													while (action.cards.next()) {
														tempDeck.remove(action.cards.card);
													}
													
													if (tempDeck.getBottom().isSame(AIManager.cardBought)) {
														isOk = false;
													}
												}
											} else {
												// Otherwise at least two cards must stay in hand:
												// with 6 free cards an action of 4 passes and one of
												// 5 does not.
												isOk = action.cards.numCards < handCards.numCards - 1;
											}
											
											// More than one wild card is allowed only when going
											// out with under 5 cards, or when adding to a meld of
											// fewer than 7 cards whose wild count is not exactly
											// 1.
											if (isOk && (action.numWildCards <= 1 || ((AIManager.playerHandCards.numCards < 5 && isTryingToGoOut) || (action.dest != null && action.dest.meld.numWildCards != 1 && action.dest.meld.numCards < 7)))) {
												meldedPoints += Points.cardsPoints(action.cards);
												necessaryActions.add(action);
												action.cards.startLoop();
												
												while (action.cards.next()) {
													handCards.remove(action.cards.card);
												}
											}
										}
									}
								}
							}
						}
					}
				}
				
				hasProcessedActions = true;
				okToExecute = true;

				// If the queued melds fall short of the minimum, none of them run and the turn
				// goes to discarding.
				if (checkMinPoints) {
					if (meldedPoints >= AIManager.minPointsToMeld) {
						okToExecute = true;
					} else {
						okToExecute = false;
					}
				}
			}
			
			// An empty hand reports ACTION_USED_ALL; otherwise decideDiscard starts its first pass
			// and returns ACTION_WAIT.
			if (!okToExecute || necessaryActions.numActions <= 0) {
				if (AIManager.playerHandCards.numCards == 0) {
					AIManager.mustStartProcess = true;
					returnValue = AIManager.ACTION_USED_ALL;
				} else {
					AIManager.state = AIManager.STATE_DISCARD;
					AIManager.mustStartProcess = true;
					discardProcessStage = PROCESS_OWN_MELDS;
					returnValue = decideDiscard();
				}
			} else {
				// One queued action is returned per call.
				action = necessaryActions.removeFirst();
				AIManager.deck = action.cards;
				AIManager.meld = action.dest;
				if (AIManager.meld == null) {
					returnValue = AIManager.ACTION_CREATE_MELD;
				} else {
					returnValue = AIManager.ACTION_ADD_TO_MELD;
				}
			}
		}
		
		return returnValue;
	}

	@Override
	public int decideDiscard() {
		int i;
		
		if (AIManager.mustStartProcess) {
			if (discardProcessStage == PROCESS_OWN_MELDS) {
				cardsToDiscard.reset();
				AIManager.playerHandCards.startLoop();
				
				while (AIManager.playerHandCards.next()) {
					cardsToDiscard.addBottom(AIManager.playerHandCards.card.clone());
				}
				
				// Each card in a sequenced deck gains 10 per card in that deck (3 cards give +30
				// each); each separated card loses its rank value times gap size over 7, e.g. rank
				// 9 with gap 2 loses 5*2/7, about 1.43, and jokers use 50.
				for (i = 1; i <= 4; ++i) {
					sequences[i].analyze(cardsToDiscard);
					Deck temp = sequences[i].sequenced;
					temp.startLoop();
					
					while (temp.next()) {
						temp.card.points += temp.numCards * 10;
					}
					
					temp = sequences[i].separated;
					temp.startLoop();
					
					while (temp.next()) {
						if (temp.card.rank != Card.JOKER) {
							temp.card.points -= (float) discardPoints[temp.card.rank - discardPointsIndexDifference] * (float) sequences[i].gap.numCards / 7f;
						} else {
							temp.card.points -= (float) 50 * (float) sequences[i].gap.numCards / 7f;
						}
					}
				}
				
				if (AIManager.areGroupsAllowed) {
					// Cards sharing a rank with another card gain points
					boolean moreThanOne;
					
					// Each other card of the same rank adds the card's rank value once, plus one
					// more if any match was found; two rank-10 cards each gain 10+10=20.
					for (i = 0; i < cardsToDiscard.numCards; ++i) {
						moreThanOne = false;
						cardsToDiscard.startLoop();
						
						while (cardsToDiscard.next()) {
							if (cardsToDiscard.get(i) != cardsToDiscard.card && cardsToDiscard.get(i).rank == cardsToDiscard.card.rank) {
								moreThanOne = true;
								if (cardsToDiscard.get(i).rank != Card.JOKER) {
									cardsToDiscard.get(i).points += discardPoints[cardsToDiscard.get(i).rank - discardPointsIndexDifference];
								} else {
									cardsToDiscard.get(i).points += 50;
								}
							}
						}
						
						if (moreThanOne) {
							if (cardsToDiscard.get(i).rank != Card.JOKER) {
								cardsToDiscard.get(i).points += discardPoints[cardsToDiscard.get(i).rank - discardPointsIndexDifference];
							} else {
								cardsToDiscard.get(i).points += 50;
							}
						}
					}
				}
				
				cardsToDiscard.startLoop();
				
				while (cardsToDiscard.next()) {
					// Wild cards gain 50 so they are scored apart from ordinary cards.
					if (MeldsOnTable.WILD_RANKS.contains(cardsToDiscard.card.rank)) {
						cardsToDiscard.card.points += 50;
					}
				}
				
				// The next process run works on the scored clones against the team's own melds.
				AIManager.playerCards = cardsToDiscard;
				discardProcessStage = PROCESS_RIVAL_MELDS;
			} else if (discardProcessStage == PROCESS_RIVAL_MELDS) {
				// Actions adding to a meld raise the score of every clone matching their cards,
				// duplicates included.
				while (AIProcess.actionList.numActions > 0) {
					action = AIProcess.actionList.removeFirst();
					
					if (action.dest != null) {
						action.cards.startLoop();
						while (action.cards.next()) {
							for (i = 0; i < cardsToDiscard.numCards; ++i) {
								if (cardsToDiscard.get(i).isSame(action.cards.card)) {
									cardsToDiscard.get(i).points += action.score;
								}
							}
						}
					}
				}
				
				// Next process checks the rival melds
				AIManager.playerCards = cardsToDiscard;
				// mustStartProcess is cleared so the following call takes the final branch.
				AIManager.playerTeamMelds = AIManager.rivalTeamMelds;
				AIManager.mustStartProcess = false;
			}
			
			AIManager.hasProcessed = false;
			new Thread(AIManager.process).start();
		} else {
			// Adds the scores from the pass against the rival melds before choosing.
			while (AIProcess.actionList.numActions > 0) {
				action = AIProcess.actionList.removeFirst();
				
				if (action.dest != null) {
					action.cards.startLoop();
					while (action.cards.next()) {
						for (i = 0; i < cardsToDiscard.numCards; ++i) {
							if (cardsToDiscard.get(i).isSame(action.cards.card)) {
								cardsToDiscard.get(i).points += action.score;
							}
						}
					}
				}
			}
			
			// Candidates are tried from the top of the sorted list, dropping each that cannot be
			// discarded.
			cardsToDiscard.sortByPoints(true);
			boolean allowDiscardWild = true;
			
			// A wild card is kept back when the pile holds at most one card.
			if (AIManager.discardPile.numCards <= 1) {
				allowDiscardWild = false;
			}
			
			AIManager.card = null;
			
			while (AIManager.card == null) {
				AIManager.playerHandCards.startLoop();
				
				while (AIManager.playerHandCards.next()) {
					if (AIManager.playerHandCards.card.isSame(cardsToDiscard.getTop()) && !AIManager.playerHandCards.card.isSame(AIManager.cardBought)) {
						if (allowDiscardWild || !MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.card.rank)) {
							AIManager.card = AIManager.playerHandCards.card;
							break;
						}
					}
				}
				
				if (AIManager.card == null) {
					cardsToDiscard.removeTop();
					
					// Once every candidate is gone: with wilds blocked, the first non-wild hand
					// card other than the bought card; otherwise a random hand card, redrawn while
					// it is the bought card.
					if (cardsToDiscard.numCards <= 0) {
						if (!allowDiscardWild) {
							for (i = 0; i < AIManager.playerHandCards.numCards; ++i) {
								if (!(MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.get(i).rank)) && !(AIManager.playerHandCards.get(i).isSame(AIManager.cardBought))) {
									AIManager.card = AIManager.playerHandCards.get(i);
									return AIManager.ACTION_DISCARD;
								}
							}
						}
						
						AIManager.card = AIManager.playerHandCards.get((int) (Math.random() * AIManager.playerHandCards.numCards));
						if (AIManager.card != null && AIManager.card.isSame(AIManager.cardBought)) {
							AIManager.card = null;
						}
					}
				}
			}
			
			return AIManager.ACTION_DISCARD;
		}
		
		// Returned while a discard-stage process is running.
		return AIManager.ACTION_WAIT;
	}
}
