/*
 * Static coordinator for the computer player's turn. init stores the discard pile, stock, player
 * count and finish callback, and selects the easy bot. start loads the hand, melds and pot status
 * for a turn, resets the state to buying and hands off to the bot. Each Runnable runs a meld
 * search on a clone of playerCards and then calls onProcessEnd, which sets hasProcessed and
 * notifies the callback. getNextAction returns ACTION_WAIT until hasProcessed is true, then asks
 * the bot what to do in the current state.
 */
package com.galrelio.buraco.ai;

import com.galrelio.buraco.ai.type.AIEasy;
import com.galrelio.buraco.ai.type.AIHard;
import com.galrelio.buraco.ai.type.AINormal;
import com.galrelio.buraco.ai.type.IAIType;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldSprite;

import java.util.ArrayList;

public class AIManager{
	/**
	 * Codes returned by getNextAction; ACTION_WAIT means no decision yet.
	 */
	public static final int ACTION_WAIT = 0;
	public static final int ACTION_DISCARD = 1;
	public static final int ACTION_CREATE_MELD = 2;
	public static final int ACTION_ADD_TO_MELD = 3;
	public static final int ACTION_USED_ALL = 4;
	public static final int ACTION_BUY_DISCARD = 5;
	public static final int ACTION_BUY_STOCK = 6;
    public static final int ACTION_BUY_DISCARD_MELD_TOP_CARD = 7;

	/**
	 * Turn phases; in this class only the buy phase advances itself, to STATE_MELD.
	 */
	public static final int STATE_BUY = 1;
	public static final int STATE_MELD = 2;
	public static final int STATE_DISCARD = 3;

	public static final int TYPE_EASY = 1;
	public static final int TYPE_NORMAL = 2;
	public static final int TYPE_HARD = 3;

	public static Meld discardPile = null;
	public static Deck stock = null;
	/**
	 * Set only by onProcessEnd in this class, and it gates every decision in getNextAction.
	 */
	public static boolean hasProcessed = false;
	public static boolean mustStartProcess = false;
	public static IAIProcessFinished callBack = null;

    public static Card cardBought = null;
    public static Card card = null;
	public static Deck deck = null;
    public static MeldSprite meld = null;

    // Player settings:
    public static int state = STATE_BUY;
	public static int type;
	
	public static ArrayList<MeldSprite> playerTeamMelds;
	public static ArrayList<MeldSprite> rivalTeamMelds;
	public static boolean canUseAllCards;
	public static Deck playerCards;
	public static int numPlayers;
	
	// Card released safety:
	public static Deck playerHandCards;
	public static int nextRivalNumCards;
	public static int partnerNumCards;
	public static boolean playerTeamHasGotPot;
	public static boolean rivalTeamHasGotPot;
	public static boolean isDiscardOpen;
	public static boolean bothPotAvailable;
	
	public static int minPointsToMeld;
	public static boolean areGroupsAllowed;
	
	/**
	 * Searches on a clone because AIProcess sorts the deck it receives; playerCards and
	 * playerTeamMelds must be set before it runs.
	 */
	public static Runnable process = new Runnable(){
		@Override
		public void run() {
			AIProcess.startProcess(playerCards.clone(), playerTeamMelds);
			onProcessEnd();
		}
	};
	
	public static Runnable processAllPossibleMelds = new Runnable(){
		@Override
		public void run(){
			AIActionCreator.INSTANCE.createAllPossibleBotMelds(playerCards.clone(), playerTeamMelds);
			onProcessEnd();
		}
	};
	
	public static Runnable processAddOneCardToMelds = new Runnable(){
		@Override
		public void run(){
			AIActionCreator.INSTANCE.createBotMeldByAddingOneCardPerTime(playerCards.clone(), playerTeamMelds);
			onProcessEnd();
		}
	};
	
	public static IAIType AIBot;

	/**
	 * init or setType must run before start, because AIBot is null until one of them creates it;
	 * init always switches back to the easy bot.
	 */
	public static void init(Meld mDiscardPile, Deck mStock, int mNumPlayers, IAIProcessFinished mCallBack){
		discardPile = mDiscardPile;
		stock = mStock;
		numPlayers = mNumPlayers;
		callBack = mCallBack;
		type = TYPE_EASY;
		AIBot = new AIEasy();
	}

	public static void start(Deck mPlayerCards, ArrayList<MeldSprite> mPlayerTeamMelds, ArrayList<MeldSprite> mRivalTeamMelds,
			int mMinPointsToMeld, boolean mCanUseAllCards, boolean mPlayerTeamHasGotPot, boolean mRivalTeamHasGotPot, 
			int mPartnerNumCards, int mNextRivalNumCards, boolean mBothPotAvailable){
		
		// Each turn begins in the buy phase; the hand is stored by reference in playerHandCards,
		// not copied.
		state = STATE_BUY;
		playerHandCards = mPlayerCards;
		playerTeamMelds = mPlayerTeamMelds;
		rivalTeamMelds = mRivalTeamMelds;
		
		minPointsToMeld = mMinPointsToMeld;
		canUseAllCards = mCanUseAllCards;
		playerTeamHasGotPot = mPlayerTeamHasGotPot;
		rivalTeamHasGotPot = mRivalTeamHasGotPot;
		partnerNumCards = mPartnerNumCards;
		nextRivalNumCards = mNextRivalNumCards;
		bothPotAvailable = mBothPotAvailable;
		
		AIBot.start();
	}
	
	/**
	 * hasProcessed is set before notifying, so the callback can already get a real decision from
	 * getNextAction; callBack comes from init and must not be null.
	 */
	public static void onProcessEnd(){
		hasProcessed = true;
		callBack.onProcessFinished();
	}
	
	/**
	 * Unknown codes fall back to easy; every call builds a new bot instance.
	 */
	public static void setType(int mType){
		switch(mType){
		case TYPE_EASY:
			type = TYPE_EASY;
			AIBot = new AIEasy();
			break;
		case TYPE_NORMAL:
			type = TYPE_NORMAL;
			AIBot = new AINormal();
			break;
		case TYPE_HARD:
			type = TYPE_HARD;
			AIBot = new AIHard();
            break;
        default:
            type = TYPE_EASY;
            AIBot = new AIEasy();
            break;
        }
	}
	
	/**
	 * E.g. once processed in STATE_BUY, the first call moves to STATE_MELD and returns the bot's
	 * buy decision, and later calls return decideActions. Nothing here moves into STATE_DISCARD.
	 */
	public static int getNextAction(){
		int action = ACTION_WAIT;
		if(hasProcessed){
			switch(state){
			case STATE_BUY:
                state = STATE_MELD;
				mustStartProcess = true;
				action = AIBot.decideBuyFrom();
                break;
            case STATE_MELD:
                action = AIBot.decideActions();
                break;
            case STATE_DISCARD:
                action = AIBot.decideDiscard();
                break;
            default:
                break;
			}
		}
		return action;
	}
	
	/**
	 * All members are static, so no instances are made.
	 */
	private AIManager(){
	}
}
