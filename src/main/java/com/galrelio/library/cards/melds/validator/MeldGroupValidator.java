package com.galrelio.library.cards.melds.validator;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

/**
 * Validates for same cards group meld
 *
 */

public enum MeldGroupValidator {
    /**
     * The single instance keeps its working state in fields between calls, so validate resets each
     * field before using it.
     */
    INSTANCE;

    private static final int MAXIMUN_MELD_SIZE = 9;
    private static final int MINIMUN_MELD_SIZE = 3;
    private int cardRank;

    private Card usedWildCard;
    private int wildCardPos;
    private boolean validationResult = true;
    private boolean hasWildCard = false;
    private int currentCardPos = 0;
    private Deck cards = new Deck();

    /**
     * Validates the group meld
     *
     * @return MeldValidatorResult the validation result
     */
    public final MeldValidatorResult validate(Deck meldCards) {
        this.cards.reset();
        this.cards.join(meldCards);

        this.hasWildCard = false;
        this.usedWildCard = null;
        // This assigns validationResult rather than narrowing it, so it must run before the loop,
        // which stops once the result is false.
        this.validateCardsSize();
        this.currentCardPos = 0;
        this.cardRank = 0;
        // Wild cards do not advance currentCardPos, and the loop stops at a second wild card. So
        // the natural-card count stored as wildCardPos equals the wild card's index.
        for (Card card : this.cards.cards) {
            if (!validationResult) {
                break;
            } else if (!validateWildCard(card)) {
                this.validateSamecardRank(card);
                currentCardPos++;
            }
        }

        if (validationResult && hasWildCard) {
            this.setJokerPosAtTheEnd();
        }

        MeldValidatorResult result = new MeldValidatorResult();
        result.setValid(validationResult);
        result.setCards(cards);
        result.setWildCard(usedWildCard);
        result.setClean(usedWildCard == null);
        result.setMainRank(cardRank);

        return result;
    }

    /**
     * validates if the amount of cards is valid to create a group meld
     */
    private void validateCardsSize() {
        this.validationResult = this.cards.numCards >= MINIMUN_MELD_SIZE && this.cards.numCards <= MAXIMUN_MELD_SIZE;
    }

    /**
     * put the wildCard card at the end of the group
     */
    private void setJokerPosAtTheEnd() {
        // Swaps the wild card into the last slot; the card that was last takes its old slot.
        this.cards.swap(this.wildCardPos, this.cards.numCards - 1);
    }

    /**
     * validates if the card has the same rank of the others
     *
     * @param card to be verified
     */
    private void validateSamecardRank(Card card) {
        // A cardRank of 0 means no natural card seen yet, so the first natural card fixes the rank
        // and every later one must match it.
        if (this.cardRank == 0) {
            this.cardRank = card.rank;
        } else {
            if (this.cardRank != card.rank) {
                this.validationResult = false;
            }
        }
    }

    /**
     * validates if the card is a wildCard
     *
     * @param card to be verified
     * @return true if the card is a wildCard
     */
    private boolean validateWildCard(Card card) {
        boolean isWildCard = false;
        if (card.isTwoOrJoker()) {
            // A second wild card fails the meld, but it still returns true so it is never
            // rank-checked.
            if (this.hasWildCard) {
                this.validationResult = false;
            } else {
                this.hasWildCard = true;
                this.usedWildCard = card;
                this.wildCardPos = this.currentCardPos;
            }
            isWildCard = true;
        }
        return isWildCard;
    }
}
