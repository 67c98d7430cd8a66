/*
 * Checks Points scoring on runs built from card codes, and on cards left in hand.
 */
package com.galrelio.buraco;

import static com.galrelio.library.cards.TestCards.cards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.melds.Meld;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class PointsTest {

    /**
     * Builds a sequence meld in which twos and jokers are wild, and asserts that every card was
     * accepted; the codes serve as the failure message.
     */
    private static Meld run(String codes) {
        Meld meld = new Meld(new HashSet<Integer>(Arrays.asList(Card.TWO, Card.JOKER)), Meld.RULE_SEQ_RANKS);
        assertTrue(codes, meld.add(cards(codes)));
        return meld;
    }

    @Test
    public void meldsScoreTheirCardsPlusTheRunBonus() {
        // Each expected value is written as bonus plus card total: a clean run of seven, a run
        // with a wild 2P, and ace-to-king runs with the static bonus flags on and off.
        Points.doAKWorth500 = true;
        Points.doAAWorth1000 = true;
        assertEquals(25, Points.meldPoints(run("3C,4C,5C,6C,7C")));
        assertEquals(200 + 45, Points.meldPoints(run("3C,4C,5C,6C,7C,8C,9C")));
        assertEquals(100 + 50, Points.meldPoints(run("3C,4C,2P,6C,7C,8C,9C")));
        String aceToKing = "AC,2C,3C,4C,5C,6C,7C,8C,9C,TC,JC,QC,KC";
        assertEquals(500 + 110, Points.meldPoints(run(aceToKing)));
        assertEquals(1000 + 125, Points.meldPoints(run(aceToKing + ",AC")));
        Points.doAKWorth500 = false;
        assertEquals(200 + 110, Points.meldPoints(run(aceToKing)));
        // The flags are static, so doAKWorth500 is set back for later tests.
        Points.doAKWorth500 = true;
    }

    @Test
    public void cardsLeftInHandCountTheirFaceValue() {
        assertEquals(50 + 15 + 10 + 10 + 5, Points.cardsPoints(cards("01,AC,2P,KE,3O")));
    }
}
