package com.lormeren.buraco.model;

import com.lormeren.buraco.model.card.Card;

import java.io.Serializable;
import java.util.List;

/**
 * One of the two piles of eleven cards set aside at the deal.
 */
public class Pot implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Card> cards;

    public final List<Card> getCards() {
        return this.cards;
    }

    public final void setCards(List<Card> cards) {
        this.cards = cards;
    }

    @Override
    public String toString() {
        return "Pot [cards=" + this.cards + "]";
    }
}
