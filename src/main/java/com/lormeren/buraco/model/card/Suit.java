package com.lormeren.buraco.model.card;

/**
 * Set of possible suits for the cards.
 * Also has an integer value for holding
 * a native suit representation.
 */
public enum Suit {
    /**
     * The ints must stay unique, because getByValue returns the first constant whose int matches.
     */
    HEARTS(1), SPADES(2), DIAMONDS(3), CLUBS(4), JOKER_ONE(5),
    JOKER_TWO(6);

    private int suit;

    Suit(int theSuit) {
        suit = theSuit;
    }

    /**
     * Any int outside 1 to 6 returns null, so callers must check the result.
     */
    public static Suit getByValue(int value) {
        Suit result = null;

        Suit[] values = Suit.values();
        for (Suit type : values) {
            if (type.suit == value) {
                result = type;
                break;
            }
        }

        return result;
    }

    public final int getSuitIntValue() {
        return suit;
    }
}
