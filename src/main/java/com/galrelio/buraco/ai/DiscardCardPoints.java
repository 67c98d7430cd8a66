/*
 * Maps each card rank to a fixed discard-ranking number: jokers get 250 and twos 200, sevens and
 * eights 90, and kings 20 and aces 19.
 */
package com.galrelio.buraco.ai;

import com.galrelio.library.cards.Card;

public final class DiscardCardPoints {

    // Ranked points of a card by its rank, used when choosing a card to discard
    public static Integer getRankedPoints(Card card) {
        Integer rankedPoints;
        // The card must not be null, because its rank is read directly.
        switch (card.rank) {
            case Card.JOKER: rankedPoints = 250; break;
            case Card.TWO: rankedPoints = 200; break;
            case Card.THREE: rankedPoints = 49; break;
            case Card.FOUR: rankedPoints = 59; break;
            case Card.FIVE: rankedPoints = 70; break;
            case Card.SIX: rankedPoints = 80; break;
            case Card.SEVEN: rankedPoints = 90; break;
            case Card.EIGHT: rankedPoints = 90; break;
            case Card.NINE: rankedPoints = 60; break;
            case Card.TEN: rankedPoints = 50; break;
            case Card.JACK: rankedPoints = 40; break;
            case Card.QUEEN: rankedPoints = 30; break;
            case Card.KING: rankedPoints = 20; break;
            case Card.ACE: rankedPoints = 19; break;
            // A rank outside the listed constants throws an exception instead of getting a default
            // score.
            default: throw new IllegalStateException("Unknown card value (" + card.rank + ")");
        }

        return rankedPoints;
    }

}
