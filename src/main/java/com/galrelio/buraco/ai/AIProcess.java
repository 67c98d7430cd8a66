package com.galrelio.buraco.ai;

import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;

import java.util.ArrayList;

/**
 * Builds every candidate play for a hand into the shared actionList, best score first.
 */
public class AIProcess {
    
    /**
     * Shared by every call and reset at the start of startProcess. Actions beyond 100 are dropped
     * by add.
     */
    public static AIActionList actionList = new AIActionList(100);
	
	/**
	 * Indexed by suit, with slots 1 to 4 filled. Wild cards go into all four slots.
	 */
	private static Deck[] separatedCards = new Deck[]{
		new Deck(), new Deck(), new Deck(), new Deck(), new Deck()
	};
	
	private AIProcess(){
	}
	
	public static void startProcess(Deck mCards, ArrayList<MeldSprite> mMelds){
		actionList.reset();
        int i;
		for(i=0; i<=4; i++){
			separatedCards[i].reset();
        }
		// Sorting before splitting gives every per-suit deck the same order.
		mCards.sortByValue(false); // Cards manipulation

		mCards.startLoop();
		while(mCards.next()){
			if(MeldsOnTable.meldBase.wildRanks.contains(mCards.card.rank)){
				// This card is wild
				for (int j = 1; j <= 4; j++) {
                    // A wild card can join a sequence of any suit, so the same card is placed in
                    // each suit deck.
                    separatedCards[j].addBottom(mCards.card);
                }
			}else{
				// Normal card
				separatedCards[mCards.card.suit].addBottom(mCards.card);
			}
		}
		
		// Add cards to existing melds:
		int numMelds = mMelds.size();
		for(i=0; i<numMelds; i++){
			if (mMelds.get(i).meld.mainSuit != 0) {
                // processAddToMeld removes cards from its deck, and separatedCards is used again
                // below for new sequences, so it works on a clone.
                processAddToMeld(separatedCards[mMelds.get(i).meld.mainSuit].clone(), mMelds.get(i));
            } else {
				// Group meld:
				processAddToMeld(mCards.clone(), mMelds.get(i));
			}
		}
		
		// Get new melds (sequences):
		for(i=1; i<=4; i++){
			processNewSequence(separatedCards[i]);
        }
		
		// Get new melds (groups):
		processNewGroup(mCards);
		
		// Descending, so the best action sits at index 0.
		actionList.sort(false);
	}
	
	/**
	 * Greedily adds cards one at a time to a copy of the meld and records an action after each
	 * success. If A and then B fit, the actions are [A] and [A,B].
	 */
	public static void processAddToMeld(Deck mCards, MeldSprite mMeld){
		if(mCards.numCards > 0){
			boolean doTest = true;
			Meld meld = mMeld.meld.clone();
			Deck cardsToUse = new Deck();
			
			while(doTest){
				mCards.startLoop();
				doTest = false;
				while(mCards.next()){
					if(meld.add(mCards.card)){
						// This card can be added to the meld
						doTest = true;
						// The card is removed so it is not offered twice. Then the scan restarts,
						// because the meld and the deck changed.
						cardsToUse.addBottom(mCards.remove(mCards.card));
						AIAction action = new AIAction(cardsToUse, mMeld, meld.clone());
						actionList.add(action);
						break; // Break while cards loop, restart the process
					}
				}
			}
		}
	}
	
	/**
	 * A sequence needs at least 3 cards, so smaller decks give nothing.
	 */
	public static void processNewSequence(Deck mCards){
		if(mCards.numCards >= 3){
			AIActionList actionListTemp = new AIActionList(30);
			Deck cardsToUse = new Deck();
			Deck cardsTemp = new Deck();
			Deck cardsWilds = new Deck();
			
			mCards.startLoop();
			
			// Separate wilds
			while(mCards.next()){
				if(MeldsOnTable.meldBase.wildRanks.contains(mCards.card.rank)){
					// This card is wild
					cardsWilds.addBottom(mCards.card);
				}else{
					cardsTemp.addBottom(mCards.card);
				}
			}
			
			// Remove repeated cards from cardsTemp
			int pos = 0;
			int i;
			cardsTemp.startLoop();
			// Drops later copies of the same suit and rank. The inner loop runs backwards so
			// removals don't shift indices it has yet to visit.
			while(cardsTemp.next() && pos+1 < cardsTemp.numCards){
				for(i=cardsTemp.numCards-1; i>=pos+1; i--){
					if(cardsTemp.card.suit == cardsTemp.get(i).suit && cardsTemp.card.rank == cardsTemp.get(i).rank){
						cardsTemp.remove(i);
					}
				}
				pos++;
			}
			
			// Sort cards by rank
			cardsTemp.sortByValueSuit(true);
			
			int size = cardsTemp.numCards;
			// Grows a run from each start card i and records every valid prefix of 3 or more
			// cards. The scan stops where get returns null.
			for(i=0; i<size; i++){
				cardsToUse.reset();
				boolean wildUsed = false;
				boolean doTest = true;
				cardsToUse.addBottom(cardsTemp.get(i));
				int k = 1;
				while(doTest && cardsTemp.get(i+k) != null){
					cardsToUse.addBottom(cardsTemp.get(i+k));
					// meldBase is shared scratch space and must be reset before each check. Stored
					// actions take a clone because it is reset again right after.
					MeldsOnTable.meldBase.reset();
					if(MeldsOnTable.meldBase.add(cardsToUse)){
						// It's valid
						if(cardsToUse.numCards >= 3){
                            AIAction action = new AIAction(cardsToUse,
                                    MeldsOnTable.meldBase.clone());
                            actionListTemp.add(action);
                            actionList.add(action);
						}
					}else{
						// It's not valid, try to use a wild card here
						if(cardsWilds.numCards > 0){
							// It will just try a joker/two once
							if(!wildUsed){
								// Only the top wild is tried here. The block below makes the same
								// melds with each other wild in its place.
								cardsToUse.addBottom(cardsWilds.getTop());
								MeldsOnTable.meldBase.reset();
								if(MeldsOnTable.meldBase.add(cardsToUse)){
                                    // It's valid
                                    if(cardsToUse.numCards >= 3){
                                        AIAction action = new AIAction(cardsToUse,
                                                MeldsOnTable.meldBase.clone());
                                        actionListTemp.add(action);
                                        actionList.add(action);
									}
                                    wildUsed = true;
								}else{
                                    // Even with this wild it's not valid: the wild may still
                                    // end the run before the natural that broke it.
                                    cardsToUse.removeBottom();
                                    cardsToUse.removeBottom();
                                    doTest = false;
                                }
							}else{
								// This wild card has already been used
								// This sequence cannot use more jokers
								// End the process
								doTest = false;
							}
						}else{
							// It's not valid
							// End this process
							doTest = false;
						}
					}
					k++;
				}
				// The run stopped without using a wild, so a wild may still end it.
				if(!wildUsed && cardsWilds.numCards > 0){
					cardsToUse.addBottom(cardsWilds.getTop());
					MeldsOnTable.meldBase.reset();
					if(cardsToUse.numCards >= 3 && MeldsOnTable.meldBase.add(cardsToUse)){
						AIAction action = new AIAction(cardsToUse,
								MeldsOnTable.meldBase.clone());
						actionListTemp.add(action);
						actionList.add(action);
					}
				}
			}
            // Now, let's make new actions with wild cards (If there is two or more)
			if(cardsWilds.numCards > 1){
                for(i=0; i<actionListTemp.numActions; i++){
                    pos = actionListTemp.actions[i].cards.indexOf(cardsWilds.getTop());
					if(pos >= 0){
						// Found wild card
                        Deck newDeck = new Deck();
						for(int k=1; k<cardsWilds.numCards; k++){
							// From one to the number of wild cards
                            newDeck.reset();
                            newDeck.join(actionListTemp.actions[i].cards);
                            newDeck.replace(cardsWilds.get(k), pos);
                            MeldsOnTable.meldBase.reset();
							if(MeldsOnTable.meldBase.add(newDeck)){
                                // It's valid
                                AIAction action = new AIAction(newDeck,
                                        MeldsOnTable.meldBase.clone());
                                actionList.add(action);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Groups same-rank cards of any suit. Each rank is taken once, because its matches are removed
	 * from cardsTemp.
	 */
	public static void processNewGroup(Deck mCards){
		AIActionList actionListTemp = new AIActionList(30);
		Deck cardsToUse = new Deck();
		Deck cardsTemp = new Deck();
		Deck cardsWilds = new Deck();
		
		mCards.startLoop();
		
		// Separate wilds
		while(mCards.next()){
			if(MeldsOnTable.meldBase.wildRanks.contains(mCards.card.rank)){
				// This card is wild
				cardsWilds.addBottom(mCards.card);
			}else{
				cardsTemp.addBottom(mCards.card);
			}
		}
		
		int pos = 0;
		int i;
		cardsTemp.startLoop();
		// A lone last card can't reach 3 even with one wild, so the loop stops before it.
		while(cardsTemp.next() && pos+1 < cardsTemp.numCards){
			cardsToUse.reset();
			cardsToUse.addBottom(cardsTemp.card);
			// Runs backwards so removing index i leaves the unvisited indices in place.
			for(i=cardsTemp.numCards-1; i>=pos+1; i--){
				if(cardsTemp.card.rank == cardsTemp.get(i).rank){
					// Repeated Card!
					cardsToUse.addBottom(cardsTemp.remove(i));
				}
			}
			
			if(cardsToUse.numCards < 3){
				// Repeated cards is not enough
				// Let's try to use a wild card if there is available
				if(cardsWilds.numCards > 0){
					// It will just try a joker/two once
					cardsToUse.addBottom(cardsWilds.getTop());
					// With one wild, only a natural pair reaches 3 cards. A single card plus a
					// wild is skipped.
					if(cardsToUse.numCards>=3){
                        MeldsOnTable.meldBase.reset();
                        if(MeldsOnTable.meldBase.add(cardsToUse)){
                            // It's valid
                            AIAction action = new AIAction(cardsToUse, MeldsOnTable.meldBase.clone());
                            actionListTemp.add(action);
                            actionList.add(action);
                        }
                    }
                }
            }else{
                // Repeated cards is enough
                // Generate two melds: one with wild card and one without
                // First without:
                MeldsOnTable.meldBase.reset();
                if(MeldsOnTable.meldBase.add(cardsToUse)){
                    // It's valid
                    AIAction action = new AIAction(cardsToUse, MeldsOnTable.meldBase.clone());
                    actionListTemp.add(action);
                    actionList.add(action);
                }
                // Second with wild card:
                if(cardsWilds.numCards > 0){
                    // The action without the wild was already built from its own clone, so
                    // appending here doesn't change it.
                    cardsToUse.addBottom(cardsWilds.getTop());
                    MeldsOnTable.meldBase.reset();
                    if(MeldsOnTable.meldBase.add(cardsToUse)){
                        // It's valid
                        AIAction action = new AIAction(cardsToUse, MeldsOnTable.meldBase.clone());
                        actionListTemp.add(action);
                    actionList.add(action);
                    }
                }
            }
            pos++;
        }
        // Now, let's make new actions with wild cards (If there is two or more)
        if (cardsWilds.numCards > 1) {
            for(i = 0; i < actionListTemp.numActions; i++){
                pos = actionListTemp.actions[i].cards.indexOf(cardsWilds.getTop());
                if(pos >= 0){
                    // Found wild card
                    Deck newDeck = new Deck();
                    for(int k = 1; k < cardsWilds.numCards; k++) {
                        // From one to the number of wild cards:
                        newDeck.reset();
                        newDeck.join(actionListTemp.actions[i].cards);
                        newDeck.replace(cardsWilds.get(k), pos);
                        // Passing null makes the constructor build the meld from newDeck itself.
                        AIAction action = new AIAction(newDeck, null);
                        // Adds the new action to the main list:
                        actionList.add(action);
                    }
                }
            }
        }
    }
}
