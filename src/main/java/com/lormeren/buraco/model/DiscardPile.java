/*
 * Keeps the discarded cards in an ordered list whose last element is the top card, and gives
 * callers only a read-only view of that list.
 */
package com.lormeren.buraco.model;

import com.lormeren.buraco.model.card.Card;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DiscardPile implements Serializable {

    private static final long serialVersionUID = -1757062501967657126L;

    private static final int TOP_CARD = 0;

    private final List<Card> cards;

    public DiscardPile() {
        this.cards = new ArrayList<Card>();
    }

    public final List<Card> getCards() {
        return Collections.unmodifiableList(cards);
    }

    public final void addCard(Card card) {
        this.cards.add(card);
    }

    /**
     * Returns a copy of all cards in pile order and then clears the pile, so the caller owns the
     * cards taken.
     */
    public final List<Card> emptyDiscardPile() {
        LinkedList<Card> DiscardPileCardsCopy = new LinkedList<Card>(this.cards);
        this.cards.clear();

        return DiscardPileCardsCopy;
    }

    public final Card getTopCard() {
        // The top is the most recently added card; on an empty pile this throws
        // IndexOutOfBoundsException.
        return this.cards.get(this.cards.size() - 1);
    }

    public final Card removeTopCard() {
        return this.cards.remove(this.cards.size() - 1);
    }

    public final int size() {
        return this.cards.size();
    }

    @Override
    public String toString() {
        return "DiscardPile [cards=" + this.cards + "]";
    }

}
