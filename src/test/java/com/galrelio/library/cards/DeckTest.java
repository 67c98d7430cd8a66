/*
 * Shuffles three clubs 600 times and requires all six orders of three cards, compared by their
 * save strings, to appear, so no order is out of reach, including ones that leave a card where it
 * was; if every order is equally likely, missing one has a chance of about 6·(5/6)^600.
 */
package com.galrelio.library.cards;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class DeckTest {

    @Test
    public void shuffleDealsEveryOrderIncludingCardsLeftInPlace() {
        Set<String> orders = new HashSet<String>();
        for (int i = 0; i < 600; i++) {
            Deck deck = TestCards.cards("3C,4C,5C");
            deck.shuffle();
            assertEquals(3, deck.numCards);
            orders.add(deck.save());
        }
        assertEquals(orders.toString(), 6, orders.size());
    }
}
