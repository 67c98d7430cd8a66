package com.galrelio.buraco.ai;

import com.galrelio.library.cards.melds.Meld;

/**
 * Priority for laying cards onto a meld. The first condition that matches wins, so the order of
 * the checks matters.
 */
public final class DiscardCardMeldingRankedPoints {

    /**
     * Starts from a base of 90. Only sizes 5, 6, 11, 12, 13 and 14 and the canasta changes raise
     * it.
     */
    public static Integer getRankedPointsWhenAddingOnRivalMeld(AIAction botMeld) {
        Meld newMeld = botMeld.newMeld;
        Integer newMeldSize = newMeld.numCards;
        Integer meldingRankedPoints = 90; // Usual meld is good enough
        if (newMeld.numCards == 14 && newMeld.isClean) {
            // A clean canasta with 14 cards has the highest possible
            // priority (even more than a clean canasta with 13 cards)
            meldingRankedPoints = 1000;
        } else if (newMeld.numCards == 13 && newMeld.isClean) {
            // A clean canasta with 13 cards has a smaller priority
            meldingRankedPoints = 800;
        } else if (botMeld.didMeldTurnIntoCleanCanasta()) {
            // Any meld becoming CLEAN CANASTA is also very good!
            meldingRankedPoints = 500;
        } else if (botMeld.didDirtyCanastaBecomeCleanCanasta()) {
            // Clean CANASTA is good!
            meldingRankedPoints = 400;
        } else if (botMeld.didMeldTurnIntoDirtyCanasta()) {
            // Dirty CANASTA is a bit better than common points
            meldingRankedPoints = 300;
        } else if (newMeldSize > 10 && newMeld.areSameSuit && newMeld.numWildCards <= 1) {
            // This case may occur when the old meld was already a canasta
            if (newMeldSize == 12) {
                // Sizes 13 and 14 that are not clean also enter this branch and keep the base 90.
                // They never reach the size 5 and 6 checks.
                meldingRankedPoints = 400;
            } else if (newMeldSize == 11) {
                meldingRankedPoints = 200;
            }
        } else if (newMeldSize == 6) {
            meldingRankedPoints = 200;
        } else if (newMeldSize == 5) {
            meldingRankedPoints = 100;
        }

        return meldingRankedPoints;
    }

    // Differences with this method compared to 'getRankedPointsWhenAddingOnRivalMeld':
    // (A) Smaller priority for melds turning into dirty canastas
    // (B) Smaller priorities for 6-card melds and a lower base priority
    public static Integer getRankedPointsWhenAddingOnOwnMeld(AIAction botMeld) {
        Meld newMeld = botMeld.newMeld;
        Integer newMeldSize = newMeld.numCards;
        Integer meldingRankedPoints = 50; // Usual meld is not that good
        if (newMeld.numCards == 14 && newMeld.isClean) {
            // A clean canasta with 14 cards has the highest possible
            // priority (even more than a clean canasta with 13 cards)
            meldingRankedPoints = 1000;
        } else if (newMeld.numCards == 13 && newMeld.isClean) {
            // A clean canasta with 13 cards has a smaller priority
            meldingRankedPoints = 800;
        } else if (botMeld.didMeldTurnIntoCleanCanasta()) {
            // Any meld becoming CLEAN CANASTA is also very good!
            meldingRankedPoints = 500;
        } else if (botMeld.didDirtyCanastaBecomeCleanCanasta()) {
            // Clean CANASTA is good!
            meldingRankedPoints = 400;
        } else if (botMeld.didMeldTurnIntoDirtyCanasta()) {
            // Dirty CANASTA is a bit better than common points
            meldingRankedPoints = 100;
        } else if (newMeldSize > 10 && newMeld.areSameSuit && newMeld.numWildCards <= 1) {
            // This case may occur when the old meld was already a canasta
            if (newMeldSize == 12) {
                meldingRankedPoints = 400;
            } else if (newMeldSize == 11) {
                meldingRankedPoints = 200;
            }
        } else if (newMeldSize == 6) {
            // There is no 5-card case here, so a 5-card meld keeps the base 50.
            meldingRankedPoints = 60;
        }

        return meldingRankedPoints;
    }

}
