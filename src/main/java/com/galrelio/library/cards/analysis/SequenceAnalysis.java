/*
 * Filters a deck to one suit, drops repeated cards and sorts the rest, then classifies them by
 * rank. Neighbouring pairs whose values differ by more than one add the missing cards to gap,
 * while closer pairs are moved from separated, a clone of the sorted cards, into sequenced. Cards
 * with no neighbour one value away or less stay in separated.
 */
package com.galrelio.library.cards.analysis;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

public class SequenceAnalysis {
    public Deck cards;
    public Deck sequenced ,gap;
    public Deck separated;

    public int suit;
    public SequenceAnalysis(int mSuit)
    {
        suit = mSuit;
        cards = new Deck();
        gap = new Deck();
        sequenced = new Deck();
        separated = new Deck();
    }
    public void analyze(Deck mCards){
        boolean okToAdd;
        int gapNum;

        // Results from an earlier call are cleared first, so one instance can be reused for each
        // new set of cards.
        cards.reset();
        gap.reset();
        sequenced.reset();
        separated.reset();

        //Ignora cartas repetidas
        mCards.startLoop();
        while(mCards.next())
        {
            if( mCards.card.suit == suit)
            {
                okToAdd = true;
                cards.startLoop();
                while(cards.next())
                    if( mCards.card.isSame(cards.card) )
                    {
                        okToAdd = false;
                        break;
                    }
                if( okToAdd )
                    cards.addBottom(mCards.card);
            }
        }
        cards.sortByRank(true);
        separated = cards.clone();

        //Separa em gaps
        for(int i=0;i<cards.numCards-1;i++)
        {
            // Example: sorted values 3, 4, 7 give a difference of 1 for the first pair, moving
            // both cards into sequenced, and 3 for the second, adding two gap cards at the lower
            // card's rank plus 1 and plus 2.
            gapNum = cards.get(i+1).value - cards.get(i).value;
            if(gapNum>1)
                for(int j=1;j<gapNum;j++)
                    gap.addBottom( new Card( suit, cards.get(i).rank+j ) );
            else
            {
                separated.startLoop();
                while(separated.next())
                    if( separated.card == cards.get(i+1) )
                    {
                        sequenced.addBottom( cards.get(i+1) );
                        separated.remove(separated.card);
                    }
                    else
                    if( separated.card == cards.get(i) )
                    {
                        sequenced.addBottom( cards.get(i) );
                        separated.remove(separated.card);
                    }
            }
        }
    }
}
