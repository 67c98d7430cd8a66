/*
 * Scores Buraco cards and melds from fixed per-rank values and run bonuses. meldPoints adds a
 * bonus for a meld of seven or more cards, picked by its size, its clean or half-clean flags and
 * the public static rule switches, then adds each card's value. cardsPoints adds only card values
 * for a plain deck. The switches are global state read on each call, so changing one changes every
 * later score.
 */
package com.galrelio.buraco;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.Meld;

public class Points {
	/**
	 * Only static members; the private constructor stops instances.
	 */
	private Points(){}

	/**
	 * Value of each rank, used by both scoring methods; a rank with no matching case adds nothing.
	 */
	public static final int TWO = 10;
	public static final int THREE = 5;
	public static final int FOUR = 5;
	public static final int FIVE = 5;
	public static final int SIX = 5;
	public static final int SEVEN = 5;
	public static final int EIGHT = 10;
	public static final int NINE = 10;
	public static final int TEN = 10;
	public static final int JACK = 10;
	public static final int QUEEN = 10;
	public static final int KING = 10;
	public static final int ACE = 15;
	public static final int JOKER = 50;
	
	public static final int goingOut = 100;
	public static final int cleanRun = 200;
	public static final int dirtRun = 100;
	public static final int AARun = 1000;
	public static final int AKRun = 500;
	public static final int notGettingPot = -100;
	
	public static final int halfCleanRun = 150;
	
	/**
	 * Rule switches read by meldPoints at call time: with doAKWorth500 or doAAWorth1000 false that
	 * run scores as a plain clean run, and isHalfCleanAllowed decides whether a half-clean meld
	 * gets 150 or 100.
	 */
	public static boolean doAKWorth500 = true;
	public static boolean doAAWorth1000 = true;
	public static boolean isAAAlowed = true;
	public static boolean isHalfCleanAllowed = true;	

	/**
	 * Example: a clean seven-card meld of three to nine scores 200, plus 5×5 for three to seven
	 * and 10×2 for eight and nine, 245 in all; a clean 13-card meld with doAKWorth500 on gets 500
	 * before its cards.
	 */
	public static int meldPoints(Meld mMeld){
		int score = 0;
		// Melds under seven cards get no bonus, only card values.
		if (mMeld.numCards >= 7 ) {
			if (!mMeld.isClean){ 	
				if(isHalfCleanAllowed){
					if(mMeld.isHalfClean){
						score += Points.halfCleanRun;
					} else {
						score += Points.dirtRun;
					}
				} else {
					score += Points.dirtRun;
				}
			} else { 
				if (mMeld.numCards == 14) { 					
					if(Points.doAAWorth1000){
						score += Points.AARun; 
					} else {
						score += Points.cleanRun;
					}
				} else if (mMeld.numCards == 13) { 
					if(Points.doAKWorth500){
						score += Points.AKRun; 
					} else {
						score += Points.cleanRun;						
					}
				} else { 
					score += Points.cleanRun; 
					
				}				
			}
		}		
		
		
		// The deck is walked with startLoop and next(), reading each current card from cards.card;
		// a null card adds nothing.
		mMeld.cards.startLoop();
		while (mMeld.cards.next()) {
			if (mMeld.cards == null || mMeld.cards.card == null ){
				continue; 
				
			}

			
			switch( mMeld.cards.card.rank ){
			case Card.JOKER:
				score += Points.JOKER;
				break;

			case Card.TWO:
				score += Points.TWO;
				break;

			case Card.THREE:
				score += Points.THREE;
				break;
	
			case Card.FOUR:
				score += Points.FOUR;
				break;

			case Card.FIVE:
				score += Points.FIVE;
				break;

			case Card.SIX:
				score += Points.SIX;
				break;

			case Card.SEVEN:
				score += Points.SEVEN;
				break;
					
			case Card.EIGHT:
				score += Points.EIGHT;
				break;

			case Card.NINE:
				score += Points.NINE;
				break;

			case Card.TEN:
				score += Points.TEN;
				break;

			case Card.JACK:
				score += Points.JACK;
				break;

			case Card.QUEEN:
				score += Points.QUEEN;
				break;

			case Card.KING:
				score += Points.KING;
				break;

			case Card.ACE:
				score += Points.ACE;
				break;
			}				
		}
		return score;
	}
	
	/**
	 * Example: a joker, an ace and a seven give 50 + 15 + 5 = 70. The grouped cases give the same
	 * values as meldPoints, with no run bonus.
	 */
	public static int cardsPoints( Deck mCards ){
		int score = 0;
		mCards.startLoop();
		while (mCards.next()) {
			
			switch( mCards.card.rank ){
			case Card.JOKER:
				score += Points.JOKER;
				break;

			case Card.ACE:
				score += Points.ACE;
				break;

			case Card.THREE:
			case Card.FOUR:
			case Card.FIVE:
			case Card.SIX:
			case Card.SEVEN:
				score += Points.FIVE;
				break;
						
			case Card.TWO:
			case Card.EIGHT:
			case Card.NINE:
			case Card.TEN:
			case Card.JACK:
			case Card.QUEEN:
			case Card.KING:
				score += Points.TEN;
				break;
			}				
		}
		return score;
	}
	

}
