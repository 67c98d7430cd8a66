package com.lormeren.buraco.model.card;

import java.io.Serializable;
import java.util.Objects;

/**
 * Representation of a card. A card confers of a value, a suit and a deck id.
 */
public class Card implements Serializable {

    /**
     * Changing this value makes Card objects serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 8664471072021249738L;

    /**
     * The value of the card.
     */
    private CardValue value;

    /**
     * The suit of the card.
     */
    private Suit suit;

    /**
     * The id of the deck of the card.
     */
    private int deckId;

    /**
     * Basic class Constructor.
     *
     * @param deckId The id of the deck of the card.
     * @param value  The value of the card.
     * @param suit   The suit of the card.
     */
    public Card(int deckId, CardValue value, Suit suit) {
        // No null checks here. toString prints "?" for a null value or suit, but equals needs both
        // to be non-null.
        this.value = value;
        this.suit = suit;
        this.deckId = deckId;
    }


    /**
     * Verify if both <code>Card</code> objects have the same value and suit.
     *
     * @param card1 The first card.
     * @param card2 The second card.
     * @return <code>true</code> if both cards have the same value and suit or
     * <code>false</code> otherwise.
     */
    public static boolean isSameValueAndSuit(Card card1, Card card2) {
        // Deck id is ignored, so the same value and suit from two different decks counts as a
        // match. Both cards must be non-null.
        return card1.getValue() == card2.getValue()
                && card1.getSuit() == card2.getSuit();
    }

    /**
     * Compare two <code>Card</code> objects.
     *
     * @return <code>true</code> if both cards have the same deck, value and suit or
     * <code>false</code> otherwise.
     */
    @Override
    public final boolean equals(Object obj) {
        // Deck id is part of identity, so the two copies of one card from different decks are not
        // equal. A null value or suit on this card throws.
        boolean result;

        if (obj instanceof Card) {
            Card card = (Card) obj;
            if (deckId == card.deckId && value.equals(card.value)
                    && suit.equals(card.suit)) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Hash code consistent with {@link #equals(Object)}.
     *
     * @return A hash built from the deck id, value and suit.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(deckId, value, suit);
    }

    /**
     * Default class filter.
     *
     * @return Is the card value a Two or a Joker
     */
    public final boolean isTwoOrJoker() {
        return this.getValue() == CardValue.TWO || this.isJoker();
    }

    /**
     * Getter of the card value.
     *
     * @return The value of the card.
     */
    public final CardValue getValue() {
        return value;
    }

    /**
     * Setter of the card value.
     *
     * @param value The new value of the card.
     */
    public final void setValue(CardValue value) {
        this.value = value;
    }

    /**
     * Getter for the card suit.
     *
     * @return The suit of the card.
     */
    public final Suit getSuit() {
        return suit;
    }

    /**
     * Setter for the card suit.
     *
     * @param suit The new suit of the card.
     */
    public final void setSuit(Suit suit) {
        this.suit = suit;
    }

    /**
     * Class for check if the card is joker.
     *
     * @return true if the card is joker and false when not.
     */
    public final boolean isJoker() {
        return this.value == CardValue.JOKER;
    }

    /**
     * Setter for card's deck ID.
     *
     * @param deckId The deck ID for this card.
     */
    public final void setDeckId(int deckId) {
        this.deckId = deckId;
    }

    /**
     * Getter for the deck ID of the card.
     *
     * @return The deck id of this card
     */
    public final int getDeckId() {
        return deckId;
    }

    /**
     * Method for verify if the card is a wild card.
     *
     * @return is a 2 or a joker.
     */
    public final boolean isWildCard() {
        return this.getValue() == CardValue.TWO || this.isJoker();
    }

    /**
     * String method for the cards.
     *
     * @return toString default.
     */
    @Override
    public final String toString() {
        String stringValue;
        String stringSuit;

        // Example: Card(1, CardValue.TEN, Suit.HEARTS) prints "TC(1)" and a joker value prints as
        // "0".
        if (value != null) {
            switch (value) {
                case ACE:
                    stringValue = "A";
                    break;
                case TWO:
                    stringValue = "2";
                    break;
                case THREE:
                    stringValue = "3";
                    break;
                case FOUR:
                    stringValue = "4";
                    break;
                case FIVE:
                    stringValue = "5";
                    break;
                case SIX:
                    stringValue = "6";
                    break;
                case SEVEN:
                    stringValue = "7";
                    break;
                case EIGHT:
                    stringValue = "8";
                    break;
                case NINE:
                    stringValue = "9";
                    break;
                case TEN:
                    stringValue = "T";
                    break;
                case JACK:
                    stringValue = "J";
                    break;
                case QUEEN:
                    stringValue = "Q";
                    break;
                case KING:
                    stringValue = "K";
                    break;
                case JOKER:
                    stringValue = "0";
                    break;
                default:
                    // A value missing from this switch throws, while an unknown suit below falls
                    // back to "?".
                    throw new IllegalStateException("?");
            }
        } else {
            stringValue = "?";
        }

        if (suit != null) {
            switch (suit) {
                case SPADES:
                    stringSuit = "E";
                    break;
                case CLUBS:
                    stringSuit = "P";
                    break;
                case DIAMONDS:
                    stringSuit = "O";
                    break;
                case HEARTS:
                    stringSuit = "C";
                    break;
                case JOKER_ONE:
                    stringSuit = "1";
                    break;
                case JOKER_TWO:
                    stringSuit = "2";
                    break;
                default:
                    stringSuit = "?";
                    break;
            }
        } else {
            stringSuit = "?";
        }

        // The format is value letter, suit letter, then the deck id in parentheses, such as
        // "AE(2)".
        return stringValue + stringSuit + "(" + deckId + ")";
    }

}
