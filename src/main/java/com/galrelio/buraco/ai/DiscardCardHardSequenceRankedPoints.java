/*
 * Adds discard-ranking points to cards that form same-suit runs, either strict runs where each
 * next card is one rank higher or runs with up to two missing ranks. Both public methods sort the
 * deck, split it into one deck per suit 1 to 4 without repeated cards, and then score each suit
 * deck. Points are added directly to the Card objects, so the caller's cards change in place.
 * Strict runs get points weighted by position plus a canasta bonus by length, and gapped runs get
 * flat per-card points plus a canasta bonus cut by 20% per missing rank.
 */
package com.galrelio.buraco.ai;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

import java.util.ArrayList;
import java.util.List;

public final class DiscardCardHardSequenceRankedPoints {
    /**
     * Largest total of missing ranks in a gapped run, and also the largest single gap: ranks 5,7,9
     * and 5,8 qualify, but 5,9 does not.
     */
    private final static int MAX_ALLOWED_GAPS = 2;

    public static void addPointsToSequencedCards(Deck rankedCards) {
        List<Deck> separatedCardsBySuit =
                separateCardsBySuitWithoutJokersOrRepeatedCards(rankedCards);

        for (Deck oneSuitCards : separatedCardsBySuit) {
            separateSequencesAndAddPointsToCards(oneSuitCards);
        }
    }

    public static void addPointsToSequencedWithGapCards(Deck rankedCards) {
        List<Deck> separatedCardsBySuit =
                separateCardsBySuitWithoutJokersOrRepeatedCards(rankedCards);

        for (Deck oneSuitCards : separatedCardsBySuit) {
            separateSequencesWithGapsAndAddPointsToCards(oneSuitCards);
        }
    }

    /**
     * Sorts the given deck in place, then keeps only cards with suit values 1 to 4, in sorted
     * order; a suit with no cards gets no deck, so the list may be empty.
     */
    private static List<Deck> separateCardsBySuitWithoutJokersOrRepeatedCards(Deck rankedCards) {
        rankedCards.sortByPoints(true);

        List<Deck> separatedCardsBySuit = new ArrayList<>();
        for (int suit = 1; suit <= 4; suit++) {
            Deck oneSuitCard = null;
            if (suit == 5 || suit == 6) { continue; }
            for (int i = 0; i < rankedCards.numCards; i++) {
                Card rankedCard = rankedCards.get(i);
                int rankedCardSuit = rankedCard.suit;
                // A card is skipped when the next card in the sorted deck is the same card, so of
                // neighbouring duplicates only the last one is kept.
                if (rankedCardSuit == suit && !nextCardHasSameValueAndSuit(i, rankedCard, rankedCards)) {
                    if (oneSuitCard == null) {
                        oneSuitCard = new Deck();
                    }
                    oneSuitCard.addBottom(rankedCard);
                }
            }

            if (oneSuitCard != null) {
                separatedCardsBySuit.add(oneSuitCard);
            }
        }

        return separatedCardsBySuit;
    }

    private static boolean nextCardHasSameValueAndSuit(Integer currentPos, Card currentCard, Deck rankedCards) {
        boolean result = false;

        Integer nextCardPos = currentPos + 1;
        if (nextCardPos < rankedCards.numCards) {
            Card nextCard = rankedCards.get(nextCardPos);
            if (currentCard.isSame(nextCard)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * A run grows only while neighbouring ranks rise by exactly one, and each break scores and
     * clears it. With ranks 3,4,5,9,10, the step from 5 to 9 scores 3,4,5, and 9,10 is scored
     * after the loop.
     */
    private static void separateSequencesAndAddPointsToCards(Deck rankedCards) {
        Deck sequencedCards = new Deck();

        // Each run of same-suit sequenced cards (two or more cards) gets sequence points;
        // after the iterations, sequencedCards holds the last run
        int numCardsMinusOne = rankedCards.numCards - 1; // Finishes right before the last card!
        for (int i = 0; i < numCardsMinusOne; i++) {
            Card currentCard = rankedCards.get(i);
            Card nextCard = rankedCards.get(i + 1);
            int cardsValueDifference = nextCard.rank - currentCard.rank;
            if (cardsValueDifference == 1) { // They are sequenced
                // Pairs overlap, because card i+1 is the next pair's current card, so hasCard
                // keeps a card from being added twice.
                if (!sequencedCards.hasCard(currentCard)) {
                    sequencedCards.addBottom(currentCard);
                }
                if (!sequencedCards.hasCard(nextCard)) {
                    sequencedCards.addBottom(nextCard);
                }
            } else {
                if (sequencedCards.numCards > 0) {
                    addSequencePoints(sequencedCards);
                    addCanastaPointsToCards(sequencedCards);
                }
                sequencedCards.reset();
            }
        }

        // The last run is never closed inside the loop, so it is scored here; a deck with fewer
        // than two cards leaves the run empty.
        if (sequencedCards.numCards > 0) {
            addSequencePoints(sequencedCards);
        }

        addCanastaPointsToCards(sequencedCards);
    }

    /**
     * Every card of the run gets the same bonus by length: 14 cards get 1000, 13 get 500, any
     * other length of 7 or more gets 200, and shorter runs get nothing.
     */
    private static void addCanastaPointsToCards(Deck sequencedCards) {
        int numCards = sequencedCards.numCards;
        if (numCards == 14) {
            for (Card rankedCard : sequencedCards.cards) { rankedCard.points += 1000; }
        } else if (numCards == 13) {
            for (Card rankedCard : sequencedCards.cards) { rankedCard.points += 500; }
        } else if (numCards >= 7) {
            for (Card rankedCard : sequencedCards.cards) { rankedCard.points += 200; }
        }
    }

    /**
     * Each card gets 10 per run card, minus 10 per step from the middle. With 4 cards: total 40,
     * start 30, giving 30,40,40,30. With 3 cards: start 20, giving 20,30,20.
     */
    private static void addSequencePoints(Deck sequencedCards) {
        int numCards = sequencedCards.numCards;
        int totalPoints = numCards * 10;
        if (numCards % 2 == 0) {
            int middlePos = numCards / 2;
            int bonusPoints = totalPoints - ((middlePos - 1) * 10);
            for (int i = 0; i < numCards; i++) {
                Card rankedCard = sequencedCards.get(i);
                rankedCard.points += bonusPoints;
                if (i < middlePos - 1) {
                    bonusPoints += 10;
                } else if (i >= middlePos){
                    bonusPoints -= 10;
                }
            }
        } else {
            int middlePos = numCards / 2;
            int bonusPoints = totalPoints - (middlePos * 10);
            for (int i = 0; i < numCards; i++) {
                Card rankedCard = sequencedCards.get(i);
                rankedCard.points += bonusPoints;
                if (i < middlePos) {
                    bonusPoints += 10;
                } else if (i >= middlePos){
                    bonusPoints -= 10;
                }
            }
        }
    }

    /**
     * A run is tried from every start j, so a card can gain points from several overlapping runs,
     * and only runs with a gap are scored. With ranks 3,4,6, the run from j=0 gives each card 24
     * and the run from j=1 gives 4 and 6 another 16.
     */
    private static void separateSequencesWithGapsAndAddPointsToCards(Deck rankedCards) {
        Deck sequencedCards = new Deck();

        int numCardsMinusOne = rankedCards.numCards - 1; // Finishes right before the last card!
        for (int j = 0; j < numCardsMinusOne; j++) {
            int gapTotal = 0;
            for (int i = j; i < numCardsMinusOne; i++) {
                Card currentCard = rankedCards.get(i);
                Card nextCard = rankedCards.get(i + 1);
                int cardsValueDifference = nextCard.rank - currentCard.rank;

                if (cardsValueDifference == 1) { // They have no gap
                    if (!sequencedCards.hasCard(currentCard)) {
                        sequencedCards.addBottom(currentCard);
                    }
                    if (!sequencedCards.hasCard(nextCard)) {
                        sequencedCards.addBottom(nextCard);
                    }
                } else { // Maybe they can be sequenced with gaps
                    // A rank difference of d leaves d-1 missing ranks; the pair joins only if this
                    // gap and the running total both stay within MAX_ALLOWED_GAPS.
                    int gapCurrent = cardsValueDifference - 1;
                    if ((gapCurrent <= MAX_ALLOWED_GAPS) && ((gapTotal + gapCurrent) <= MAX_ALLOWED_GAPS)) {
                        if (!sequencedCards.hasCard(currentCard)) {
                            sequencedCards.addBottom(currentCard);
                        }
                        // When a one-gap run meets a second gap, it is scored as a one-gap run
                        // first, and its cards are scored again later with the larger total.
                        if (gapTotal == 1 && sequencedCards.numCards > 0) {
                            addSequencePointsWithGap(sequencedCards, gapTotal);
                        }
                        gapTotal += gapCurrent;
                        if (!sequencedCards.hasCard(nextCard)) {
                            sequencedCards.addBottom(nextCard);
                        }
                    } else {
                        if (sequencedCards.numCards > 0 && gapTotal > 0) {
                            addSequencePointsWithGap(sequencedCards, gapTotal);
                        }
                        // After a break the scan goes on from the same j with an empty run and no
                        // gaps.
                        sequencedCards.reset();
                        gapTotal = 0;
                    }
                }
            }
            if (sequencedCards.numCards > 0 && gapTotal > 0) {
                addSequencePointsWithGap(sequencedCards, gapTotal);
            }
            sequencedCards.reset();
        }
    }

    /**
     * Each run card gets 8 points per run card with one gap, 6 with two gaps, and 0 otherwise.
     */
    private static void addSequencePointsWithGap(Deck sequencedCards, int gapTotal) {
        int sequencedCardsSize = sequencedCards.numCards;
        int points = (gapTotal == 1) ? (sequencedCardsSize * 8) :
                     (gapTotal == 2) ? (sequencedCardsSize * 6) : 0;

        for (Card rankedCard : sequencedCards.cards) { rankedCard.points += points; }

        addCanastaWithGapPointsToCards(sequencedCards, gapTotal);
    }

    private static void addCanastaWithGapPointsToCards(Deck sequencedCards, int gapTotal) {
        int numCards = sequencedCards.numCards;
        // One gap gives a factor of 0.8, so 800, 400 or 160 per card; two gaps give 0.6, so 600,
        // 300 or 120.
        float gapDeductionPercentage = (1f - ((2 * gapTotal) / 10f));

        if (numCards == 14) { // A clean canasta with 14 cards has the highest possible priority!
            for (Card rankedCard : sequencedCards.cards) {
                rankedCard.points += (int) (gapDeductionPercentage * 1000);
            }
        } else if (numCards == 13) { // A clean canasta with 13 cards has a smaller priority!
            for (Card rankedCard : sequencedCards.cards) {
                rankedCard.points += (int) (gapDeductionPercentage * 500);
            }
        } else if (numCards >= 7) {
            for (Card rankedCard : sequencedCards.cards) {
                rankedCard.points += (int) (gapDeductionPercentage * 200);
            }
        }
    }

}
