package com.galrelio.buraco.ai;

import com.galrelio.library.cards.Card;

public final class DiscardCardPoints {

    // Ranked points of a card by its rank, used when choosing a card to discard
    public static Integer getRankedPoints(Card card) {
        Integer rankedPoints;
        // Only rank -1 and ranks 7 to 19 are accepted. Ranks 12 and 13 tie at 90, and 19 is one
        // point below 18.
        switch (card.rank) {
            case -1: rankedPoints = 250; break;
            case 7: rankedPoints = 200; break;
            case 8: rankedPoints = 49; break;
            case 9: rankedPoints = 59; break;
            case 10: rankedPoints = 70; break;
            case 11: rankedPoints = 80; break;
            case 12: rankedPoints = 90; break;
            case 13: rankedPoints = 90; break;
            case 14: rankedPoints = 60; break;
            case 15: rankedPoints = 50; break;
            case 16: rankedPoints = 40; break;
            case 17: rankedPoints = 30; break;
            case 18: rankedPoints = 20; break;
            case 19: rankedPoints = 19; break;
            // Any other rank, for example 1 to 6, throws instead of getting a default score.
            default: throw new IllegalStateException("Unknown card value (" + card.rank + ")");
        }

        return rankedPoints;
    }

}
