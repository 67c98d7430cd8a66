/*
 * Checks which cards Meld accepts and how it orders them, under a sequence-only rule set and under
 * one that also allows same-rank groups. The meld helper builds each meld with 2s and jokers as
 * wilds, sorts it by value and suit, and adds cards parsed from save codes. It returns null when
 * add refuses them, so a refusal reads as assertNull and an accepted meld can be checked further.
 * The tests cover clean and dirty sequences, the ace at either end, groups and refused mixes.
 */
package com.galrelio.library.cards.melds;

import static com.galrelio.library.cards.TestCards.cards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galrelio.library.cards.Card;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** Melds as MeldsOnTable makes them: wilds are 2s and jokers, cards sorted by value and suit. */
public class MeldRulesTest {
    /**
     * The rules are bit flags: sequences alone, or sequences ORed with same-rank groups.
     */
    private static final int SEQUENCES = Meld.RULE_SEQ_RANKS;
    private static final int WITH_GROUPS = Meld.RULE_SEQ_RANKS | Meld.RULE_SAME_RANK;

    private static Meld meld(int rules, String codes) {
        Meld meld = new Meld(new HashSet<Integer>(Arrays.asList(Card.TWO, Card.JOKER)), rules);
        meld.sortBy(Meld.SORT_BY_VALUE_SUIT_ASC);
        // A meld whose first add fails is dropped, so callers get null instead of a part-built
        // meld.
        return meld.add(cards(codes)) ? meld : null;
    }

    @Test
    public void sequencesCleanAndDirty() {
        Meld clean = meld(SEQUENCES, "7C,5C,6C");
        assertTrue(clean.isClean);
        // Cards given as 7,5,6 come back sorted 5,6,7 whatever order they were added in.
        assertEquals("5C(0),6C(0),7C(0),", clean.cards.save());
        assertTrue(clean.add(cards("8C")));
        // Once 8C has joined, the meld runs 5 to 8, so TC would leave 9 as a gap with no wild to
        // fill it.
        assertFalse(clean.canBeAdded(cards("TC")));

        Meld withTwo = meld(SEQUENCES, "5C,2P,7C");
        assertFalse(withTwo.isClean);
        // The 2 of another suit is sorted into the missing 6's place, which makes the meld dirty.
        assertEquals("5C(0),2P(0),7C(0),", withTwo.cards.save());

        Meld withJoker = meld(SEQUENCES, "5C,6C,01");
        assertFalse(withJoker.isClean);
        assertEquals(Card.JOKER, withJoker.wildCard.rank);
    }

    @Test
    public void aceEndsASequenceLowOrHigh() {
        Meld low = meld(SEQUENCES, "3C,AC,2C");
        assertTrue(low.isClean);
        // With 2C and 3C the ace sorts first, as a low end.
        assertEquals("AC(0),2C(0),3C(0),", low.cards.save());

        Meld high = meld(SEQUENCES, "AC,QC,KC");
        // With Q and K the ace sorts last, as a high end.
        assertEquals("QC(0),KC(0),AC(0),", high.cards.save());
    }

    @Test
    public void groupsOnlyWhereTheRulesAllowThem() {
        // Three kings form no sequence, so without the same-rank flag they are refused.
        assertNull(meld(SEQUENCES, "KC,KP,KE"));
        Meld group = meld(WITH_GROUPS, "KC,KP,KE");
        assertTrue(group.isGroup);
        assertEquals(Card.KING, group.mainRank);
        // A group may hold one wild but then is not clean.
        assertFalse(meld(WITH_GROUPS, "KC,KP,2E").isClean);
        // One natural king with two wilds is refused, matching the one-wild limit that refusals
        // checks for sequences.
        assertNull(meld(WITH_GROUPS, "KC,2P,01"));
    }

    @Test
    public void refusals() {
        assertNull("suits mixed", meld(SEQUENCES, "5C,6P,7C"));
        assertNull("gap with no wild", meld(SEQUENCES, "5C,7C,8C"));
        assertNull("two wilds", meld(SEQUENCES, "5C,2P,7C,01,9C"));
        // Wilds may not sit side by side at one end of a sequence either.
        assertNull("two wilds at one end", meld(SEQUENCES, "5C,6C,7C,2P,01"));
    }
}
