package com.galrelio.library.cards;

import static org.junit.Assert.assertEquals;

/** Cards for tests: the game's 108-card deck, and cards picked from it by their save codes ("5C,2P,01"). */
public final class TestCards {
    private static final int[] POINTS = {10, 5, 5, 5, 5, 5, 10, 10, 10, 10, 10, 10, 15};

    private TestCards() {
    }

    /** Two 52-card sets and four jokers, built as Buraco.createCards builds them. */
    public static Deck buracoDeck() {
        Deck deck = new Deck();
        for (int id = 0; id < 2; id++) {
            for (int suit = Card.CLUB; suit <= Card.HEART; suit++) {
                for (int r = 0; r < 13; r++) {
                    deck.addBottom(new Card(suit, Card.TWO + r, POINTS[r], r + 1, id));
                }
            }
            deck.addBottom(new Card(Card.JOKER_ONE, Card.JOKER, 50, 1, id));
            deck.addBottom(new Card(Card.JOKER_TWO, Card.JOKER, 50, 1, id));
        }
        return deck;
    }

    public static Deck cards(String codes) {
        Deck deck = new Deck();
        deck.load(codes, buracoDeck());
        assertEquals(codes, codes.split(",").length, deck.numCards);
        return deck;
    }
}
