package com.galrelio.library.cards;

import com.galrelio.library.cards.savegame.SaveGameManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * An ordered pile of cards with index 0 as the top. numCards must equal cards.size(), since most
 * bounds checks use numCards. The card and loopPos fields form the one cursor used by the
 * for(startLoop(); next();) pattern, so two loops over the same deck cannot nest.
 */
public class Deck {
	public int numCards;
	public Card card = null;
	public ArrayList<Card> cards;
	/**
	 * The index of the cursor's current card, or -1 before the first next(). Insertions and
	 * removals at or before it shift it so next() neither skips nor repeats a card.
	 */
	protected int loopPos = -1;

	public Deck(){
		this.numCards = 0;
		this.cards = new ArrayList<Card>();
	}
	
	public Deck(int initialNumCards){
		this.numCards = 0;
		this.cards = new ArrayList<Card>(initialNumCards);
	}
	
	/**
	 * A null card leaves the deck empty, with numCards at 0.
	 */
	public Deck(Card card){
		this.cards = new ArrayList<Card>();
		if(card != null) {
			this.cards.add(card);
			this.numCards = 1;
		}
	}
	
	public Deck(Deck basedDeck){
		this.numCards = 0;
		this.cards = new ArrayList<Card>();
		
		join(basedDeck);
	}
	
	public boolean addTop(Card mCard){
		if(mCard != null) {
			this.cards.add(0, mCard);
			this.numCards = this.cards.size();
			// The card under the cursor moved down one slot, and following it keeps next() on
			// course.
			loopPos++;
			
			return true;
		}else{
			return false;
		}
	}
	
	
	public boolean addBottom(Card mCard){
		if(mCard == null){
			return false;
		}else{
			this.cards.add(mCard);
			this.numCards = this.cards.size();
			return true;
		}
	}
	
	public void addAt(Card mCard, int at){
		if (at>=0 && at <= numCards && mCard != null){
			this.cards.add(at, mCard);
			this.numCards = this.cards.size();
			// Passing at == numCards appends at the bottom. Other out-of-range values or a null
			// card are ignored.
			if (at <= loopPos)
				loopPos++;
		}
	}
	
	/**
	 * Sets a card to the top of the deck if it's there
	 */
	public boolean setTop(Card mCard) {
		int pos = 0;
		boolean result = false;
		
		pos = this.cards.indexOf(mCard);
		
		if(pos != -1) {
			this.cards.remove(pos);
			this.cards.add(0, mCard);
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Places Card on index toIndex (doesn't do anything if card is not in deck)
	 */
	public void move(Card mCard, int toIndex){
		if (toIndex>=0 && toIndex<this.numCards){
			int actualIndex = this.cards.indexOf(mCard);
			if (actualIndex>=0 && actualIndex != toIndex) {
				this.cards.remove(actualIndex);
				this.cards.add(toIndex, mCard);
			}
		}
	}
	

	/**
	 * Swaps the card at position index1 with the one at position index2
	 */
	public void swap(int index1, int index2) {
		if (index1 >= 0 && index2 >= 0) {
			Collections.swap(this.cards, index1, index2);
			
			// After the swap, this.card refers to whichever card now sits at the index it referred
			// to before, matching loopPos.
			Card card1 = this.cards.get(index1);
			Card card2 = this.cards.get(index2);
			
			if (this.card == card1) {
				this.card = card2;
			} else if (this.card == card2){
				this.card = card1;
			}
		}
	}
	
	public void swap(Card card1, Card card2) {
		int index1 = cards.indexOf(card1);
		int index2 = cards.indexOf(card2);
		
		// If either card is absent its index is -1, and nothing is swapped.
		swap(index1, index2);
	}
	
	/**
	 * Reverses the order of the cards in the deck. First becomes last etc.
	 */
	public Deck reverse() {

		// Swaps ends inward: with 5 cards, 0↔4 and 1↔3, and the middle card stays.
		int half = this.numCards / 2;
		
		for (int i = 0; i < half; i++)
			Collections.swap(this.cards, i, this.numCards - i - 1);
		
		return this;
	}

	/**
	 * Gets card in index i. Does not remove the card from deck.
	 */
	public Card get(int pos){
		if (pos >= 0 && pos < numCards && this.cards != null)
			return this.cards.get(pos);
		else
			return null;
	}
	
	/**
	 * Gets top card in deck. Does not remove the card from deck.
	 */
	public Card getTop(){
		if (this.numCards <= 0)
			return null;
		else
			return this.cards.get(0);
	}
	
	/**
	 * Returns a deck with num first cards of deck, without removing them from this deck
	 */
	public Deck getTopDeck(int num){
		Deck out;
		
		// Returns null when fewer than num cards exist. The new deck holds the same Card objects,
		// not copies.
		if (this.numCards<num)
			out = null;
		else {
			out = new Deck(num);
			for (int i=0; i<num; i++){
				out.addBottom(this.cards.get(i));
			}
		}
		return out;
	}
	
	
	/**
	 * Gets bottom card in deck. Does not remove the card from deck.
	 */
	public Card getBottom(){
		if (this.numCards <= 0)
			return null;
		else
			return this.cards.get(this.numCards-1);
	}

	/**
	 * Returns a deck with num last cards of deck, without removing them from this deck
	 */
	public Deck getBottomDeck(int num){
		Deck out;
		if (this.numCards<num)
			out = null;
		else {
			out = new Deck(num);
			// Walks up from the last card and adds each on top, which keeps the order: A,B,C,D
			// with num 2 gives C,D.
			for (int i=1; i<=num; i++){
				out.addTop(this.cards.get(this.numCards-i));
			}
		}
		return out;
	}

	/**
	 * Gets a random card in deck. Does not remove the card from deck.
	 */
	public Card getRandom(){
		// Math.random() is below 1, so index is 0..numCards-1. The deck must not be empty.
		int index = (int)(Math.random()*this.numCards);
		return this.cards.get(index);
	}
	
	/**
	 * Replaces the card in index pos by mCard. The replaced card is not returned.
	 */
	public void replace(Card mCard, int pos) {
		if (pos >= 0 && pos < this.numCards && mCard != null)
			this.cards.set(pos, mCard);
	}
	
	/**
	 * Removes and returns mCard from deck.
	 */
	public Card remove(Card mCard){
		// Card keeps Object's equals, so this matches only the same object, not an equal-looking
		// card.
		int pos = this.cards.indexOf(mCard);
		Card card = null;
		
		if (pos == -1)
			return null;
		else {
			card = this.cards.get(pos);
			this.cards.remove(pos);
			this.numCards = this.cards.size();
			// Shifting the cursor back stops next() from skipping the following card, including
			// when the removed card is the current one.
			if (pos <= loopPos)
				loopPos--;
			return card;
		}
	}
	
	/**
	 * Removes and returns the card on position "index" of order inside the deck.
	 */
	public Card remove(int index){
		Card card = null;
		if (index>=0 && index<this.numCards) {
			card = this.cards.get(index);
			this.cards.remove(index);
			numCards = this.cards.size();
			if (index <= loopPos)
				loopPos--;
			return card;
		} else {
			return null;
		}
	}
	
	/**
	 * Removes and returns the first card from deck.
	 */
	public Card removeTop(){
		return remove(0);
	}
	
	/**
	 * Removes and returns a deck with num first cards of deck
	 */
	public Deck removeTopDeck(int num){
		Deck out;
		if (this.numCards<num)
			out = null;
		else {
			out = new Deck(num);
			for (int i=0; i<num; i++){
				out.addBottom(removeTop());
			}
			this.numCards = this.cards.size();
		}
		return out;
	}
	
	
	/**
	 * Removes and returns the last card of the deck.
	 */
	public Card removeBottom(){
		if (this.numCards <= 0) {
			return null;
		} else{
			// numCards is decremented first so that it becomes the index of the last card.
			this.numCards--;
			return this.cards.remove(this.numCards);
		}
	}
	
	
	/**
	 * Removes and returns a deck with num last cards of deck
	 */
	public Deck removeBottomDeck(int num){
		Deck out;
		if (this.numCards<num)
			out = null;
		else {
			out = new Deck(num);
			for (int i=0; i<num; i++){
				// Calling addTop with each removed bottom card keeps the original order in the
				// returned deck.
				out.addTop(removeBottom());
			}
			this.numCards = this.cards.size();
		}
		return out;
	}
	
	public int indexOf(Card mCard) {
		if (mCard == null)
			return -1;
		
		return this.cards.indexOf(mCard);
	}
	
	
	/**
	 * Goes through deck and returns the card that has the same rank, suit and deck id as argument. If no 
	 * cards match, returns null. 
	 */
	public Card contains(Card pCard){
		if (pCard == null){
			return null;
		} else {
			// Scans from the bottom, so with duplicates the lowest matching card is returned. That
			// card may be a different object from pCard.
			for (int j=this.cards.size()-1; j>=0; j--){
				if (this.cards.get(j).isSameWithDeckId(pCard))
					return this.cards.get(j);
			}
		}
		return null;
	}
	
	
	/**
	 * Goes through deck and returns the card that has the given rank and suit. If no 
	 * cards match, returns null. 
	 */
	public Card getOfSameRankAndSuit(int rank, int suit){
		// Ignores deckId, and scans from the bottom.
		for (int j=this.cards.size()-1; j>=0; j--){
			if (this.cards.get(j).rank==rank && this.cards.get(j).suit==suit){
				return this.cards.get(j);
			}
		}
		return null;
	}
	
	/**
	 * Returns true if card is in deck, false if it's not 
	 */
	public boolean hasCard(Card pCard){
		return (pCard == null) ? false : this.cards.indexOf(pCard) >= 0; 
	}

	/**
	 * Returns true if all cards of the given deck are in this deck, false if even one isn't 
	 */
	public boolean hasCards(Deck deck){
		// Uses the argument deck's cursor, resetting its card and loopPos. An empty argument deck
		// gives true.
		for(deck.startLoop(); deck.next();)
		{
			if(this.cards.indexOf(deck.card) < 0)
				return false;
		}
		return true;
	}
	
	/**
	 * Cuts deck on position mPos. If mPos=-1, random position 
	 */
	public void cut(int mPos){
		// Only -1 means random (0..numCards-1). Any other negative becomes 0, and values past the
		// end become numCards-1. Cutting A,B,C,D,E at 2 gives C,D,E,A,B.
		if (mPos==-1){
			mPos = (int)(Math.random()*numCards);
		} else 
		if (mPos >= numCards){
			mPos=numCards-1;
		} else 
		if (mPos<0){
			mPos = 0;
		}
		
		for (int i=0; i<mPos; i++){
			addBottom(removeTop());
		}
	}
	
	/**
	 * copies all cards from mDeck to this deck
	 */
	public boolean join(Deck mDeck){
		if (mDeck==null)		
			return false;
		else {
			for (int i=0; i<mDeck.numCards; i++){
				// Adds references, so both decks share the same Card objects.
				this.cards.add( mDeck.get(i) );
			}
			numCards = this.cards.size();
			return true;
		}
	}
	
	public void copyFrom(Deck deckReference){
		if (deckReference != null){
			numCards = deckReference.numCards;
			cards.clear();
			for (int i=0; i<numCards; i++){
				this.cards.add( deckReference.get(i) );
			}
		}
	}
	
	/**
	 * Shuffle the deck: swaps every card at position i with a random card at or below it
	 */
	public void shuffle(){
		int randomIndex;
		for (int i = numCards - 1; i >= 0; i--)
		{
			randomIndex = (int)(Math.random() * (i + 1));
			
			Collections.swap(this.cards, i, randomIndex);
		}
	}
	
	/**
	 * misturar=Misturar. Divides deck in 2 equal parts, and gets one card of each, putting in the top of the new deck
	 */
	public void riffle(){
		// Alternates cards from below and above the midpoint onto the top of a new pile. With
		// A,B,C,D (half 2) the cards are added as B, C, A, D, giving D,A,C,B.
		Deck finalDeck = new Deck(this.numCards);
		int i=0,j=0, n=0, half = this.numCards/2;
		
		while(i < this.numCards){
			
			if (i%2 == 0){
				j++;
				if (half-j >=0){
					finalDeck.addTop(this.cards.get(half-j));
					i++;
					continue;
				}
			}
			
			if (half+n < numCards){
				finalDeck.addTop(this.cards.get(half+n));
				n++;
				i++;
			}
			
		}
		
		// Only the card order changes; numCards stays the same.
		for (i=0;i<numCards;i++)
			this.cards = (ArrayList<Card>)finalDeck.cards.clone();
	}

	/**
	 * Returns deck in a save format (string)
	 */
	public String save(){
		return toString();
	}
	
	/**
	 * Copy data (string) to deck
	 * @param cardString - string with deck data
	 * @param mDeck - deck the loaded cards are taken from
	 */
	public boolean load(String cardString, Deck mDeck){
		int rank, suit;
		
		// Loading into another deck replaces its contents, and the cards are moved out of mDeck
		// rather than copied.
		if (mDeck != this){
			this.reset();
		}
		
		if (cardString != null && cardString.length() > 0) {
			// The trailing comma written by save yields no empty last element, because
			// String.split drops trailing empty strings.
			String[] cardsCode = cardString.split(",");
			for (int i=0; i<cardsCode.length; i++) {
				rank = SaveGameManager.decodeRank(cardsCode[i]);
				suit = SaveGameManager.decodeSuit(rank, cardsCode[i]);
				
				// find this card in mDeck and move it to this
				for(mDeck.startLoop(); mDeck.next();)
				{
					// Takes the first card in mDeck with this rank and suit, whatever its deckId.
					// A code with no match in mDeck is skipped.
					if(mDeck.card.rank == rank && mDeck.card.suit == suit)
					{
						this.addBottom( mDeck.remove(mDeck.card) );
						break;
					}
				}
			}
		}

		return true;
	}

	
	/**
	 * Sorts in place with a selection-style pass: after step i, position i holds the lowest rank
	 * among i..end, or the highest when descending. It is not stable, so equal ranks may change
	 * order.
	 */
	public void sortByRank(boolean asc) {
		int i = 0, j = 0;
		int targetRank;
		
		if (asc) {
			for (i=0; i<numCards-1; i++) {
				targetRank = this.cards.get(i).rank;
				for (j=i+1; j<numCards; j++) {
					if (this.cards.get(j).rank < targetRank) {
						targetRank = this.cards.get(j).rank;
						Collections.swap(this.cards, i, j);
					}
				}
			}

		} else {
			for (i=0; i<numCards-1; i++) {
				targetRank = this.cards.get(i).rank;
				for (j=i+1; j<numCards; j++) {
					if (this.cards.get(j).rank > targetRank) {
						targetRank = this.cards.get(j).rank;
						Collections.swap(this.cards, i, j);
					}
				}
			}
		}
	}
	
	public void sortByPoints(boolean asc) {
		int i = 0, j = 0;
		int targetPoints;
		
		if (asc) {
			for (i=0; i<numCards-1; i++) {
				targetPoints = this.cards.get(i).points;
				for (j=i+1; j<numCards; j++) {
					if (this.cards.get(j).points < targetPoints) {
						targetPoints = this.cards.get(j).points;
						Collections.swap(this.cards, i, j);
					}
				}
			}

		} else {
			for (i=0; i<numCards-1; i++) {
				targetPoints = this.cards.get(i).points;
				for (j=i+1; j<numCards; j++) {
					if (this.cards.get(j).points > targetPoints) {
						targetPoints = this.cards.get(j).points;
						Collections.swap(this.cards, i, j);
					}
				}
			}
		}
	}
	
	public void sortByValue(boolean asc) {
		int i = 0, j = 0;
		int targetValue;
		
		if (asc) {
			for (i=0; i<numCards-1; i++) {
				targetValue = this.cards.get(i).value;
				for (j=i+1; j<numCards; j++) {
					if (this.cards.get(j).value < targetValue) {
						targetValue = this.cards.get(j).value;
						Collections.swap(this.cards, i, j);
					}
				}
			}

		} else {
			for (i=0; i<numCards-1; i++) {
				targetValue = this.cards.get(i).value;
				for (j=i+1; j<numCards; j++) {
					if (this.cards.get(j).value > targetValue) {
						targetValue = this.cards.get(j).value;
						Collections.swap(this.cards, i, j);
					}
				}
			}
		}
	}
	
	public void sortByPointsSuit(boolean asc) {
		int i, j;
		int targetSuit, targetPoints;
		
		if (asc) {
			for (i=0; i<numCards-1; i++) {
				// Orders by suit first, then by points within a suit.
				targetSuit = this.cards.get(i).suit;
				targetPoints = this.cards.get(i).points;
				for (j=i+1; j<numCards; j++) {
					if (this.cards.get(j).suit < targetSuit) {
						targetSuit = this.cards.get(j).suit;
						targetPoints = this.cards.get(j).points;
						Collections.swap(this.cards, i, j);
					} else if (this.cards.get(j).suit == targetSuit){
						if (this.cards.get(j).points < targetPoints) {
							targetPoints = this.cards.get(j).points;
							Collections.swap(this.cards, i, j);
						}
					}
				}
			}
		} else {
			for (i=0; i<numCards-1; i++) {
				targetSuit = this.cards.get(i).suit;
				targetPoints = this.cards.get(i).points;
				for (j=i+1; j<numCards; j++) {
					if (this.cards.get(j).suit > targetSuit) {
						targetSuit = this.cards.get(j).suit;
						targetPoints = this.cards.get(j).points;
						Collections.swap(this.cards, i, j);
					} else if (this.cards.get(j).suit == targetSuit) {
						if (this.cards.get(j).points > targetPoints) {
							targetPoints = this.cards.get(j).points;
							Collections.swap(this.cards, i, j);
						}
					}
				}
			}
		}
	}

	
	public void sortByValueSuit(boolean asc) {
		int i, j;
		int targetSuit, targetValue;
		
		if (asc) {
			for (i=0; i<numCards-1; i++) {
				targetSuit = this.cards.get(i).suit;
				targetValue = this.cards.get(i).value;
				for (j=i+1; j<numCards; j++) {
					if (this.cards.get(j).suit < targetSuit) {
						targetSuit = this.cards.get(j).suit;
						targetValue = this.cards.get(j).value;
						Collections.swap(this.cards, i, j);
					} else if (this.cards.get(j).suit == targetSuit){
						if (this.cards.get(j).value < targetValue) {
							targetValue = this.cards.get(j).value;
							Collections.swap(this.cards, i, j);
						}
					}
				}
			}
		} else {
			for (i=0; i<numCards-1; i++) {
				targetSuit = this.cards.get(i).suit;
				targetValue = this.cards.get(i).value;
				for (j=i+1; j<numCards; j++) {
					if (this.cards.get(j).suit > targetSuit) {
						targetSuit = this.cards.get(j).suit;
						targetValue = this.cards.get(j).value;
						Collections.swap(this.cards, i, j);
					} else if (this.cards.get(j).suit == targetSuit) {
						if (this.cards.get(j).value > targetValue) {
							targetValue = this.cards.get(j).value;
							Collections.swap(this.cards, i, j);
						}
					}
				}
			}
		}
	}
	
	public int getTotalPoints(){
		int points = 0;
		for (int i=0; i<this.numCards; i++){
			points+=cards.get(i).points;
		}
		return points;
	}
	
	
	public void reset(){
		this.cards.clear();
		this.numCards = 0;
	}
	
	/**
	 * A shallow copy: the clone shares Card objects with this deck.
	 */
	public Deck clone(){
		Deck deckClone = new Deck(this.numCards);
		deckClone.join(this);
		
		return deckClone;
	}
	
	
	public void startLoop() {
		card = null;
		loopPos = -1;
	}
	
	
	public boolean next() {
		loopPos++;
		
		// At the end, the cursor is reset to -1 and card to null, so a new loop can start at once.
		if( loopPos < 0 || loopPos >= this.cards.size() )
		{
			card = null;
			loopPos = -1;
			return false;
		}
		else if(loopPos < 0)
		{
			card = null;
			loopPos = -1;
			return false;
		}
		else
		{
			if(cards != null)
			{
				card = cards.get(loopPos);
				return true;
			}
			else{
				card = null;
				loopPos = -1;
				return false;
			}
		}
	}
	
	/**
	 * Returns the top (first) card of the deck
	 */
	public Card first(){
		return getTop();
	}

	
	/**
	 * Returns the bottom (last) card of the deck
	 */
	public Card last(){
		return getBottom();
	}
	
	
	@Override
	public String toString() {
		StringBuffer out;
		int i;
		
		out = new StringBuffer();
		
		// Writes each card's text followed by a comma, e.g. "AE(0),2C(1),". An empty deck gives
		// "".
		for(i=0; i<this.numCards; i++)
			out.append(this.cards.get(i)+",");
		
		return out.toString();
	}
	
}
