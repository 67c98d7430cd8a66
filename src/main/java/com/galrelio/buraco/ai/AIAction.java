/*
 * Represents one candidate play for the computer player: the cards to lay down, the meld that
 * receives them (none for a new meld), and the meld that results. Each constructor clones the
 * cards, fixes the resulting meld, then calls scorePoints. scorePoints sets score and copies the
 * result's clean, group, suit and wild-card flags, so a list can rank candidates by score alone.
 * The did... checks compare the old and new meld to spot canasta changes, and each returns false
 * when there is no destination meld.
 */
package com.galrelio.buraco.ai;

import com.galrelio.buraco.Points;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;

public class AIAction {
    public Deck cards; 			// Cards to use in this action
	public Meld newMeld;   	// New meld after adding cards to the old meld
	
	public MeldSprite dest; 	// Meld to receive cards (old meld)
	public MeldSprite createdMeld;
	
	// Meld properties:
	public boolean isClean;
	public boolean areSameSuit;
	public boolean isGroup;
	public int score;
	public int numWildCards;
	
	/**
	 * Starts at 0; in this class it is only read by toString.
	 */
	public int hasDiscardUsed = 0;

    /**
     * finalMeld must be non-null, because scorePoints reads its fields straight away.
     */
    public AIAction(Deck cardsToUse, MeldSprite destiny, Meld finalMeld){
        cards = cardsToUse.clone();
        dest = destiny;
        newMeld = finalMeld;
        scorePoints(); 
    }
    
    public AIAction(Deck cardsToUse, Meld finalMeld){
		cards = cardsToUse.clone();
		dest = null;
        // With no meld given, a base meld is cloned, cleared and filled with the cards, so newMeld
        // is never left null and scorePoints can read it.
        if (finalMeld == null) {
            newMeld = MeldsOnTable.meldBase.clone();
            newMeld.reset();
            newMeld.add(cardsToUse);
        } else {
            newMeld = finalMeld;
        }
        scorePoints();
    }
    
    private void scorePoints(){
		// Adding to an existing meld scores only the gain over the old meld, plus a bonus for
		// nearing a canasta; e.g. reaching a clean four-card meld adds 30 on top of the point
		// difference.
		if(dest != null){
			// Adding or replacing cards in the meld
			score = Points.meldPoints(newMeld) - Points.meldPoints(dest.meld);
			score += getAlmostCanastaPoints();
		}else{
			// New meld created
			score = Points.meldPoints(newMeld);
		}
		isClean = newMeld.isClean;
		isGroup = newMeld.isGroup;
		areSameSuit = newMeld.areSameSuit;
		numWildCards = newMeld.numWildCards;
	}
    
    /**
     * The bonus grows with size below seven cards, and clean melds earn about twice as much as
     * dirty ones (5 cards: 80 against 40); sizes under 3, or 7 and over, match no case and give 0.
     */
    private int getAlmostCanastaPoints(){
        int result = 0;
        if (newMeld.numCards < 7) {
            if (newMeld.isClean) {
                switch (newMeld.numCards) {
                    case 3: result = 10; break;
                    case 4: result = 30; break;
                    case 5: result = 80; break;
                    case 6: result = 150; break;
                }
            } else {
                switch (newMeld.numCards) {
                    case 3: result = 5; break;
                    case 4: result = 15; break;
                    case 5: result = 40; break;
                    case 6: result = 75; break;
                }
            }
        }
        return result;
	}
    
    @Override
    public String toString(){
        // dest is dereferenced only in this branch; the other branch prints it as null.
        if (dest != null) {
            return "AIAction [cards=" + cards + ", dest=" + dest.meld.cards + ", isClean="
                + isClean + ", areSameSuit=" + areSameSuit + ", isGroup=" + isGroup
                + ", score=" + score + ", numWildCards=" + numWildCards + ", hasDiscardUsed="
                + hasDiscardUsed + "]";
        } else {
            return "AIAction [cards=" + cards + ", dest=" + dest + ", isClean="
                + isClean + ", areSameSuit=" + areSameSuit + ", isGroup=" + isGroup
                + ", score=" + score + ", numWildCards=" + numWildCards + ", hasDiscardUsed="
                + hasDiscardUsed + "]";
        }
    }
    
    /**
     * True when dest exists, the old meld was dirty or held fewer than 7 cards, and the result is
     * clean with 7 or more cards.
     */
    public boolean didMeldTurnIntoCleanCanasta(){
		return (dest != null
				&& (!dest.meld.isClean || dest.meld.numCards < 7)
				&& newMeld.isClean
				&& newMeld.numCards >= 7);
	}
	
	/**
	 * Requires the old meld to be a dirty canasta (7 or more cards, not clean) and the new one to
	 * be clean; unlike the clean-canasta check above, the new card count is not tested.
	 */
	public boolean didDirtyCanastaBecomeCleanCanasta(){
		return (dest != null
				&& (!dest.meld.isClean && dest.meld.numCards >= 7)
				&& newMeld.isClean);
	}
	
	/**
	 * The old meld's cleanliness is ignored; only its size under 7 and a dirty result of 7 or more
	 * count.
	 */
	public boolean didMeldTurnIntoDirtyCanasta(){
		return (dest != null
				&& dest.meld.numCards < 7
				&& !newMeld.isClean
				&& newMeld.numCards >= 7);
	}
}
