package com.galrelio.library.cards.melds.validator;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

/**
 * Outcome of a meld validation: whether the cards form a meld, the cards in meld order and what
 * the meld is made of.
 */
public class MeldValidatorResult {
    private boolean valid;
    private Deck cards;
    private Card wildCard;
    private boolean clean;
    private boolean sameSuit;
    private int mainSuit;
    private int mainRank;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public Deck getCards() {
        return cards;
    }

    public void setCards(Deck cards) {
        this.cards = cards;
    }

    /** The wild card standing in for another card, or null. */
    public Card getWildCard() {
        return wildCard;
    }

    public void setWildCard(Card wildCard) {
        this.wildCard = wildCard;
    }

    public boolean isClean() {
        return clean;
    }

    public void setClean(boolean clean) {
        this.clean = clean;
    }

    public boolean isSameSuit() {
        return sameSuit;
    }

    public void setSameSuit(boolean sameSuit) {
        this.sameSuit = sameSuit;
    }

    public int getMainSuit() {
        return mainSuit;
    }

    public void setMainSuit(int mainSuit) {
        this.mainSuit = mainSuit;
    }

    public int getMainRank() {
        return mainRank;
    }

    public void setMainRank(int mainRank) {
        this.mainRank = mainRank;
    }
}
