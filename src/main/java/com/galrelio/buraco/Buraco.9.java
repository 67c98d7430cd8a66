package com.galrelio.buraco;
import com.galrelio.buraco.ai.AIManager;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.multiplayer.server.IServerCommandCallBack;

import java.util.ArrayList;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Buraco extends BaseGameActivity implements IServerCommandCallBack
{
	private Scene mScene;

	private MeldSprite discardPile;
	
	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;

	private CardsAnimation cardsAnimation;
	
	private Deck deck;
	private ChangeableText deckNumCards;
	private Deck potTop, potBottom;
	
	/*
	 * Index of the player whose turn it is
	 */
	private int turn;
	private boolean hasAIFinished;
	private TimerHandler AITimer;
	
	public static float STOCK_X = 0;
	public static float STOCK_Y = 0;
	public static float STOCK_R = 0;
	public static float[] POT_X = { 0, 0 };
	public static float[] POT_Y = { 0, 0 };
	public static float[] POT_R = { 0, 0 };
	public static float DISCARD_X = 0;
	public static float DISCARD_Y = 0;
	public static float DISCARD_R = 0;
	
	private Text discardLegend;
	
	private ChangeableText playerMeldPointsText;
	private ChangeableText rivalMeldPointsText;
	
	private Card potTopBackCard;
	private Card potBottomBackCard;
	
	private boolean canChangeOrientation;
	
	/*
	 * Points per round
	 */
	private ArrayList<Integer> pointsPlayerPerRound;
	private ArrayList<Integer> pointsRivalPerRound;
	
	/*
	 * Game preferences
	 */
	private boolean prefShowMeldArea;
	private boolean prefShowMeldPoints;
	private int prefNumPlayers;
	private int prefDirection;
	
	private int prefTotalPoints;
	private boolean prefAllowJoker;
	private boolean prefAllowGroup;
	private boolean prefOpenDiscard;
	private boolean prefDiscardFirstAuto;
	private boolean pref2AWorth500;
	private boolean prefAAWorth1000;
	private boolean prefAllowAA;
	private int prefAceUsage;
	private boolean prefAllowHalfCleanRuns;
	private int prefGoOutCond;
	private int prefMinPointsToMeldLowScore;
	private int prefMinPointsToMeldHighScore;
	
	/*
	 * Round state
	 */
	private int playerGotPot;
	private int rivalGotPot;
	
	public int firstPlayer;
	private int roundNum;
	private boolean mustBuy;

	private boolean isLastTurn;

	/*
	 * Hands of the players
	 */
	private IPlayerHand[] players;

	private boolean playerWentOut;
	
	private boolean rivalWentOut;

	/*
	 * Save game data
	 */
	private boolean hasGameStarted;
	private boolean doSaveStats;
	private SavedGame savedGameState;
	
	public void AIBuyFromDiscardPile()
	{
		// The engine can be null, so each AI step is posted to the update thread only when it
		// exists. Otherwise the step is dropped and AITimer is not reset.
		if(mEngine != null) {
			mEngine.runOnUpdateThread(new Runnable()
			{
				@Override
				public void run()
				{
					GameSoundsManager.INSTANCE.playCard();
					discardPile.onUnselected();
					discardPile.showFrame(true);
					
					// The AI takes the whole discard pile, not one card. mustBuy is then cleared,
					// so this buy meets the turn's draw.
					players[turn].add(discardPile.meld.removeAll());
					players[turn].update();
					discardPile.update();
					mustBuy = false;

					cardsAnimation.animate(discardPile, true, false, null);
					cardsAnimation.animate(players[turn], true, null);
					// Each AI step ends by resetting AITimer. This schedules the next step, and
					// without it the AI turn would stall.
					AITimer.reset();
				}
			});
		}
	}
	
	public void AICreateNewMeld()
	{
		if(mEngine != null) {
			mEngine.runOnUpdateThread(new Runnable()
			{
				@Override
				public void run()
				{
					MeldsOnTable teamMelds;
					// Only in a four-player game does seat 2 play into playerMelds. Every other AI
					// seat, including seat 2 in a two-player game, plays into rivalMelds.
					if(prefNumPlayers == 4) {
						if(turn == 2) {
							teamMelds = playerMelds;
						}
						else {
							teamMelds = rivalMelds;
						}
					}
					else {
						teamMelds = rivalMelds;
					}
					
					MeldSprite newMeld = teamMelds.createNewMeld(AIManager.deck);
					if (newMeld != null)
					{
						GameSoundsManager.INSTANCE.playCard();
						checkNewMeldSound(newMeld.meld);
						
						players[turn].remove(AIManager.deck);
						players[turn].update();
						cardsAnimation.animate(players[turn], true, null);
						
						AITimer.reset();
						
						teamMelds.update();
						cardsAnimation.animate(teamMelds, true, null);	
					}
					else {
						// The timer is reset even when no meld was created, so a refused meld does
						// not stop the AI turn.
						AITimer.reset();
					}
				}
			});
		}
	}
	
	public void AIAddCardToMeld()
	{
		if(mEngine != null) {
			mEngine.runOnUpdateThread(new Runnable()
			{
				public void run()
				{
					MeldsOnTable teamMelds;
					if(prefNumPlayers == 4) {
						if(turn == 2) {
							teamMelds = playerMelds;
						}
						else {
							teamMelds = rivalMelds;
						}
					}
					else {
						teamMelds = rivalMelds;
					}
					
					// These values are read before addToMeld changes the meld, so
					// checkAddCardsToMeldSound can compare the meld before and after.
					int beforeNumCards = AIManager.meld.meld.numCards;
					boolean beforeClean = AIManager.meld.meld.isClean;
					if (teamMelds.addToMeld(AIManager.meld, AIManager.deck))
					{
						GameSoundsManager.INSTANCE.playCard();
						checkAddCardsToMeldSound(beforeNumCards, beforeClean, AIManager.meld.meld);
						players[turn].remove(AIManager.deck);
						players[turn].update();
						cardsAnimation.animate(players[turn], true, null);
						
						AITimer.reset();
						
						teamMelds.update();
						cardsAnimation.animate(teamMelds, true, null);
					}
					else {
						AITimer.reset();
					}
				}
			});
		}
	}
	
	public void AIDiscard()
	{
		if(mEngine != null) {
			mEngine.runOnUpdateThread(new Runnable()
			{
				@Override
				public void run()
				{
					GameSoundsManager.INSTANCE.playCard();
					players[turn].remove(AIManager.card);
					players[turn].update();
					
					discardPile.meld.add(AIManager.card);
					discardPile.update();

					// An empty hand after discarding ends the round through handleEndCards. In
					// that case hasAIFinished is not set and the timer is not reset.
					if (players[turn].getNumCards() == 0)
					{
						handleEndCards(true, true);
					}
					else
					{
						cardsAnimation.animate(players[turn], true, new IAnimationCallBack() {
							public void onAnimationEnd() {
								// Orientation changes are allowed again only once the hand
								// animation has finished. dealCards blocks them.
								canChangeOrientation = true;
							}
						});
						hasAIFinished = true;
						AITimer.reset();
					}
					cardsAnimation.animate(discardPile, true, false, null);
				}
			});
		}
	}
	
	public void dealCards()
	{
		discardPile.reset();
		// One card opens the discard pile, then two pots of 11 are taken. With two players the
		// stock loses 1 + 22 + 22 = 45 cards, and with four it loses 1 + 22 + 44 = 67.
		discardPile.add(deck.removeTop());
		
		potTop.join(deck.removeTopDeck(11));
		potBottom.join(deck.removeTopDeck(11));
		
		potTopBackCard = potTop.first();
		potBottomBackCard = potBottom.first();
		
		if(prefNumPlayers == 4) {
			for (int j = 0; j < 4; j++)
			{
				players[j].reset();
				players[j].add(deck.removeTopDeck(11));
			}
		}
		else {
			// With two players only seats 0 and 2 are reset and dealt. Seats 1 and 3 keep whatever
			// they held.
			players[0].reset();
			players[0].add(deck.removeTopDeck(11));
	
			players[2].reset();
			players[2].add(deck.removeTopDeck(11));
		}

		/*
		 * Erase melds on the table.
		 */
		playerMelds.reset();
		rivalMelds.reset();
		
		for (int i = 0; i < 4; i++)
		{
			players[i].showBackground(true);
		}
		
		playerMelds.showFrame(prefShowMeldArea);
		rivalMelds.showFrame(prefShowMeldArea);
		discardPile.showFrame(prefShowMeldArea);
		discardLegend.setVisible(prefShowMeldArea);
		
		playerMeldPointsText.setVisible(prefShowMeldPoints);
		rivalMeldPointsText.setVisible(prefShowMeldPoints);
		
		// hasGameStarted stays false until the delayed callback below has laid out the table.
		hasGameStarted = false;
		updateMeldedPoints();
		
		deckNumCards.setText("" + deck.numCards);
		CardSpriteManager.resetLowLevel();
		
		canChangeOrientation = false;
		
		// Layout waits AnimationSpeed.CARD_MOVE[0] before running. The handler unregisters itself,
		// so it runs once per deal.
		TimerHandler delay = new TimerHandler(AnimationSpeed.CARD_MOVE[0], new ITimerCallback()
		{
			public void onTimePassed(final TimerHandler pTimerHandler)
			{
				try {
					CardSpriteManager.hideAll();
					if(potBottomBackCard != null) {
						// The bottom pot goes to POT index 0 and the top pot to index 1. The top
						// pot's back card is then raised above the others.
						cardsAnimation.move(potBottomBackCard, POT_X[0], POT_Y[0], POT_R[0], null);
					}
					if(potTopBackCard != null) {
						cardsAnimation.move(potTopBackCard, POT_X[1], POT_Y[1], POT_R[1], null);
						CardSpriteManager.setTop(potTopBackCard);
					}
					
					for(int i = 3; i >= 0; i--) {
						players[i].update();
						cardsAnimation.animate(players[i], true, null);
					}
					
					// The pile's position must be set before update() so that the pile's layout
					// uses it.
					discardPile.startX = DISCARD_X;
					discardPile.startY = DISCARD_Y;
					discardPile.rotation = DISCARD_R;
					discardPile.update();
					cardsAnimation.animate(discardPile, false, true, null);
					
					cardsAnimation.moveStock(STOCK_X, STOCK_Y, STOCK_R, null);
					
					mScene.unregisterUpdateHandler(pTimerHandler);
					hasGameStarted = true;
					deckNumCards.setText("" + deck.numCards);
					deckNumCards.setVisible(true);
					CardSpriteManager.setTop(deckNumCards);
					
					for (int i = 0; i < 4; i++)
					{
						players[i].showBackground(true);
					}
					
					// startTurn runs before saveGame, so the saved state already holds the opening
					// turn.
					startTurn();
					
					saveGame();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mScene.registerUpdateHandler(delay);
	}
	
	private void saveGame() {
		savedGameState.discardPile = discardPile.meld.cards.save();
		savedGameState.firstPlayer = firstPlayer;
		savedGameState.roundNum = roundNum;
		savedGameState.mustBuy = mustBuy;
		savedGameState.stock = deck.save();
		savedGameState.potTop = potTop.save();
		savedGameState.potBottom = potBottom.save();
		savedGameState.turn = turn;
		savedGameState.aiType = AIManager.type;
		savedGameState.playerGotPot = playerGotPot;
		savedGameState.rivalGotPot = rivalGotPot;
		// isLastTurn is stored under hasRoundFinished.
		savedGameState.hasRoundFinished = isLastTurn;
		savedGameState.playerWentOut = playerWentOut;
		savedGameState.rivalWentOut = rivalWentOut;
		
		savedGameState.prefNumPlayers = prefNumPlayers;
		savedGameState.prefDirection = prefDirection;
		savedGameState.prefTotalPoints = prefTotalPoints;
		savedGameState.prefAllowJoker = prefAllowJoker;
		savedGameState.prefAllowGroup = prefAllowGroup;
		savedGameState.prefOpenDiscard = prefOpenDiscard;
		savedGameState.prefDiscardFirstAuto = prefDiscardFirstAuto;
		savedGameState.pref2AWorth500 = pref2AWorth500;
		savedGameState.prefAAWorth1000 = prefAAWorth1000;
		savedGameState.prefAllowAA = prefAllowAA;
		savedGameState.prefAceUsage = prefAceUsage;
		savedGameState.prefAllowHalfCleanRuns = prefAllowHalfCleanRuns;
		savedGameState.prefGoOutCond = prefGoOutCond;
		savedGameState.prefMinPointsToMeldLowScore = prefMinPointsToMeldLowScore;
		savedGameState.prefMinPointsToMeldHighScore = prefMinPointsToMeldHighScore;
		
		savedGameState.doSaveStats = doSaveStats;
		// The round score lists are copied into plain int arrays of the same length. An empty list
		// gives an empty array.
		savedGameState.pointsPlayerPerRound = new int[pointsPlayerPerRound.size()];
		for(int i = 0; i < pointsPlayerPerRound.size(); i++) {
			savedGameState.pointsPlayerPerRound[i] = pointsPlayerPerRound.get(i);
		}
		savedGameState.pointsRivalPerRound = new int[pointsRivalPerRound.size()];
		for(int i = 0; i < pointsRivalPerRound.size(); i++) {
			savedGameState.pointsRivalPerRound[i] = pointsRivalPerRound.get(i);
		}
		// All four seats are saved even in a two-player game.
		savedGameState.playersCards = new String[4];
		for (int i = 0; i < 4; i++)
		{
			savedGameState.playersCards[i] = players[i].save();
		}
		
		savedGameState.playerMelds = playerMelds.save();
		savedGameState.rivalMelds = rivalMelds.save();
		
		SaveGameManager.saveGame(getApplicationContext(), savedGameState);
	}
}
