package com.lormeren.buraco.model.card;

import java.util.Comparator;

/**
 * Comparator does comparisons between the card value to order it.
 */
public class CardValueComparator implements Comparator<Card> {

    /**
     * Default comparator class.
     *
     * @param card1 first card to compare.
     * @param card2 second card to compare.
     * @return values.
     */
    @Override
    public final int compare(Card card1, Card card2) {

        // Only value order counts, so cards of equal value from any suit or deck compare as 0 and
        // keep their relative order in a stable sort.
        return card1.getValue().compareTo(card2.getValue());
    }

}
