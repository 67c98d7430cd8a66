package com.lormeren.buraco.model.card;

import java.util.Comparator;

/**
 * A <code>Comparator</code> that compares <code>Card</code> objects, using its suits then its
 * values (in this order).
 */
public class CardSuitValueComparator implements Comparator<Card> {

    /**
     * Method that compares two cards.
     *
     * @param card1 the first card that will get compared
     * @param card2 the second card that will be compared with the first
     * @return < 0 if card1 is lower than card2, 0 if they are the same and > 0 if card1 is greater
     * than card2
     */
    @Override
    public final int compare(Card card1, Card card2) {
        // Suits are ordered by their declaration order in Suit, and only then by CardValue
        // declaration order. Deck id is ignored, so identical cards from different decks compare
        // as 0. A null suit or value throws.
        int suitCompare = card1.getSuit().compareTo(card2.getSuit());

        if (suitCompare == 0) {
            return card1.getValue().compareTo(card2.getValue());
        } else {
            return suitCompare;
        }
    }

}
