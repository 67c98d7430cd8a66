/*
 * Wraps the stock's card list as a serializable object; it returns the list as held and offers no
 * way to add, draw or replace cards.
 */
package com.lormeren.buraco.model;

import com.lormeren.buraco.model.card.Card;

import java.io.Serializable;
import java.util.List;

public class Stock implements Serializable {

    private static final long serialVersionUID = -5031812883895387251L;

    private final List<Card> cards = null;

    public static final long getSerialversionuid() {
        return Stock.serialVersionUID;
    }

    public final List<Card> getCards() {
        return this.cards;
    }

    @Override
    public String toString() {
        return "Stock [cards=" + this.cards + "]";
    }

}
