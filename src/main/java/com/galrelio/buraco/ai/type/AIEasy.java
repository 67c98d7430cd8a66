/*
 * Plays a simple computer player's turn through static state in AIManager. start builds the pool
 * of usable cards, copies it into a private working hand and runs AIManager.process on a new
 * thread, and the candidate actions are read from AIProcess.actionList. decideBuyFrom picks the
 * stock or the discard pile, decideActions plays queued melds one per call, and otherwise it falls
 * through to decideDiscard. Cards of each chosen action leave the working hand so later actions
 * cannot reuse them, and choices go back through AIManager.deck, meld and card.
 */
package com.galrelio.buraco.ai.type;

import com.galrelio.buraco.Points;
import com.galrelio.buraco.ai.AIAction;
import com.galrelio.buraco.ai.AIActionList;
import com.galrelio.buraco.ai.AIManager;
import com.galrelio.buraco.ai.AIProcess;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.MeldsOnTable;

public class AIEasy implements IAIType {

    /**
     * True while the team still has to reach AIManager.minPointsToMeld; start sets it only when a
     * minimum exists and the team has no melds.
     */
    private boolean checkMinPoints = false;
    /**
     * Cards of every queued or targeted action are removed here, so hasCards rejects later actions
     * that overlap them.
     */
    private Deck handCards = new Deck();
    private AIAction action;
    private AIAction targetAction;
    private AIActionList necessaryActions = new AIActionList(50);
    private int meldedPoints;
    /**
     * Makes decideActions filter AIProcess.actionList once; only the restart branch clears it.
     */
    private boolean hasProcessedActions = false;
    private boolean okToExecute = false;

    @Override
    public void start() {
        // Monta cartas totais (mão + monte)
        AIManager.cardBought = null;
        Deck deck = new Deck();
        deck.join(AIManager.playerHandCards);
        // A closed discard pile lends only its top (last) card, while an open pile lends every
        // card.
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
        if (AIManager.minPointsToMeld > 0) {
            checkMinPoints = (AIManager.playerTeamMelds.size() == 0);
        }
        AIManager.hasProcessed = false;
        new Thread(AIManager.process).start();
    }

    @Override
    public int decideBuyFrom() {
        int ret = AIManager.ACTION_BUY_STOCK;
        // The stock is kept when the discard pile is empty, or when the pile and the hand each
        // hold one card and it is the same card.
        if (AIManager.discardPile.numCards != 0 && (AIManager.discardPile.numCards != 1 || (AIManager.playerHandCards.numCards != 1 || !AIManager.playerHandCards.get(0).isSame(AIManager.discardPile.get(0))))) {
            if (!AIManager.isDiscardOpen) {

                // An action must contain the top discard to justify taking it: the first fitting
                // one becomes the target, and other fitting actions are gathered toward the
                // minimum.
                if (AIProcess.actionList.numActions > 0) {
                    Card discardTop = AIManager.discardPile.cards.last();

                    for (int i = 0; i < AIProcess.actionList.numActions; i++) {
                        action = AIProcess.actionList.actions[i];
                        if (targetAction == null && action.cards.indexOf(discardTop) >= 0) {
                            // If he has an action associated with the discard card, option to do it
                            if (action.score > 0) {
                                if ((action.areSameSuit || action.isGroup || (action.dest != null && !action.dest.meld.areSameSuit)) && handCards.hasCards(action.cards)) {
                                    // Unless all cards may be used, an action must leave more than
                                    // two cards of hand plus pile: with 10 in hand and 1 in the
                                    // pile, it may use at most 8.
                                    if (AIManager.canUseAllCards || action.cards.numCards < handCards.numCards + AIManager.discardPile.numCards - 2) {
                                        if (!checkMinPoints) {
                                            AIManager.deck = action.cards;
                                            AIManager.meld = action.dest;
                                            return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
                                        } else {
                                            // Must first check whether the minimum points to meld are reached
                                            targetAction = action;
                                            // With a minimum to reach, the target waits; its
                                            // points are counted and its cards leave the working
                                            // hand.
                                            meldedPoints += Points.cardsPoints(action.cards);
                                            action.cards.startLoop();
                                            while (action.cards.next()) {
                                                handCards.remove(action.cards.card);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (meldedPoints < AIManager.minPointsToMeld || !checkMinPoints) {
                            // Reached by actions without the top card, or by any action once a
                            // target exists; they are gathered only while below the minimum or
                            // when no minimum applies.
                            if ((action.areSameSuit || action.isGroup || (action.dest != null && !action.dest.meld.areSameSuit)) && handCards.hasCards(action.cards)) {
                                if (AIManager.canUseAllCards || action.cards.numCards < handCards.numCards + AIManager.discardPile.numCards - 2) {
                                    meldedPoints += Points.cardsPoints(action.cards);
                                    action.cards.startLoop();
                                    while (action.cards.next()) {
                                        handCards.remove(action.cards.card);
                                    }
                                    necessaryActions.add(action);
                                }
                            }
                        }
                    }

                    // Without a target, or below the minimum, the gathered actions are dropped and
                    // the stock is bought.
                    if (targetAction != null && (meldedPoints >= AIManager.minPointsToMeld || !checkMinPoints)) {
                        checkMinPoints = false;
                        AIManager.deck = targetAction.cards;
                        AIManager.meld = targetAction.dest;
                        ret = AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
                    } else {
                        necessaryActions.reset();
                    }
                }
            } else {
                if (AIProcess.actionList.numActions > 0) {
                    // The first positive-score action that uses any pile card decides: the pile is
                    // taken 95% of the time, and the method returns either way.
                    AIProcess.actionList.sort(false);
                    for (int i = 0; i < AIProcess.actionList.numActions; i++) {
                        action = AIProcess.actionList.actions[i];
                        if (action.score > 0) {
                            boolean ok = false;
                            AIManager.discardPile.cards.startLoop();
                            while (AIManager.discardPile.cards.next()) {
                                if (action.cards.indexOf(AIManager.discardPile.cards.card) >= 0) {
                                    ok = true;
                                    break;
                                }
                            }
                            if (ok) {
                                // Refuses the discard pile 5% of the time
                                if (Math.random() > 0.05) {
                                    if (AIManager.discardPile.numCards == 1) {
                                        // cardBought is set only for a one-card pile;
                                        // decideDiscard never discards it.
                                        AIManager.cardBought = AIManager.discardPile.get(0);
                                    }
                                    ret = AIManager.ACTION_BUY_DISCARD;
                                }

                                return ret;
                            }
                        }
                    }
                }

                // Buys from the discard pile at random 20% of the time
                if (Math.random() < 0.2) {
                    if (AIManager.discardPile.numCards == 1) {
                        AIManager.cardBought = AIManager.discardPile.get(0);
                    }
                    ret = AIManager.ACTION_BUY_DISCARD;
                }
            }
        }
        return ret;
    }

    @Override
    public int decideActions() {
        int ret = AIManager.ACTION_WAIT;
        // Queued actions are played one per call; when none are left, the state is reset and
        // processing restarts, and ACTION_WAIT is returned.
        if (AIManager.mustStartProcess) {
            if (necessaryActions.numActions > 0) {
                action = necessaryActions.removeFirst();
                AIManager.deck = action.cards;
                AIManager.meld = action.dest;
                if (AIManager.meld == null) {
                    ret = AIManager.ACTION_CREATE_MELD;
                } else {
                    ret = AIManager.ACTION_ADD_TO_MELD;
                }
            } else {
                AIManager.mustStartProcess = false;
                AIManager.hasProcessed = false;
                AIManager.playerCards = AIManager.playerHandCards;
                handCards.reset();
                handCards.join(AIManager.playerHandCards);
                meldedPoints = 0;
                hasProcessedActions = false;
                necessaryActions.reset();
                new Thread(AIManager.process).start();
            }
        } else {
            if (!hasProcessedActions) {
                while (AIProcess.actionList.numActions > 0) {
                    action = AIProcess.actionList.removeFirst();
                    // Unlike in decideBuyFrom, groups are not accepted here, and a score of zero
                    // is allowed.
                    if (action.score >= 0 && (action.areSameSuit || (action.dest != null && !action.dest.meld.areSameSuit))) {
                        if (handCards.hasCards(action.cards)) {
                            if (!AIManager.canUseAllCards) {
                                // Actions that would leave fewer than two cards are skipped: with
                                // 5 cards in hand, any action of 4 or more cards is skipped.
                                if (action.cards.numCards >= handCards.numCards - 1) {
                                    continue;
                                }
                            } else {
                                // An action that leaves exactly one card is skipped when that card
                                // is the one just bought, because it could not be discarded.
                                if (AIManager.cardBought != null && (action.cards.numCards == handCards.numCards - 1)) {
                                    Deck temp = handCards.clone();
                                    action.cards.startLoop();
                                    while (action.cards.next()) {
                                        temp.remove(action.cards.card);
                                    }
                                    if (temp.getBottom().isSame(AIManager.cardBought)) {
                                        continue;
                                    }
                                }
                            }
                            // Actions with two or more wild cards are skipped unless they add to a
                            // meld of under seven cards whose wild count is not exactly one.
                            if (action.numWildCards > 1 && (action.dest == null || action.dest.meld.numWildCards == 1 || action.dest.meld.numCards >= 7)) {
                                continue;
                            }

                            meldedPoints += Points.cardsPoints(action.cards);
                            necessaryActions.add(action);
                            action.cards.startLoop();
                            while (action.cards.next()) {
                                handCards.remove(action.cards.card);
                            }
                        }
                    }
                }
                hasProcessedActions = true;
                okToExecute = true;
                // Nothing is played unless the queued actions reach the minimum together;
                // okToExecute keeps this decision for later calls.
                if (checkMinPoints) {
                    okToExecute = (meldedPoints >= AIManager.minPointsToMeld);
                }
            }
            if (okToExecute && necessaryActions.numActions > 0) {
                action = necessaryActions.removeFirst();
                AIManager.deck = action.cards;
                AIManager.meld = action.dest;
                if (AIManager.meld == null) {
                    ret = AIManager.ACTION_CREATE_MELD;
                } else {
                    ret = AIManager.ACTION_ADD_TO_MELD;
                }
            } else if (AIManager.playerHandCards.numCards == 0) {
                // The hand is empty, so the next call restarts processing.
                AIManager.mustStartProcess = true;
                ret = AIManager.ACTION_USED_ALL;
            } else {
                AIManager.state = AIManager.STATE_DISCARD;
                ret = decideDiscard();
            }
        }
        return ret;
    }

    @Override
    public int decideDiscard() {
        // Discards the first card in hand order that is neither of a wild rank nor the card just
        // bought.
        for (int i = 0; i < AIManager.playerHandCards.numCards; i++) {
            if (!MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.get(i).rank) && !AIManager.playerHandCards.get(i).isSame(AIManager.cardBought)) {
                AIManager.card = AIManager.playerHandCards.get(i);
                return AIManager.ACTION_DISCARD;
            }
        }
        AIManager.card = null;
        // If every card is wild or is the bought card, random picks repeat until one differs from
        // the bought card.
        while (AIManager.card == null) {
            AIManager.card = AIManager.playerHandCards.get((int) (Math.random() * AIManager.playerHandCards.numCards));
            if (AIManager.card != null && AIManager.card.isSame(AIManager.cardBought)) {
                AIManager.card = null;
            }
        }

        return AIManager.ACTION_DISCARD;
    }

}
