/*
 * Builds the list of candidate meld plays for a computer player from a hand of cards and the melds
 * already on its table. createAllPossibleBotMelds first splits the hand into a wild pool of twos
 * and jokers and into per-suit and per-rank decks. It then generates new sequences, new same-rank
 * groups when AIManager.areGroupsAllowed is set, and extensions of table melds, and finally adds
 * wild-card variants of every clean result. createBotMeldByAddingOneCardPerTime only tries each
 * hand card on each table meld. Each candidate is checked by adding its cards to a clone of
 * MeldsOnTable.meldBase and is kept as an AIAction only when that add succeeds, and all generators
 * append to the shared actionList field.
 */
package com.galrelio.buraco.ai;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single-constant enum used as a singleton, so actionList is shared state: each public entry point
 * replaces it with a new AIActionList, and a list returned by an earlier call is no longer the one
 * the field references.
 */
public enum AIActionCreator {

    INSTANCE;
    private final static int MAX_ALLOWED_GAPS = 1;
    public AIActionList actionList;

    //first and second position since the begin of the rule, is important to start from the lowest card to brind the highest value card
    private final static int FIRST_LIST_POS = 0;
    private final static int SECOND_LIST_POS = 1;

    /**
     * Smallest run that createAllSequenceBotMelds submits as a new meld; runs of one or two cards
     * are dropped at every break and at the end of a pass.
     */
    private final static int MIN_MELD_SIZE = 3;

    public AIActionList createAllPossibleBotMelds(Deck receivedCardsToBeProcessed, ArrayList<MeldSprite> existingMelds){
        actionList = new AIActionList(100);
        // The hand is joined into a new Deck because separateCardsBySuit and separateCardsByValue
        // sort the deck they receive, so those sorts act on this Deck instead of reordering the
        // caller's.
        Deck cardsToBeProcessed = new Deck();
        cardsToBeProcessed.join(receivedCardsToBeProcessed);
        // The wild pool is built before the split: twos also stay in their suit and rank decks,
        // while jokers are skipped by both splitters and live only in this pool.
        Deck twosAndJokers = getAllTwosAndJokersAndSortThem(cardsToBeProcessed);
        // Stays null unless groups are allowed, which makes the extension step below skip every
        // group meld on the table.
        Map<Integer, Deck> separatedCardsByValue = null;
        Map<Integer, Deck> separatedCardsBySuit = separateCardsBySuit(cardsToBeProcessed);

        createNewSequenceBotMelds(separatedCardsBySuit, twosAndJokers);
        if (AIManager.areGroupsAllowed) {
            // Besides building the map, this sorts cardsToBeProcessed by rank, and
            // createNewSameValueBotMelds then reads the deck in that order.
            separatedCardsByValue = separateCardsByValue(cardsToBeProcessed);
            createNewSameValueBotMelds(cardsToBeProcessed);
        }
        createBotMeldsForAddingCardsToExistingMelds(existingMelds, separatedCardsBySuit, separatedCardsByValue, twosAndJokers);
        // Runs after every clean candidate exists, because it derives its dirty variants from the
        // actions already in actionList.
        createAllDirtyBotMeldsForEachCleanBotMeld(twosAndJokers);
        createAllDirtyMeldsForEachExistingCleanMeld(existingMelds,twosAndJokers);
        actionList.sort(false);

        return actionList;
    }

    /**
     * Unlike createAllPossibleBotMelds, no new melds or wild variants are built here; each
     * candidate adds exactly one hand card to one table meld.
     */
    public AIActionList createBotMeldByAddingOneCardPerTime(Deck receivedCardsToBeProcessed, ArrayList<MeldSprite> existingMelds) {
        actionList = new AIActionList(100);
        Deck cardsToBeProcessed = new Deck(receivedCardsToBeProcessed);
        for(MeldSprite meldSprite : existingMelds) {
            addSingleCardToExistingBotMeld(cardsToBeProcessed, meldSprite);
        }
        actionList.sort(false);
        return actionList;
    }

    /**
     * For every hand card, rebuilds the table meld's cards plus that card and validates them on a
     * fresh meld clone; an empty hand yields nothing. The action stores only the added card, with
     * oldMeld as destination.
     */
    private void addSingleCardToExistingBotMeld(Deck mCards, MeldSprite oldMeld) {
        if (mCards.numCards > 0) {
            Deck meldCards = new Deck();
            AIAction action;
            boolean botMeldOk;

            Deck cardsToUse = new Deck();
            for (Card card : mCards.cards) {
                // meldCards is reset on every pass so each try holds the table meld plus one hand
                // card, not the cards added by earlier tries.
                meldCards.reset();
                meldCards.join(oldMeld.meld.cards);
                meldCards.addBottom(card);

                Meld meld = MeldsOnTable.meldBase.clone();
                botMeldOk = meld.add(meldCards);
                if (botMeldOk) {
                    cardsToUse.reset();
                    cardsToUse.addBottom(card);
                    action = new AIAction(cardsToUse, oldMeld, meld);
                    actionList.add(action);
                }
            }
        }
    }

    /**
     * Sequence melds are extended from the hand cards of their mainSuit, and group melds from the
     * hand cards of their mainRank. A meld is skipped when its map is null or the hand holds no
     * cards under its key.
     */
    private void createBotMeldsForAddingCardsToExistingMelds(ArrayList<MeldSprite> existingMelds, Map<Integer, Deck> separatedCardsBySuit,
                                                                    Map<Integer, Deck> separatedCardsByValue, Deck twosAndJokers) {
        for (MeldSprite meldSprite : existingMelds) {
            Meld meld = meldSprite.meld;
            Integer meldSuit = meld.mainSuit;
            Integer meldValue = meld.mainRank;

            if (!meld.isGroup) {
                if (separatedCardsBySuit != null) {
                    if (separatedCardsBySuit.containsKey(meldSuit)) {
                        createBotMeldsByAddingToExistingSequenceMelds(separatedCardsBySuit.get(meldSuit), twosAndJokers, meldSprite, meldSuit);
                    }
                }
            } else {
                if (separatedCardsByValue != null) {
                    if (separatedCardsByValue.containsKey(meldValue)) {
                        createBotMeldsByAddingToExistingSameValueMelds(separatedCardsByValue.get(meldValue), meldSprite);
                    }
                }
            }
        }
    }

    private void createNewSameValueBotMelds(Deck cardsToBeProcessed) {
        createAllSameValueBotMelds(cardsToBeProcessed);
    }

    /**
     * Collects every two and joker from the hand into one pool, ordered with the same
     * sortByRank(true) call used for suit runs.
     */
    private Deck getAllTwosAndJokersAndSortThem(Deck cardsToBeProcessed) {
        Deck twosAndJokers = new Deck();
        for (Card card : cardsToBeProcessed.cards) {
            if (card.isTwoOrJoker()) {
                twosAndJokers.addBottom(card);
            }
        }
        twosAndJokers.sortByRank(true);
        return twosAndJokers;
    }

    /**
     * Runs the new-sequence search once per suit present in the hand, sharing the same wild pool;
     * each call works on its own Deck built from that pool.
     */
    private void createNewSequenceBotMelds(Map<Integer, Deck> separatedCardsBySuit, Deck twosAndJokers) {
        for (Map.Entry<Integer, Deck> mapEntry: separatedCardsBySuit.entrySet()) {
            Integer suit = mapEntry.getKey();
            Deck cardsFromOneSuit = mapEntry.getValue();
            createAllSequenceBotMelds(cardsFromOneSuit, twosAndJokers, suit);
        }
    }

    /**
     * For every clean action, tries it again with each wild from the pool appended, sending
     * table-meld actions through addCardsToExistingMeld and new melds through
     * createBotMeldOfNewMeld.
     */
    private void createAllDirtyBotMeldsForEachCleanBotMeld(Deck twosAndJokers) {
        // The start index is read once, before any variant is added, and the loop counts down from
        // it.
        for (int i = actionList.numActions - 1; i >= 0; i--) {
            AIAction action = actionList.get(i);
            if (action.newMeld.isClean) {
                // The first natural two inside the action's cards is found so that this same card,
                // matched by deck id, is not appended again as a wild.
                Card cardTwoNotAsWild = getCardTwoNotAsWild(action.cards);
                for (Card wildCard : twosAndJokers.cards) {
                    if (!wildCard.isSameWithDeckId(cardTwoNotAsWild)) {
                        Deck botMeldCards = new Deck();
                        botMeldCards.join(action.newMeld.cards);
                        botMeldCards.addBottom(wildCard);
                        // An action with a destination extends a table meld, so the variant must
                        // be rebuilt against that meld; newMeld.cards already holds the table
                        // cards plus the added ones.
                        if (isTableBotMeld(action)) {
                            addCardsToExistingMeld(botMeldCards, action.dest);
                        } else {
                            createBotMeldOfNewMeld(botMeldCards);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each clean table meld gets one candidate per wild in the pool, each holding the meld's cards
     * plus that single wild.
     */
    private void createAllDirtyMeldsForEachExistingCleanMeld(ArrayList<MeldSprite> existingMelds, Deck twosAndJokers) {
        for (MeldSprite meldSprite : existingMelds) {
            Meld meld = meldSprite.meld;
            if (meld.isClean) {
                for (Card wildCard : twosAndJokers.cards) {
                    Deck meldCards = new Deck(meld.cards);
                    meldCards.addBottom(wildCard);
                    addCardsToExistingMeld(meldCards, meldSprite);
                }
            }
        }
    }

    private boolean isTableBotMeld(AIAction action) {
        return action.dest != null;
    }

    /**
     * Returns the first card of rank TWO in the deck, or null when there is none.
     */
    private Card getCardTwoNotAsWild(Deck meldCards) {
        Card twoNotAsWild = null;
        for (Card card : meldCards.cards) {
            if (card.rank == Card.TWO) {
                twoNotAsWild = card;
                break;
            }
        }
        return twoNotAsWild;
    }

    /**
     * Groups non-joker cards by rank, sorting the given deck by rank first as a side effect. Twos
     * get their own key here.
     */
    private Map<Integer, Deck> separateCardsByValue(Deck cardsToBeProcessed) {
        Map<Integer, Deck> separatedCardsByValue = new HashMap<>();

        cardsToBeProcessed.sortByRank(true);
        int cardsToBeProcessedSize = cardsToBeProcessed.numCards;
        for (int i = 0; i < cardsToBeProcessedSize; i++) {
            Card currentCard = cardsToBeProcessed.get(i);
            if (currentCard.rank != Card.JOKER) {
                Integer currentCardValue = currentCard.rank;
                if (!separatedCardsByValue.containsKey(currentCardValue)) {
                    separatedCardsByValue.put(currentCardValue, new Deck());
                }
                separatedCardsByValue.get(currentCard.rank).addBottom(currentCard);
            }
        }
        return separatedCardsByValue;
    }

    /**
     * Groups non-joker cards by suit after sorting the given deck with sortByValueSuit(true). Each
     * suit deck keeps that order, and the callers sort it again by rank.
     */
    private Map<Integer, Deck> separateCardsBySuit(Deck mCards){
        Map<Integer, Deck> separatedCardsBySuit = new HashMap<>();
        mCards.sortByValueSuit(true);
        int mCardsSize = mCards.numCards;
        for(int i = 0; i < mCardsSize; i++){
            Card currentCard = mCards.get(i);
            if (currentCard.rank != Card.JOKER) {
                Integer currentCardSuit = currentCard.suit;
                if (!separatedCardsBySuit.containsKey(currentCardSuit)) {
                    separatedCardsBySuit.put(currentCardSuit, new Deck());
                }
                separatedCardsBySuit.get(currentCard.suit).addBottom(currentCard);
            }
        }
        return separatedCardsBySuit;
    }

    /**
     * Tries a single candidate that adds every hand card of the group's rank at once; smaller
     * subsets are not generated here.
     */
    private void createBotMeldsByAddingToExistingSameValueMelds(Deck receivedPlayerHandCardsOfOneSuit, MeldSprite oldMeld) {
        Deck meldCards = new Deck(oldMeld.meld.cards);
        meldCards.join(receivedPlayerHandCardsOfOneSuit);
        addCardsToExistingMeld(meldCards, oldMeld);
    }

    /**
     * Extends one table sequence by merging its cards with the hand cards of its suit and scanning
     * runs from every start index j. The scan follows createAllSequenceBotMelds: a gap of one rank
     * is filled with one wild, and a run is cut at any larger gap, at a second gap, or when the
     * pool is empty. A run is submitted only when it has more cards than the table meld and still
     * contains every table card, so each candidate truly extends that meld.
     */
    private void createBotMeldsByAddingToExistingSequenceMelds(Deck receivedPlayerHandCardsOfOneSuit, Deck receivedTwosAndJokers, MeldSprite oldMeld, Integer suit) {
        Deck playerHandCardsOfOneSuit = new Deck(receivedPlayerHandCardsOfOneSuit);
        Deck twosAndJokers = new Deck(receivedTwosAndJokers);
        Deck oldMeldCards = new Deck(oldMeld.meld.cards);
        Deck handAndExistingMeldCard = new Deck();
        handAndExistingMeldCard.join(oldMeldCards);
        handAndExistingMeldCard.join(playerHandCardsOfOneSuit);
        handAndExistingMeldCard.sortByRank(true);
        // The hand may hold the same card as the meld or a duplicate of it; duplicates next to
        // each other after the rank sort are dropped, except aces.
        removeRepeatedCards(handAndExistingMeldCard);
        // Aces are placed using the old meld's ends, so that the ace the meld already uses at its
        // low end is the copy moved to the front.
        organizeAcesCardAccordingToOldMeld(handAndExistingMeldCard, oldMeldCards);
        // Same-suit twos are taken out of the wild pool because they can sit in the run at their
        // natural rank.
        removeAllCardsOfSuit(twosAndJokers, suit);
        Deck generatedMeldCards = new Deck();
        int numRankedCardsMinusOne = handAndExistingMeldCard.numCards - 1;
        int gapTotal = 0;
        Card currentCard, nextCard, wildCard;
        int cardsValueDifference, gapCurrent;

        for (int j = FIRST_LIST_POS; j < numRankedCardsMinusOne; j++) {
            for (int i = j; i < numRankedCardsMinusOne; i++) {
                currentCard = handAndExistingMeldCard.get(i);
                nextCard = handAndExistingMeldCard.get(i + SECOND_LIST_POS);
                // Here a two or joker already in the merged list counts as a step of one, so the
                // wild a table meld already holds does not break the run.
                cardsValueDifference = calculateCardValueDifferenceIgnoringWildCards(currentCard, nextCard);
                if (cardsValueDifference == 1) {
                    if (!generatedMeldCards.hasCard(currentCard)) {
                        generatedMeldCards.addBottom(currentCard);
                    }
                    if (!generatedMeldCards.hasCard(nextCard)) {
                        generatedMeldCards.addBottom(nextCard);
                    }
                } else {
                    // Example: 5 then 7 gives a difference of 2 and a gap of 1, which one wild can
                    // fill; 5 then 9 gives a gap of 3 and ends the run.
                    gapCurrent = cardsValueDifference - 1;
                    if (gapCurrent > 2){//not interesting create a meld using too many wild cards
                        if (generatedMeldCards.numCards > oldMeld.meld.numCards && generatedMeldCards.hasCards(oldMeldCards)) {
                            addCardsToExistingMeld(generatedMeldCards, oldMeld);
                        }
                        generatedMeldCards.reset();
                        break;
                    } else if(gapTotal + gapCurrent > 1) {//do not use more than one wild card
                        if (generatedMeldCards.numCards > oldMeld.meld.numCards && generatedMeldCards.hasCards(oldMeldCards)) {
                            addCardsToExistingMeld(generatedMeldCards, oldMeld);
                        }
                        generatedMeldCards.reset();
                        break;
                    }else if (twosAndJokers.numCards == 0) {//no more wild cards to use
                        if (generatedMeldCards.numCards > oldMeld.meld.numCards && generatedMeldCards.hasCards(oldMeldCards)) {
                            addCardsToExistingMeld(generatedMeldCards, oldMeld);
                        }
                        generatedMeldCards.reset();
                        break;
                    } else {
                        gapTotal = gapTotal + gapCurrent;
                        if (!generatedMeldCards.hasCard(currentCard)) {
                            generatedMeldCards.addBottom(currentCard);
                        }

                        // The run built so far is tried before the wild is appended, so the
                        // shorter extension is also offered.
                        if (generatedMeldCards.numCards > oldMeld.meld.numCards && generatedMeldCards.hasCards(oldMeldCards)) {
                            addCardsToExistingMeld(generatedMeldCards, oldMeld);
                        }

                        // Prefers the wild the table meld already uses, then a wild of the meld's
                        // suit, then the first in the pool. This branch is reached only when the
                        // pool is not empty.
                        wildCard = getBestWildCardForSuit(twosAndJokers, suit, oldMeld.meld.wildCard);
                        generatedMeldCards.addBottom(wildCard);

                        if (!generatedMeldCards.hasCard(nextCard)) {
                            generatedMeldCards.addBottom(nextCard);
                        }
                    }
                }
            }

            if (generatedMeldCards.numCards > oldMeld.meld.numCards && generatedMeldCards.hasCards(oldMeldCards)) {
                addCardsToExistingMeld(generatedMeldCards, oldMeld);
            } else if (generatedMeldCards.numCards == oldMeld.meld.numCards) {

                // When the run only matches the old meld's size, the first card in the wild pool
                // is checked: if the old meld already holds it, it is appended and the result is
                // tried as long as every old card is present.
                Card wildCardAlreadyOnMeld = twosAndJokers.first();
                if (oldMeld.meld.cards.hasCard(wildCardAlreadyOnMeld)) {//old meld has a wild card
                    generatedMeldCards.addBottom(wildCardAlreadyOnMeld);
                    if (generatedMeldCards.hasCards(oldMeldCards)) {
                        addCardsToExistingMeld(generatedMeldCards, oldMeld);
                    }
                }

            }

            // Per-pass state is cleared. If the start card of the finished pass is a two or joker,
            // it goes back to the front of the wild pool for the later passes, which start after
            // it.
            generatedMeldCards.reset();
            gapTotal = 0;
            currentCard = handAndExistingMeldCard.get(j);
            if (currentCard.isTwoOrJoker()) {
                twosAndJokers.addTop(currentCard);
            }
        }
    }

    /**
     * Returns the absolute rank distance, with the ace allowed next to both ends: A-2 gives 1, A-3
     * gives 2, K-A gives 1 and Q-A gives 2. Any other pair uses the plain rank difference, for
     * example 9 and 6 give 3.
     */
    private int calculateCardValueDifference(Card currentCard, Card nextCard){
        int cardsValueDifference;
        if (currentCard.rank == Card.ACE && nextCard.rank == Card.TWO) { //we are treating here the case where A2 can be done in sequence, maybe this should be treated differently
            cardsValueDifference = 1;
        } else if (currentCard.rank == Card.ACE && nextCard.rank == Card.THREE) {
            cardsValueDifference = 2;
        } else if (currentCard.rank == Card.KING && nextCard.rank == Card.ACE) {
            cardsValueDifference = 1;
        } else if (currentCard.rank == Card.QUEEN && nextCard.rank == Card.ACE) {
            cardsValueDifference = 2;
        } else {
            cardsValueDifference = nextCard.rank - currentCard.rank;
        }
        if (cardsValueDifference < 0) {
            cardsValueDifference *= -1;
        }
        return cardsValueDifference;
    }

    /**
     * Only the current card is checked: when it is a two or joker the step is always 1, whatever
     * the next card is.
     */
    private int calculateCardValueDifferenceIgnoringWildCards(Card currentCard, Card nextCard){
        int cardsValueDifference;
        if (currentCard.isTwoOrJoker()) {
            cardsValueDifference = 1;
        } else {
            cardsValueDifference = calculateCardValueDifference(currentCard, nextCard);
        }
        return cardsValueDifference;
    }

    /**
     * Sorts a single-suit deck so that an ace can open a run. With two aces the first moves to the
     * front and the second keeps its sorted place.
     */
    private void organizeAcesCard(Deck cardsToBeProcessed){
        //since ace can be considered negative one, we are putting aces in the first position of the list when sorted
        Card card;
        List<Integer> acePositions = new ArrayList<>(2);
        for (int i = 0; i < cardsToBeProcessed.numCards; i++) {
            card = cardsToBeProcessed.get(i);
            if (card.rank == Card.ACE) {
                acePositions.add(i);
            }
        }
        if (acePositions.size() == 2) {
            Card aceCard = cardsToBeProcessed.get(acePositions.get(0));
            cardsToBeProcessed.remove(acePositions.get(0));
            cardsToBeProcessed.addTop(aceCard);
        } else if (acePositions.size() == 1) {
            // With one ace, the card is also placed at the front without being removed, so it
            // appears twice and can join a run at either end.
            Card aceCard = cardsToBeProcessed.get(acePositions.get(0));
            cardsToBeProcessed.addTop(aceCard);
        }
    }

    private void organizeAcesCardAccordingToOldMeld(Deck handAndExistingMeldCards, Deck oldMeldCards){
        //since ace can be considered negative one, we are putting aces in the first position of the list when sorted
        Card card;
        List<Integer> acePositions = new ArrayList<>(2);
        for (int i = 0; i < handAndExistingMeldCards.numCards; i++) {
            card = handAndExistingMeldCards.get(i);
            if (card.rank == Card.ACE) {
                acePositions.add(i);
            }
        }
        // With two aces, one is moved to the front and the other stays at the end. If the old meld
        // begins with an ace, that very copy moves. If it ends with an ace, the ace that is not
        // that deck copy moves. Otherwise the first one moves.
        if (acePositions.size() == 2) {
            boolean oldMeldCardsHasAceOnFirstPosition = oldMeldCards.get(0).rank == Card.ACE;
            boolean oldMeldCardsHasAceOnLastPosition = oldMeldCards.get(oldMeldCards.numCards - 1).rank == Card.ACE;
            if (oldMeldCardsHasAceOnFirstPosition) {
                Card firstAceCard = handAndExistingMeldCards.get(acePositions.get(0));
                if (!firstAceCard.isSameWithDeckId(oldMeldCards.get(0))) {
                    Card aceCard = handAndExistingMeldCards.get(acePositions.get(1));
                    handAndExistingMeldCards.remove(acePositions.get(1));
                    handAndExistingMeldCards.addTop(aceCard);
                } else {
                    Card aceCard = handAndExistingMeldCards.get(acePositions.get(0));
                    handAndExistingMeldCards.remove(acePositions.get(0));
                    handAndExistingMeldCards.addTop(aceCard);
                }
            } else if (oldMeldCardsHasAceOnLastPosition) {
                Card firstAceCard = handAndExistingMeldCards.get(acePositions.get(0));
                if (!firstAceCard.isSameWithDeckId(oldMeldCards.get(oldMeldCards.numCards - 1))) {
                    Card aceCard = handAndExistingMeldCards.get(acePositions.get(0));
                    handAndExistingMeldCards.remove(acePositions.get(0));
                    handAndExistingMeldCards.addTop(aceCard);
                } else {
                    Card aceCard = handAndExistingMeldCards.get(acePositions.get(1));
                    handAndExistingMeldCards.remove(acePositions.get(1));
                    handAndExistingMeldCards.addTop(aceCard);
                }
            } else {
                Card aceCard = handAndExistingMeldCards.get(acePositions.get(0));
                handAndExistingMeldCards.remove(acePositions.get(0));
                handAndExistingMeldCards.addTop(aceCard);
            }
        } else if (acePositions.size() == 1) {
            // As in organizeAcesCard, a single ace is added at the front while keeping its sorted
            // place, so runs can use it low or high.
            Card aceCard = handAndExistingMeldCards.get(acePositions.get(0));
            handAndExistingMeldCards.addTop(aceCard);
        }
    }

    /**
     * Walks from the end and removes any card equal (isSame) to the card before it; this relies on
     * the caller's rank sort putting duplicates side by side. Aces are kept so the two copies can
     * serve as low and high ace.
     */
    private void removeRepeatedCards(Deck handAndExistingMeldCard) {
        Card currentCard;
        Card beforeCard;
        int i = handAndExistingMeldCard.numCards - 1;
        while (i >= 0) {
            currentCard = handAndExistingMeldCard.get(i);
            if (i > FIRST_LIST_POS) {
                beforeCard = handAndExistingMeldCard.get(i - 1);
                if (currentCard.isSame(beforeCard)) {
                    if (currentCard.rank != Card.ACE) {// repeated ace, we need to preserve one instance
                        handAndExistingMeldCard.remove(i);
                    }
                }
            }
            i--;
        }
    }

    /**
     * Picks which wild fills a gap; callers pass null for meldWildCard when building new melds,
     * which skips the first search.
     */
    private Card getBestWildCardForSuit(Deck twosAndJokers, Integer suit, Card meldWildCard){
        Card bestWildCard = null;
        if (meldWildCard != null) {
            // This loop has no break, so if several cards match the meld's wild by deck id, the
            // last one wins.
            for(Card card : twosAndJokers.cards){
                if (card.isSameWithDeckId(meldWildCard)) {
                    bestWildCard = card;
                }
            }
        }
        if (bestWildCard == null) {
            for(Card card : twosAndJokers.cards){
                if (card.suit == suit) {
                    bestWildCard = card;
                    break;
                }
            }
        }
        if (bestWildCard == null) {
            bestWildCard = twosAndJokers.get(0);
        }
        return bestWildCard;
    }

    /**
     * Removes every card of the given suit from the pool, walking backwards so that each removal
     * does not shift indices still to be visited.
     */
    private void removeAllCardsOfSuit(Deck twosAndJokers, Integer suit){
        Card card;
        for (int i = twosAndJokers.numCards - 1; i >= 0; i--) {
            card = twosAndJokers.get(i);
            if (card.suit == suit) {
                twosAndJokers.remove(i);
            }
        }
    }

    /**
     * Validates the full card set (table cards plus new cards) on a fresh meld. The action's cards
     * then keep only the cards taken from the hand, and oldMeld is its destination.
     */
    private void addCardsToExistingMeld(Deck generatedMeldCards, MeldSprite oldMeld) {
        // newCards is built before validation so the old meld's cards can be stripped from it,
        // while generatedMeldCards is still passed to meld.add whole.
        Deck newCards = new Deck(generatedMeldCards);
        AIAction action;
        boolean botMeldOk;

        Meld meld = MeldsOnTable.meldBase.clone();
        botMeldOk = meld.add(generatedMeldCards);
        if (botMeldOk) {
            removeOldMeldCardFromGeneratedMeldCards(newCards, oldMeld.meld);
            action = new AIAction(newCards, oldMeld, meld);
            actionList.add(action);
        }
    }

    /**
     * For each table card, removes at most one card with the same deck id, so a hand card that
     * only equals a table card by rank and suit stays in the action.
     */
    private void removeOldMeldCardFromGeneratedMeldCards(Deck generatedMeldCards, Meld oldMeld) {
        Card oldMeldCard, generatedMeldCard;
        for (Card oldCard : oldMeld.cards.cards) {
            oldMeldCard = oldCard;
            for (int i = generatedMeldCards.numCards - 1; i >= 0; i--) {
                generatedMeldCard = generatedMeldCards.get(i);
                if (generatedMeldCard.isSameWithDeckId(oldMeldCard)) {
                    generatedMeldCards.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Finds new sequences in one suit's hand cards, allowing at most one gap of one rank per run,
     * filled from the wild pool. Example: hearts 4,5,7,8 with one wild builds 4,5,W,7,8; the gap
     * at 5-7 sets firstPos to 7 for the next pass, whose run 7,8 is too short to keep.
     */
    private void createAllSequenceBotMelds(Deck playerHandCardsOfOneSuit, Deck receivedTwosAndJokers, Integer suit) {
        Deck cardsToBeProcessed = new Deck(playerHandCardsOfOneSuit);
        Deck twosAndJokers = new Deck(receivedTwosAndJokers);
        cardsToBeProcessed.sortByRank(true);
        removeRepeatedCards(cardsToBeProcessed);
        // Must run after the duplicate removal, since that step relies on a plain rank order and
        // keeps aces that organizeAcesCard then places.
        organizeAcesCard(cardsToBeProcessed);
        removeAllCardsOfSuit(twosAndJokers, suit);

        Deck generatedMeldCards = new Deck();
        int numRankedCardsMinusOne = cardsToBeProcessed.numCards - 1;
        int gapTotal = 0;
        int cardsValueDifference, gapCurrent;
        Card currentCard, nextCard, wildCard;

        int firstPos = FIRST_LIST_POS;
        boolean firstPosUpdated = true;
        while (firstPosUpdated) {//the first position in the list moves such as it is always placed in a new meld
            firstPosUpdated = false;
            for (int i = firstPos; i < numRankedCardsMinusOne; i++) {
                currentCard = cardsToBeProcessed.get(i);
                nextCard = cardsToBeProcessed.get(i + SECOND_LIST_POS);
                cardsValueDifference = calculateCardValueDifference(currentCard, nextCard);
                if (cardsValueDifference == 1) {
                    if (!generatedMeldCards.hasCard(currentCard)) {
                        generatedMeldCards.addBottom(currentCard);
                    }
                    if (!generatedMeldCards.hasCard(nextCard)) {
                        generatedMeldCards.addBottom(nextCard);
                    }
                } else {
                    // Only the first gap of a pass moves firstPos, to the card after that gap, and
                    // requests another pass; the loop stops after a pass whose first break happens
                    // once a gap is already filled, or that has no gap at all.
                    if (gapTotal == 0) {
                        firstPos = i + 1;
                        firstPosUpdated = true;
                    }
                    // gapCurrent is the number of missing ranks, for example 1 for 6 then 8.
                    gapCurrent = cardsValueDifference - 1;
                    if (gapCurrent > 2) {//not interesting create a meld using too many wild cards
                        if (generatedMeldCards.numCards >= MIN_MELD_SIZE) {
                            createBotMeldOfNewMeld(generatedMeldCards);
                        }
                        generatedMeldCards.reset();
                        break;
                    } else if (gapTotal + gapCurrent > 1) {//do not use more than one wild card
                        if (generatedMeldCards.numCards >= MIN_MELD_SIZE) {
                            createBotMeldOfNewMeld(generatedMeldCards);
                        }
                        generatedMeldCards.reset();
                        break;
                    } else if (twosAndJokers.numCards == 0) {//no more wild cards to use
                        if (generatedMeldCards.numCards >= MIN_MELD_SIZE) {
                            createBotMeldOfNewMeld(generatedMeldCards);
                        }
                        generatedMeldCards.reset();
                        break;
                    } else {
                        gapTotal = gapTotal + gapCurrent;
                        if (!generatedMeldCards.hasCard(currentCard)) {
                            generatedMeldCards.addBottom(currentCard);
                        }
                        // The run up to the card before the gap is tried first, so a meld without
                        // the wild is also offered.
                        if (generatedMeldCards.numCards >= MIN_MELD_SIZE) {
                            createBotMeldOfNewMeld(generatedMeldCards);
                        }

                        wildCard = getBestWildCardForSuit(twosAndJokers, suit, null);
                        generatedMeldCards.addBottom(wildCard);

                        if (!generatedMeldCards.hasCard(nextCard)) {
                            generatedMeldCards.addBottom(nextCard);
                        }
                    }
                }
            }
            // The run left open when the pass reaches the end of the list is submitted here,
            // provided it has at least three cards.
            if (generatedMeldCards.numCards >= MIN_MELD_SIZE) {
                createBotMeldOfNewMeld(generatedMeldCards);
            }

            // If the card where the next pass starts is a two or joker, it is put at the front of
            // the wild pool before that pass.
            currentCard = cardsToBeProcessed.get(firstPos);
            if (currentCard.isTwoOrJoker()) {
                twosAndJokers.addTop(currentCard);
            }

            generatedMeldCards.reset();
            gapTotal = 0;
        }
    }

    /**
     * Validates the cards as a brand-new meld and appends an action without a destination; returns
     * that action, or null when meld.add rejects the cards.
     */
    private AIAction createBotMeldOfNewMeld(Deck generatedMeldCards) {
        AIAction result = null;
        AIAction action;
        boolean botMeldOk;
        Meld meld = MeldsOnTable.meldBase.clone();
        botMeldOk = meld.add(generatedMeldCards);
        if (botMeldOk) {
            action = new AIAction(generatedMeldCards, meld);
            actionList.add(action);
            result = action;
        }
        return result;
    }

    /**
     * Builds same-rank groups from the hand. Twos and jokers go to a wild list, and only the first
     * wild is used in the main pass; other wilds appear later as substitutes for it.
     */
    private void createAllSameValueBotMelds(Deck mCards) {
        AIActionList botMeldListTemp = new AIActionList(100);
        Deck cardsToUse = new Deck();
        Deck cardsTemp = new Deck();
        Deck cardsWilds = new Deck();
        for (Card card : mCards.cards) {
            if (card.isTwoOrJoker()) {
                cardsWilds.addBottom(card);
            } else {
                cardsTemp.addBottom(card);
            }
        }

        Card card;
        int pos = 0;
        // pos grows with p, so at each step it equals p. Cards of the same rank found later are
        // removed from cardsTemp, so each rank starts a group only once and the loop bound shrinks
        // as they go.
        for (int p = 0; p < cardsTemp.numCards; p++) {

            card = cardsTemp.get(p);
            // The last remaining card is never used to start a group: with at most one wild it
            // would reach only two cards.
            if ((pos + 1) >= cardsTemp.numCards) {
                break;
            }

            cardsToUse.reset();
            cardsToUse.addBottom(card);
            // Scans backwards from the end so that removing matches does not shift indices still
            // to be checked.
            for (int i = cardsTemp.numCards - 1; i >= (pos + 1); i--) {
                if (card.rank == cardsTemp.get(i).rank) {
                    cardsToUse.addBottom(cardsTemp.remove(i));
                }
            }

            AIAction action;
            // Example: two 7s plus a wild make 7,7,W; a single 7 plus a wild has only two cards
            // and is not tried.
            if (cardsToUse.numCards < 3) {
                if (cardsWilds.numCards != 0) {
                    cardsToUse.addBottom(cardsWilds.get(0));
                    if (cardsToUse.numCards >= 3) {
                        action = createBotMeldOfNewMeld(cardsToUse);
                        if (action != null) {
                            botMeldListTemp.add(action);
                        }
                    }
                }
            } else {
                // With three or more natural cards, the group is tried as is and again with the
                // first wild appended, giving both a clean and a dirty candidate.
                action = createBotMeldOfNewMeld(cardsToUse);
                if (action != null) {
                    botMeldListTemp.add(action);
                }
                if (cardsWilds.numCards != 0) {
                    cardsToUse.addBottom(cardsWilds.get(0));
                    action = createBotMeldOfNewMeld(cardsToUse);
                    if (action != null) {
                        botMeldListTemp.add(action);
                    }
                }
            }

            pos++;
        }

        // For each kept group that holds the first wild, a variant is built for every other wild,
        // placed at the same index in place of the first one.
        if (cardsWilds.numCards > 1) {
            int pos2;
            for (int i = 0; i < botMeldListTemp.numActions; i++) {
                pos2 = botMeldListTemp.get(i).cards.indexOf(cardsWilds.get(0));
                if (pos2 >= 0) {
                    Deck newDeck = new Deck();
                    for (int k = 1; k < cardsWilds.numCards; k++) {
                        newDeck.reset();
                        newDeck.join(botMeldListTemp.get(i).cards);
                        newDeck.replace(cardsWilds.get(k), pos2);
                        createBotMeldOfNewMeld(newDeck);
                    }
                }
            }
        }
    }

}
