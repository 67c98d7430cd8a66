/*
 * Describes a playing card with integer suit and rank codes, scoring points, an ordering value and
 * the deck copy it belongs to. It also holds drawing state: a sprite, target position and
 * rotation, and facing and flipping flags. Every constructor starts a card face up at 0,0 with no
 * sprite. Equality helpers compare rank and suit, and optionally the deck id. toString gives a
 * compact rank-suit code followed by the deck id in parentheses.
 */
package com.galrelio.library.cards;

import org.anddev.andengine.entity.sprite.Sprite;

public class Card {
	
	/**
	 * Different suits: clubs, spades, hearts and diamonds.
	 * Also, the unknown suit used on turned cards and on
	 * cards of another player.
	 * Also, the jokers. All of them have suit > 4 (non-standard deck)
	 */
	public static final int BACK = 0;
	public static final int CLUB = 1;
	public static final int DIAMOND = 2;
	public static final int SPADE = 3;
	public static final int HEART = 4;


	/**
	 * Jokers use a suit code of their own, 5 or 6, instead of one of the four standard suits.
	 */
	public static final int JOKER_ONE = 5;
	public static final int JOKER_TWO = 6;
	
	
	/**
	 * Different ranks
	 */
	public static final int JOKER = -1;
	/**
	 * Ranks start at 7, so rank codes never overlap suit codes, and they rise numerically from TWO
	 * to ACE, so an ace compares highest.
	 */
	public static final int TWO = 7;
	public static final int THREE = 8;
	public static final int FOUR = 9;
	public static final int FIVE = 10;
	public static final int SIX = 11;
	public static final int SEVEN = 12;
	public static final int EIGHT = 13;
	public static final int NINE = 14;
	public static final int TEN = 15;
	public static final int JACK = 16;
	public static final int QUEEN = 17;
	public static final int KING = 18;
	public static final int ACE = 19;
	
	public int suit;
	public int rank;
	public int points;
	public int value;
	
	public Sprite faceSprite;
	public float toX;
	public float toY;
	public float toRot;
	public boolean isFacedUp;
	public boolean isFlipping;
	
	public int deckId;
	
	
	public Card(){
		suit = BACK;
		// A default card is a card back with joker rank and value -1.
		rank = JOKER;
		points = 0;
		value = -1;
		faceSprite = null;
		toX=0;
		toY=0;
		toRot=0;
		isFacedUp=true;
		isFlipping = false;
		deckId = 0;
	}

	/**
	 * The value defaults to the rank code, so Card(HEART, ACE) has value 19; isFlipping keeps its
	 * field default of false.
	 */
	public Card(int mSuit, int mRank) {
		suit = mSuit;
		rank = mRank;
		points = 0;
		value = mRank;
		faceSprite = null;
		toX=0;
		toY=0;
		toRot=0;
		isFacedUp=true;
		deckId = 0;
	}
	
	public Card (int mSuit, int mRank, int mPoints, int mValue) {
		suit = mSuit;
		rank = mRank;
		points = mPoints;
		value = mValue;
		faceSprite = null;
		toX=0;
		toY=0;
		toRot=0;
		isFacedUp=true;
		deckId = 0;
	}
	
	public Card (int mSuit, int mRank, int mPoints, int mValue, int mDeckId) {
		suit = mSuit;
		rank = mRank;
		points = mPoints;
		value = mValue;
		faceSprite = null;
		toX=0;
		toY=0;
		toRot=0;
		isFacedUp=true;
		deckId = mDeckId;
	}
	
	
	/**
	 * Only the identity fields and deckId carry over; the copy gets no sprite and starts face up
	 * at position 0,0.
	 */
	public Card clone() {
		return new Card(suit, rank, points, value, deckId);
	}
	
	
	/**
	 * Ignores deckId, so the same card taken from two combined decks still matches.
	 */
	public boolean isSame(Card card) {
		return (card != null && rank == card.rank && suit == card.suit);
	}
	
	public boolean isSameWithDeckId(Card card) {
		return (card != null && rank == card.rank && suit == card.suit && deckId == card.deckId);
	}
	
	public boolean isTwoOrJoker(){
		if (this.rank == TWO || this.rank == JOKER)
			return true;
		return false;
	}

	/**
	 * Copies points, rank, suit and value, but not deckId or drawing state; a null argument
	 * changes nothing.
	 */
	public void copyFrom(Card card){
		if (card != null) {
			this.points=card.points;
			this.rank=card.rank;
			this.suit=card.suit;
			this.value=card.value;
		}
	}
	
	/**
	 * For example, Card(HEART, ACE, 0, 19, 1) gives "AC(1)". An unlisted rank is written as its
	 * number, and an unlisted suit adds no letter.
	 */
	public String toString(){
		StringBuffer out;
		
		out = new StringBuffer();
		
		switch(rank){
		case JOKER:
			out.append("0");
			break;
		case TWO:
			out.append("2");
			break;
		case THREE:
			out.append("3");
			break;
		case FOUR:
			out.append("4");
			break;
		case FIVE:
			out.append("5");
			break;
		case SIX:
			out.append("6");
			break;
		case SEVEN:
			out.append("7");
			break;
		case EIGHT:
			out.append("8");
			break;
		case NINE:
			out.append("9");
			break;
		case TEN:
			out.append("T");
			break;
		case JACK:
			out.append("J");
			break;
		case QUEEN:
			out.append("Q");
			break;
		case KING:
			out.append("K");
			break;
		case ACE:
			out.append("A");
			break;
		default:
			out.append(rank);
		}
		
		switch(suit){
		case BACK:
			out.append("B");
			break;
		case CLUB:
			out.append("P");
			break;
		case DIAMOND:
			out.append("O");
			break;
		case SPADE:
			out.append("E");
			break;
		case HEART:
			out.append("C");
			break;
		case JOKER_ONE:
			out.append("1");
			break;
		case JOKER_TWO:
			out.append("2");
		}
		
		out.append("("+deckId+")");
		
		return out.toString();
	}
}
