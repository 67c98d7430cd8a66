package com.galrelio.buraco;
import com.lormeren.buraco.model.GameState;
import com.lormeren.buraco.model.GameStateJson;
import com.lormeren.buraco.model.Team;
import com.lormeren.buraco.model.Turn;
import com.lormeren.buraco.model.TurnState;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.GameTranslator;
import com.galrelio.multiplayer.commands.model.DiscardData;
import com.galrelio.multiplayer.commands.model.DrawStockData;
import com.galrelio.multiplayer.commands.model.MeldData;
import com.galrelio.multiplayer.commands.model.PickupClosedDiscardPileData;
import com.galrelio.multiplayer.commands.model.PickupOpenDiscardPileData;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.ui.activity.BaseGameActivity;

import sfs2x.client.core.BaseEvent;

public class Buraco extends BaseGameActivity implements IServerCommandCallBack {
	
	private Scene mScene;
	private boolean mustShowDisconnectionAlert;
	
	private CardsAnimation cardsAnimation;
	
	private HandReleaseMultipleExpand humanPlayerHand;	
	
	/**
	 * Index into players, or negative when no one has taken the pot.
	 */
	private int playerGotPot;	//player who got pot
	private int rivalGotPot;	//rival who got pot
	
	// multiplayer
	private boolean canChangeOrientation;
	
	private LoadingSpinView loadingSpinView;
	
	private ChangeableText playerMeldPointsText;
	private ChangeableText rivalMeldPointsText;
	
	private int playerMeldedPoints;
	private int rivalMeldedPoints;
	
	// ~OPTIONS~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	private boolean prefShowMeldArea;
	private boolean prefShowMeldPoints;
	private int prefNumPlayers;
	private boolean prefOpenDiscard;
	// - ~ OPTIONS ~

	private boolean mpHasGameStarted;
	private boolean mpHasGameStateReceived;
	private boolean mpHasMatchProfileReceived;
	private boolean mpHasPlayerCardsReceived;
	private boolean mpAllPlayersAvailable;
	
	private TimerHandler waitingServerTimer;
	private TimerHandler mpCommandTimer;
	private boolean mpIsProcessing;
	private long turnGuardTimeStart;
	private long turnGuardTimeEnd;
	

	private void showThinkingAnimation(boolean doShow) {
	}

	/**
	 * Views may only be changed on the Android UI thread, so the call is posted there.
	 */
	private void showLoadingSpin() {
		runOnUiThread(new Runnable() {
			public void run() {
				loadingSpinView.show();
			}
		});
	}
	
	private void hideLoadingSpin() {
		runOnUiThread(new Runnable() {
			public void run() {
				loadingSpinView.hide();
			}
		});
	}

	/**
	 * Clears the received-data flags and builds the off-screen card pools before the first queued
	 * command is processed.
	 */
	public void mpInitGame() {
		
		mpHasGameStateReceived = false;
		mpHasMatchProfileReceived = false;
		mpHasPlayerCardsReceived = false;
		
		mpAllPlayersAvailable = true;
		mustShowDisconnectionAlert = true;
		
		//create 2 decks with 52 fake cards each, in order 
		//to show new objects moving from both pots
		mpDecksFake[0] = new Deck();
		mpDecksFake[1] = new Deck();

		// Each fake deck gets 52 back-only cards. The two sets differ only in the last Card
		// argument: 0 for mpDecksFake[0] and 1 for mpDecksFake[1].
		for(int i=0; i < 52; i++) {
			Card card_temp = new Card(0,0,0,0,0);
			CardSpriteManager.addBackCard(card_temp);
			// Placing a card at (-cardWidth, -cardHeight) keeps it fully outside the visible area
			// until an animation moves it in.
			CardSpriteManager.get(card_temp).setPosition(-cardWidth, -cardHeight);
			mpDecksFake[0].addBottom(card_temp);
			
			card_temp = new Card(0,0,0,0,1);
			CardSpriteManager.addBackCard(card_temp);
			CardSpriteManager.get(card_temp).setPosition(-cardWidth, -cardHeight);
			mpDecksFake[1].addBottom(card_temp);
		}
		//adds jokers to regular cards
		if (jokers.numCards != 0) {
			jokers.startLoop();
			
			while (jokers.next())
				deckOriginal.addBottom(jokers.card);
			
			jokers.reset();
		}
				
		//create a unique deck with the total cards (regular + jokers) 
		//and reset them out of the screen
		mpDeck = new Deck();
		// mpDeck is built only after the jokers are appended to deckOriginal, so it holds regular
		// cards and jokers together.
		mpDeck.copyFrom(deckOriginal);
		mpDeck.startLoop();
		while (mpDeck.next())
			CardSpriteManager.get(mpDeck.card).setPosition(-cardWidth, -cardHeight);

		updateOrientationConstants();
		
		
		//reset players
		mpPlayers = new HashMap<String, IPlayerHand>();

		deck.reset();
		
		// hasGameStarted must be set before the first queued command is processed.
		hasGameStarted = true;
		
		
		//process the first queued server command
		mpProcessServerCommandOnQueue();
		
		
		
		waitingServerTimer.reset();
	}
	
	/**
	 * Hides the spinner, then animates pots and hands into place. Orientation changes stay blocked
	 * until the delayed mpStartGame runs.
	 */
	public void mpPrepareStart() {
		
		hideLoadingSpin();
		
		mpHasGameStarted = true;
		
		canChangeOrientation = false;
	
		updateScreenEntities();
			
		for(int i=0; i < 4; i++)
			players[i].showBackground(true);
		
		// Pads the stock count to two digits: 7 shows as "07", and 10 or more shows as is.
		if (deck.numCards < 10)
			deckNumCards.setText("0" + deck.numCards);
		else
			deckNumCards.setText(""+deck.numCards);
				
		if (potBottomBackCard != null) cardsAnimation.move(potBottomBackCard, POT_X[0], POT_Y[0], POT_R[0], null);		
		if (potTopBackCard != null) cardsAnimation.move(potTopBackCard, POT_X[1], POT_Y[1], POT_R[1], null);
		
		// Players are animated from index 3 down to 0, so players[0] is the last one animated.
		for(int i = 3; i >= 0; i--) {
			players[i].update();
			cardsAnimation.animate(players[i], true, null);
		}
		
		
		// One-shot timer: it unregisters itself, then starts the game once the card-move duration
		// AnimationSpeed.CARD_MOVE[1] has passed.
		TimerHandler tHandler = new TimerHandler(AnimationSpeed.CARD_MOVE[1], new ITimerCallback()                      
		{
			public void onTimePassed(final TimerHandler pTimerHandler)
		    {
				mScene.unregisterUpdateHandler(pTimerHandler);		
				
				mpStartGame();
		    }    
		});
		mScene.registerUpdateHandler(tHandler);
	}
	
	public void mpStartGame() {
		playerMelds.showFrame(prefShowMeldArea);
		rivalMelds.showFrame(prefShowMeldArea);
		discardPile.showFrame(prefShowMeldArea);
		discardLegend.setVisible(prefShowMeldArea);
		playerMeldPointsText.setVisible(prefShowMeldPoints);
		rivalMeldPointsText.setVisible(prefShowMeldPoints);
		mpUpdateMeldedPoints();
		
		// A negative index means no player on that side has taken the pot yet.
		if (playerGotPot >= 0)
			players[playerGotPot].showIcon(true);
		if (rivalGotPot >= 0)
			players[rivalGotPot].showIcon(true);	
		
		deckNumCards.setVisible(true);
		CardSpriteManager.setTop(deckNumCards);
		
		canChangeOrientation = true;
		
		// Touch is enabled only for the local player's turn. In DRAW both stock and discard pile
		// can be touched. In any later state only the discard pile and melds can.
		if (mpTurn.isPlayerTurn(PlayerProfile.INSTANCE.getId())) {
			//if turn is draw then touch deck and discard pile
			if (mpTurn.getTurnState() == TurnState.DRAW) {
				enableTouchStock(true);
				CardSpriteManager.setTop(sptArrowStock);	//prevent covered by arrow
				showStockAndDiscardArrows();	//shows arrows till cards bought

				enableTouchDiscardPile(true);
				CardSpriteManager.setTop(sptArrowDiscardPile);	//prevent covered by arrow
				sptArrowDiscardPile.setVisible(true);
			}

			//if turn is meld or discard then touch only discard pile and melds
			else {
				enableTouchDiscardPile(true);
				CardSpriteManager.setTop(sptArrowDiscardPile);	//prevent covered by arrow
				sptArrowDiscardPile.setVisible(true);
				showOnlyDiscardArrow();	//always shows discard arrow
				enableTouchMelds(true);
			}
		}		
	}
	
	/**
	 * Totals are recomputed from scratch on every call, so removed melds never leave stale points.
	 */
	private void mpUpdateMeldedPoints() {
		playerMeldedPoints = 0;
		
		for (MeldSprite meldSprite : playerTeamMeldIdToMeld.values()) {
			playerMeldedPoints += meldSprite.meld.points;
		}
		
		// With 4 players the label names the team, otherwise the single player.
		if (prefNumPlayers == 4)
			playerMeldPointsText.setText(getResources().getString(R.string.dialog_player_team) + " - " + playerMeldedPoints);
		else
			playerMeldPointsText.setText(getResources().getString(R.string.dialog_player) + " - " + playerMeldedPoints);
		playerMelds.updateFrame();
		
		rivalMeldedPoints = 0;
		
		for (MeldSprite meldSprite : rivalTeamMeldIdToMeld.values()) {
			rivalMeldedPoints += meldSprite.meld.points;
		}
		
		if (prefNumPlayers == 4)
			rivalMeldPointsText.setText(getResources().getString(R.string.dialog_rival_team) + " - " + rivalMeldedPoints);
		else
			rivalMeldPointsText.setText(getResources().getString(R.string.dialog_rival) + " - " + rivalMeldedPoints);
		rivalMelds.updateFrame();
	}
	
	/**
	 * Sends drawStock only during the local player's DRAW state, then waits for the server's
	 * reply.
	 */
	private void mpTouchStock() {
		if (isMpTouchAllowed()) {
			//allow touch stock only if it is the player's turn
			if (mpTurn == null || !mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
				showToast(getString(R.string.wait_your_time_to_play));
				
				return;
			}
			
			if (mpTurn.getTurnState() == TurnState.DRAW) {
				CardSpriteManager.setTop(sptArrowDiscardPile);	//prevent covered by arrow
				
				DrawStockData cmd = new DrawStockData();
				cmd.setPlayerId(PlayerProfile.INSTANCE.getId());
				
				ServerManager.INSTANCE.sendCommand("drawStock", jSonConverter.toJson(cmd));
				
				showWaitingServerScreen();
			} else
				showToast(getString(R.string.already_bought_discard_one_card));
		}
	}
	
	/**
	 * In DRAW, an open discard pile is picked up at once. A closed one only toggles a gold tint on
	 * its top card, which a later meld touch then uses. Outside DRAW this discards the single
	 * selected card.
	 */
	private void mpTouchDiscard() {
		if (isMpTouchAllowed()) {

			//check if it's the player's turn
			if (mpTurn == null || !mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
				showToast(getString(R.string.wait_your_time_to_play));
				
				return;
			}
			
			if (mpTurn.getTurnState() == TurnState.DRAW) {
				if (prefOpenDiscard) {
					CardSpriteManager.setTop(sptArrowDiscardPile);	//prevent covered by arrow
					
					PickupOpenDiscardPileData cmd = new PickupOpenDiscardPileData();
					cmd.setPlayerId(PlayerProfile.INSTANCE.getId());
					ServerManager.INSTANCE.sendCommand("pickupOpenDiscardPile", jSonConverter.toJson(cmd));
					
					showWaitingServerScreen();
				} else {
					//unselect top discard card if already selected by touching on discard pile
					if (discardPileTop != null) {
						Sprite sptOutline = CardSpriteManager.get(discardPileTop);
						if (sptOutline != null) sptOutline.setColor(1,1,1);
						discardPileTop = null;
						
						CardSpriteManager.setTop(sptArrowStock);	//prevent covered by arrow
						
					//select top discard card if not selected by touching on discard pile
					} else {
						discardPileTop = discardPile.meld.cards.last();
						if (discardPileTop != null) {
							Sprite sptOutline = CardSpriteManager.get(discardPileTop);			
							if (sptOutline != null) sptOutline.setColor(0.83f, 0.75f, 0.43f);							
						}
					}
				}
			} else {
				//if not exactly one card is selected in your hand
				if (mpPlayers.get(PlayerProfile.INSTANCE.getId()).getSelectedCards().numCards != 1) {
					showToast(getResources().getString(R.string.hint_discard_one));
					return;
				}
				
				com.galrelio.library.cards.Card cardToBeDiscarded = mpPlayers.get(PlayerProfile.INSTANCE.getId()).getSelectedCards().getTop();
				
				//if the card bought was from discard pile and user is trying to discard it, prevent
				if (cardBought != null && cardToBeDiscarded.isSameWithDeckId(cardBought)) {					
					showToast(getString(R.string.cannot_discard_bought_from_discard_pile));
					
				//otherwise allow discard
				} else {
					DiscardData cmd = new DiscardData();
					cmd.setCard(GameTranslator.createCardFromGame(mpPlayers.get(PlayerProfile.INSTANCE.getId()).getSelectedCards().getTop()));
					cmd.setPlayerId(PlayerProfile.INSTANCE.getId());
					
					// sendCommand returning false means nothing reached the server, so dialog 9 is
					// shown instead of the waiting screen.
					if (ServerManager.INSTANCE.sendCommand("discard", jSonConverter.toJson(cmd))) {
						showWaitingServerScreen();
					} else {
						//cannot connect to server
						showDialogOnUi(9);
					}
				}
			}
		}
	}
	
	/**
	 * Creates a new meld from the selected cards. If the closed discard top is selected, the meld
	 * is sent as a pickupClosedDiscardPile command instead.
	 */
	private void mpTouchMeldTable() {
		if (isMpTouchAllowed()) {
			//break if is not player's turn
			if (!mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
				if (humanPlayerHand.getSelectedCards().numCards > 0) {
					showToast(getString(R.string.wait_your_time_to_play));
				}
				
				return;
			}
			
			//if no cards selected in your hand and no discard card selected
			if (!(players[0].getSelectedCards().numCards > 0 || discardPileTop != null))
				return;
			
			//if you are not in the DISCARD phase (must buy first), prevent meld
			if (mpTurn.getTurnState() != TurnState.DISCARD && discardPileTop == null) {
				showToast(getString(R.string.need_to_buy_from_deck_or_discard_before_melding));
				
				return;
			}
			
			//create a deck to see if will be a valid game
			Deck newDeck_temp = new Deck();

			//adds card selected from discard pile
			if (discardPileTop != null)
				newDeck_temp.addBottom(discardPileTop);

			//adds cards selected from your hand
			newDeck_temp.join(mpPlayers.get(PlayerProfile.INSTANCE.getId()).getSelectedCards());
			
			//a new meld needs at least 3 cards
			if (newDeck_temp.numCards < 3) {
				showToast(getResources().getString(R.string.hint_invalid_game));
				
				return;
			}

			if (playerMelds.canCreateMeld(newDeck_temp)) {
				//send meld command
				if (discardPileTop == null) {
					MeldData newMeld = new MeldData();
					
					newMeld.setTeamId(gameState.getOnePlayer(PlayerProfile.INSTANCE.getId()).getTeam().getId());
					// -1 asks the server for a new meld rather than an addition to an existing
					// one.
					newMeld.setMeldIdFromClient(-1);
					List<com.lormeren.buraco.model.card.Card> cards = new ArrayList<com.lormeren.buraco.model.card.Card>();
					
					newDeck_temp.startLoop();
					while (newDeck_temp.next())
						cards.add(GameTranslator.createCardFromGame(newDeck_temp.card));
					
					newMeld.setCardsFromClient(cards);
					newMeld.setPlayerId(PlayerProfile.INSTANCE.getId());
					
					if (ServerManager.INSTANCE.sendCommand("meld", jSonConverter.toJson(newMeld))) {
						showWaitingServerScreen();
					}
				} else {
	   				//uncolor selected discard card
	   				Sprite sptOutline = CardSpriteManager.get(discardPileTop);
	   				if (sptOutline != null) sptOutline.setColor(1,1,1);
	   				
	   				PickupClosedDiscardPileData pickUpClosedDiscardPileData = new PickupClosedDiscardPileData();
	   				pickUpClosedDiscardPileData.setPlayerId(PlayerProfile.INSTANCE.getId());
	   				pickUpClosedDiscardPileData.setTeamId(gameState.getOnePlayer(PlayerProfile.INSTANCE.getId()).getTeam().getId());
	   				pickUpClosedDiscardPileData.setMeldIdFromClient(-1);
	   				
	   				List<com.lormeren.buraco.model.card.Card> cards = new ArrayList<com.lormeren.buraco.model.card.Card>();
					
					newDeck_temp.startLoop();
					while (newDeck_temp.next())
						cards.add(GameTranslator.createCardFromGame(newDeck_temp.card));
					
					pickUpClosedDiscardPileData.setCardsFromClient(cards);
					if (ServerManager.INSTANCE.sendCommand("pickupClosedDiscardPile", jSonConverter.toJson(pickUpClosedDiscardPileData))) {
						showWaitingServerScreen();
					}
				}
			} else showToast(getResources().getString(R.string.hint_invalid_game));
		}
	}
	
	/**
	 * Adds selected cards, and optionally the closed discard top, to an existing meld of the
	 * player's team. Unlike a new meld, there is no minimum card count.
	 */
	private void mpTouchMeld(MeldSprite meldSprite) {
		if (isMpTouchAllowed()) {
			//break if is not player's turn
			if (!mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
				if (humanPlayerHand.getSelectedCards().numCards > 0) {
					showToast(getString(R.string.wait_your_time_to_play));
				}
					
				return;
			}
			
			//cancel if no cards selected in player's hand and discard card unselected
			if (!(players[0].getSelectedCards().numCards > 0 || discardPileTop != null))
				return;

			//if you are not in the DISCARD phase (must buy first), prevent meld
			if (mpTurn.getTurnState() != TurnState.DISCARD && discardPileTop == null) {
				showToast(getString(R.string.need_to_buy_from_deck_or_discard_before_melding));
				
				return;
			}

			//create a deck to see if will be a valid game
			Deck newDeck_temp = new Deck();

			//adds card selected from discard pile
			if (discardPileTop != null)
				newDeck_temp.addBottom(discardPileTop);

			//adds cards selected from your hand
			newDeck_temp.join(mpPlayers.get(PlayerProfile.INSTANCE.getId()).getSelectedCards());			

			if (meldSprite.meld.canBeAdded(newDeck_temp)) {
				//add selected cards from your hand to one of your melds
	   			if (discardPileTop == null) {
	   				MeldData newMeld = new MeldData();
	   				
	   				newMeld.setPlayerId(PlayerProfile.INSTANCE.getId());
	   				newMeld.setTeamId(playerTeam.getId());
	   				// The server-side meld id comes from playerTeamMeldToMeldId. The sprite must
	   				// be registered there before it can be extended.
	   				newMeld.setMeldIdFromClient(playerTeamMeldToMeldId.get(meldSprite));
	   				
	   				List<com.lormeren.buraco.model.card.Card> cards = new ArrayList<com.lormeren.buraco.model.card.Card>();
					
					newDeck_temp.startLoop();
					while (newDeck_temp.next())
						cards.add(GameTranslator.createCardFromGame(newDeck_temp.card));
					
	   				newMeld.setCardsFromClient(cards);

	   				if (ServerManager.INSTANCE.sendCommand("meld", jSonConverter.toJson(newMeld))) {
	   					showWaitingServerScreen();
	   				}
				} else {
	   				//uncolor selected discard card
	   				Sprite sptOutline = CardSpriteManager.get(discardPileTop);
	   				if (sptOutline != null) sptOutline.setColor(1,1,1);
	   				
	   				PickupClosedDiscardPileData pickUpClosedDiscardPileData = new PickupClosedDiscardPileData();
	   				pickUpClosedDiscardPileData.setPlayerId(PlayerProfile.INSTANCE.getId());
	   				pickUpClosedDiscardPileData.setTeamId(playerTeam.getId());
	   				pickUpClosedDiscardPileData.setMeldIdFromClient(playerTeamMeldToMeldId.get(meldSprite));
	   				
	   				List<com.lormeren.buraco.model.card.Card> cards = new ArrayList<com.lormeren.buraco.model.card.Card>();
					
					newDeck_temp.startLoop();
					while (newDeck_temp.next())
						cards.add(GameTranslator.createCardFromGame(newDeck_temp.card));
					
	   				pickUpClosedDiscardPileData.setCardsFromClient(cards);
	   				if (ServerManager.INSTANCE.sendCommand("pickupClosedDiscardPile", jSonConverter.toJson(pickUpClosedDiscardPileData))) {
	   					showWaitingServerScreen();
	   				}
				}
			} else showToast(getResources().getString(R.string.hint_invalid_game));
		}
	}
	
	/**
	 * Index 0 is the bottom pot and index 1 the top pot, as mpPrepareStart uses them.
	 */
	public static float[] POT_X = new float[] {0, 0};
	public static float[] POT_Y = new float[] {0, 0};
	public static float[] POT_R = new float[] {0, 0};
	
	/**
	 * One shared converter serializes every outgoing command in this class.
	 */
	public static GameStateJson jSonConverter = new GameStateJson();
	
	private IPlayerHand[] players;
	private Map<String, IPlayerHand> mpPlayers;
	private Map<MeldSprite, Integer> playerTeamMeldToMeldId;
	private Map<Integer, MeldSprite> rivalTeamMeldIdToMeld;
	private Map<Integer, MeldSprite> playerTeamMeldIdToMeld; 
	private Deck[] mpDecksFake;
	
	private Deck deck;
	private Deck deckOriginal;
	private Deck jokers;	//separate deck of jokers, joined to the original deck
	private Deck mpDeck;
	private Card potTopBackCard;
	private Card potBottomBackCard;
	private Sprite sptArrowStock;
	private Sprite sptArrowDiscardPile;
		
	private MeldSprite discardPile;
	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;
	
	private Text discardLegend;
	
	private ChangeableText deckNumCards;	//number of cards in the deck
	
	private float cardWidth, cardHeight;
	
	private Card cardBought;
	
	private Card discardPileTop;	//top discard pile card selected by the player
	
	private Turn mpTurn;
	
	private boolean hasGameStarted;
	
	private GameState gameState;
	
	private Team playerTeam;
	
	
	/**
	 * Takes at most one queued server command per call and routes it by its "cmd" name to the
	 * matching handler. mpIsProcessing is true while a command was taken and false once the queue
	 * is empty. The hand is compressed and re-animated first, so every command starts from a
	 * settled hand layout.
	 */
	private void mpProcessServerCommandOnQueue() {
		
		hideWaitingServerScreen();
		
		humanPlayerHand.compress();
		humanPlayerHand.update();
		cardsAnimation.animate(humanPlayerHand, false, null);
		
		BaseEvent cmdEvent = ServerManager.INSTANCE.getCommandOnQueue();
		if (cmdEvent != null) {
			mpIsProcessing = true;
			// Every handler receives the same raw JSON string, read from the "cmdData" field of
			// the "params" object.
			String jsonCmd = ((SFSObject)cmdEvent.getArguments().get("params")).getUtfString("cmdData");
			
			if (cmdEvent.getArguments().get("cmd").equals("gameState")) {
				cmdGameState(jsonCmd);
			} else if (cmdEvent.getArguments().get("cmd").equals("playerCards")) {
				cmdPlayerCards(jsonCmd);
			} else if (cmdEvent.getArguments().get("cmd").equals("discard")) {
				cmdDiscard(jsonCmd);
			} else if (cmdEvent.getArguments().get("cmd").equals("drawStock")) {
				cmdDrawStock(jsonCmd);
			} else if (cmdEvent.getArguments().get("cmd").equals("finishMatch")) {
				cmdFinishMatch(jsonCmd);
			} else if (cmdEvent.getArguments().get("cmd").equals("meld")) {
				cmdMeld(jsonCmd);
			} else if (cmdEvent.getArguments().get("cmd").equals("pickupOpenDiscardPile")) {
				cmdPickUpOpenDiscardPile(jsonCmd);
			} else if (cmdEvent.getArguments().get("cmd").equals("pickupClosedDiscardPile")) {
				cmdPickUpClosedDiscardPile(jsonCmd);
			} else if (cmdEvent.getArguments().get("cmd").equals("potTaken")) {
				cmdPotTaken(jsonCmd);
			} else if (cmdEvent.getArguments().get("cmd").equals("turn")) {
				// A "turn" command restarts the turn guard. The end is left at Long.MAX_VALUE,
				// which no currentTimeMillis value can exceed, until something sets a real end.
				turnGuardTimeStart = System.currentTimeMillis();
				turnGuardTimeEnd = Long.MAX_VALUE;
				
				cmdTurn(jsonCmd);
			} else if (cmdEvent.getArguments().get("cmd").equals("potToStock")) {
				cmdPotToStock(jsonCmd);
			} else if (cmdEvent.getArguments().get("cmd").equals("matchProfiles")) {
				cmdMatchProfiles(jsonCmd);
			}
			
			// The command timer is reset after any taken command, including one whose name matches
			// no branch.
			mpCommandTimer.reset();
		} else {
			mpIsProcessing = false;
		}
	}	
}
