package com.lormeren.buraco.model.card;

/**
 * Set of possible values for the cards, with the integer that the server
 * and the game (GameTranslator) use for each of them.
 */
public enum CardValue {
    TWO(7), THREE(8), FOUR(9), FIVE(10), SIX(11), SEVEN(12), EIGHT(13), NINE(14), TEN(15),
    JACK(16), QUEEN(17), KING(18), ACE(19), JOKER(-1);

    private int value;

    CardValue(int theValue) {
        value = theValue;
    }

    /**
     * Any int outside the table returns null, so callers must check the result.
     */
    public static CardValue getByValue(int value) {
        for (CardValue type : CardValue.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    public final int getValueIntValue() {
        return value;
    }
}
