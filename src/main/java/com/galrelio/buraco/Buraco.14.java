package com.galrelio.buraco;

import com.lormeren.buraco.model.BuracoPlayer;
import com.lormeren.buraco.model.GameState;
import com.lormeren.buraco.model.GameStateJson;
import com.lormeren.buraco.model.Score;
import com.lormeren.buraco.model.Team;
import com.lormeren.buraco.model.Turn;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.GameTranslator;
import com.galrelio.multiplayer.commands.model.DiscardData;
import com.galrelio.multiplayer.commands.model.DrawStockData;
import com.galrelio.multiplayer.commands.model.FinishMatchData;
import com.galrelio.multiplayer.commands.model.GameStateData;
import com.galrelio.multiplayer.commands.model.MeldData;
import com.galrelio.multiplayer.commands.model.PlayerCardsData;
import com.galrelio.multiplayer.commands.model.ScoreTeam;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * Buraco game activity. Handles incoming multiplayer commands: game state setup,
 * player cards, discards, stock draws, match finish and melds.
 */
public class Buraco extends BaseGameActivity implements IServerCommandCallBack {

	public static GameStateJson jSonConverter = new GameStateJson();

	private Scene mScene;
	private CardsAnimation cardsAnimation;
	private Deck deck, potTop, potBottom;
	private MeldSprite discardPile;
	private MeldsOnTable playerMelds, rivalMelds;
	private ChangeableText deckNumCards;
	private Card potTopBackCard, potBottomBackCard, discardPileTop;
	private Team playerTeam, rivalTeam;
	private GameState gameState;
	private boolean isLastTurn;
	private Deck mpDeck, mpDecksFake[];
	private IPlayerHand[] players;
	private Turn mpTurn;
	private Map<String, Integer> playerPosFromId;
	private Map<String, IPlayerHand>mpPlayers;
	private Map<Integer, MeldSprite> playerTeamMeldIdToMeld;
	private Map<Integer, MeldSprite> rivalTeamMeldIdToMeld;
	private Map<MeldSprite, Integer> playerTeamMeldToMeldId;
	private int prefNumPlayers;
	private int pointsPlayerRound, pointsRivalRound, pointsPlayerGoingOut, pointsPlayerCleanRuns, pointsPlayerDirtyRuns, pointsPlayerRunsAK,
	pointsPlayerRunsAA,	pointsPlayerCardsMelded, pointsPlayerCardsHands, pointsPlayerPot, pointsRivalGoingOut, pointsRivalCleanRuns, pointsRivalDirtyRuns,
	pointsRivalRunsAK, pointsRivalRunsAA, pointsRivalCardsMelded, pointsRivalCardsHands, pointsRivalPot;

	private long mpTimeOutCurrentTime; // used to track time out messages
	private boolean mpHasGameStateReceived, mpHasPlayerCardsReceived, mpHasGameStarted, mpHasGameFinished;

	@Override
	public void cmdGameState(final String jsonCmd) {

		// Only the first game state is applied. Later copies are ignored, so the hidden-card piles
		// and mpDeck are never drawn from twice.
		if(mpHasGameStateReceived == false) {
			final String myPlayerId = PlayerProfile.INSTANCE.getId();
			GameStateData gameStateData = jSonConverter.fromJson(jsonCmd, GameStateData.class);
			gameState = gameStateData.getGameState();

			// Each buraco type selects one rule set. Any other type leaves the current rules in
			// place, and updateRules() runs either way.
			switch(gameStateData.getGameState().getBuracoType()) {
			case BURACO:
				BuracoGameManager.setRules(getApplicationContext(), 1);
				break;
			case BURACO_FECHADO:
				BuracoGameManager.setRules(getApplicationContext(), 2);
				break;
			case BURACO_FECHADO_STBL:
				BuracoGameManager.setRules(getApplicationContext(), 3);
				break;
			default:
				break;
			}

			updateRules();

			playerPosFromId = new HashMap<String, Integer>();
			Deck playerCards = new Deck();

			List<BuracoPlayer> gameStatePlayers = gameState.getPlayers();

			// players[0] is hardcoded player 1, fill all other players cards
			mpPlayers.put(myPlayerId, players[0]);
			// The local hand registers its timeout handler here. Each opponent hand registers its
			// own below.
			mScene.registerUpdateHandler(players[0].setupTimeOut());
			prefNumPlayers = gameStatePlayers.size();

			// With four players, each opponent gets a seat relative to the local player. With any
			// other count, every opponent is put in seat 2.
			if (prefNumPlayers == 4) {
				int myPos = 0, playerPos;

				// Set my position 0 and map the others Ids to positions.
				for(int i = 0; i<gameStatePlayers.size(); i++) {
					if(gameStatePlayers.get(i).getId().equals(myPlayerId)) {
						myPos = gameStatePlayers.get(i).getTablePos();
						break;
					}
				}

				for(int i = 0; i<gameStatePlayers.size(); i++) {
					if(!gameStatePlayers.get(i).getId().equals(myPlayerId)) {
						// Seats are made relative to the local player, who is always seat 0.
						// Example: with myPos 2, a player at table position 1 gives -1, which
						// wraps to 3, and one at position 3 gives 1.
						playerPos = gameStatePlayers.get(i).getTablePos() - myPos;
						if(playerPos < 0) {
							playerPos += prefNumPlayers;
						}
						playerPosFromId.put(gameStatePlayers.get(i).getId(), playerPos);
						mpPlayers.put(gameStatePlayers.get(i).getId(), players[playerPos]);

						List<com.lormeren.buraco.model.card.Card> gameStatePlayerCards = gameStatePlayers.get(i).getCards();
						playerCards.reset();

						for (int j = 0; j < gameStatePlayerCards.size(); j++) {
							// Cards whose face is not known locally are taken from mpDecksFake,
							// indexed by the card's deck id. getDeckId() must therefore be a valid
							// index into that array.
							playerCards.addBottom (
									mpDecksFake[gameStatePlayerCards.get(j).getDeckId()].removeTop()
									);
						}

                        players[playerPos].add(playerCards);

						mScene.registerUpdateHandler(players[playerPos].setupTimeOut());
					}
					else {
						playerPosFromId.put(gameStatePlayers.get(i).getId(), 0);
					}
				}


			} else {
				for(int i = 0; i<gameStatePlayers.size(); i++) {
					if(!gameStatePlayers.get(i).getId().equals(myPlayerId)) {
						playerPosFromId.put(gameStatePlayers.get(i).getId(), 2);
						mpPlayers.put(gameStatePlayers.get(i).getId(), players[2]);

						List<com.lormeren.buraco.model.card.Card> gameStatePlayerCards = gameStatePlayers.get(i).getCards();
						playerCards.reset();

						for (int j = 0; j < gameStatePlayerCards.size(); j++) {
							playerCards.addBottom(
									mpDecksFake[gameStatePlayerCards.get(j).getDeckId()].removeTop()
							);
						}

                        players[2].add(playerCards);

						mScene.registerUpdateHandler(players[2].setupTimeOut());
					}
					else {
						playerPosFromId.put(gameStatePlayers.get(i).getId(), 0);
					}
				}
			}

			// set this turn
			mpTurn = gameState.getTurn();

			CardSpriteManager.hide(deck);
			deck.reset();

			// set stock
			List<com.lormeren.buraco.model.card.Card> gameStateStockCards = gameState.getStock().getCards();
			// The stock is walked from the last server card and each card is appended with
			// addBottom. The pots below use the same pairing, and the reverse walk and addBottom
			// have to be changed together.
			for(int i = gameStateStockCards.size() - 1; i >= 0; i--) {
				deck.addBottom (
						mpDecksFake[gameStateStockCards.get(i).getDeckId()].removeBottom()
						);
			}

			// set discard pile
			CardSpriteManager.hide(discardPile.meld.cards);
			discardPile.reset();
			List<com.lormeren.buraco.model.card.Card> gameStateDiscardPileCards = gameState.getDiscardPile().getCards();
			for(int i = 0; i < gameStateDiscardPileCards.size(); i++) {
				// Discard pile cards are face up, so the real cards are taken out of mpDeck rather
				// than from mpDecksFake.
				discardPile.add (
						mpDeck.remove (
								GameTranslator.convertCardFromServer (
										mpDeck, gameStateDiscardPileCards.get(i), true
										)
								)
						);
			}

			// set pots
			// if there is only one pot, put it in the bottom.
			if(gameState.getPots().size() == 2) {
				// fill top pot
				List<com.lormeren.buraco.model.card.Card> gameStatePotCards = gameState.getPots().get(1).getCards();
				for(int i = gameStatePotCards.size() - 1; i >= 0; i--) {
					potTop.addBottom (
							mpDecksFake[gameStatePotCards.get(i).getDeckId()].removeBottom()
							);
				}
				potTopBackCard = potTop.first();

				// fill bottom pot
				gameStatePotCards = gameState.getPots().get(0).getCards();
				for(int i = gameStatePotCards.size() - 1; i >= 0; i--) {
					potBottom.addBottom (
							mpDecksFake[gameStatePotCards.get(i).getDeckId()].removeBottom()
							);
				}
				potBottomBackCard = potBottom.first();
			} else if (gameState.getPots().size() == 1) {
				// fill bottom pot
				List<com.lormeren.buraco.model.card.Card> gameStatePotCards = gameState.getPots().get(0).getCards();
				for(int i = gameStatePotCards.size() - 1; i >= 0; i--) {
					potBottom.addBottom (
							mpDecksFake[gameStatePotCards.get(i).getDeckId()].removeBottom()
							);
				}
				potBottomBackCard = potBottom.first();

				// just to be sure no cards backs will be shown in the top pot
				potTopBackCard = null;
			} else {
				// just to be sure no cards backs will be shown in any pot
				potTopBackCard = null;
				potBottomBackCard = null;
			}

			// get player team so far
			BuracoPlayer buracoPlayer = gameState.getOnePlayer(myPlayerId);

			// the local player may be missing from the game state
			if (buracoPlayer != null) {

				Team team = buracoPlayer.getTeam();
				int playerTeamId = team.getId();

				// get teams
				List<Team> gameTeams = gameState.getTeams();
				// Any team whose id differs from the local player's team becomes rivalTeam. With
				// more than two teams, the one at the lowest index is kept.
				for (int i = gameTeams.size() - 1; i >= 0; i--) {
					if (gameTeams.get(i).getId() == playerTeamId) {
						playerTeam = gameTeams.get(i);
					} else {
						rivalTeam = gameTeams.get(i);
					}
				}
			}

			// set melds on table
			playerTeamMeldToMeldId = new HashMap <MeldSprite, Integer>();
			playerTeamMeldIdToMeld = new HashMap <Integer, MeldSprite>();
			rivalTeamMeldIdToMeld = new HashMap <Integer, MeldSprite>();

			Map <Integer, com.lormeren.buraco.model.meld.Meld> gameStateMelds;
			com.lormeren.buraco.model.meld.Meld gameStateMeld;
			Deck deckMeld;
			MeldSprite meldSpriteRet;

			deckMeld = new Deck ();
			gameStateMelds = playerTeam.getMelds();
			for(Map.Entry<Integer, com.lormeren.buraco.model.meld.Meld> entry : gameStateMelds.entrySet()) {
				gameStateMeld = entry.getValue();
				// The map key is the meld id. It is written into the meld so the id maps below can
				// be filled from it.
				gameStateMeld.setId(entry.getKey());

				deckMeld.reset();
				for(int i = gameStateMeld.getCards().size() - 1; i >= 0; i--) {
					deckMeld.addBottom(
							mpDeck.remove(
									GameTranslator.convertCardFromServer (
											mpDeck, gameStateMeld.getCards().get(i), true
											)
									)
							);
				}

				meldSpriteRet = playerMelds.createNewMeld(deckMeld);
				if(meldSpriteRet != null) {
				    meldSpriteRet.meld.points = gameStateMeld.getTotalScore();
					// The player team's melds are mapped in both directions, while rival melds are
					// only looked up by id. If createNewMeld returns null, the meld is neither
					// mapped nor scored.
					playerTeamMeldToMeldId.put(meldSpriteRet, gameStateMeld.getId()); // insert the meld id
					playerTeamMeldIdToMeld.put(gameStateMeld.getId(), meldSpriteRet); // insert the meld id
				}
			}

			for(Map.Entry<Integer, com.lormeren.buraco.model.meld.Meld> entry : rivalTeam.getMelds().entrySet()) {
				gameStateMeld = entry.getValue();
				gameStateMeld.setId(entry.getKey());

				deckMeld.reset();
				for(int j = gameStateMeld.getCards().size() - 1; j >= 0; j--) {
					deckMeld.addBottom(
							mpDeck.remove(
									GameTranslator.convertCardFromServer (
											mpDeck, gameStateMeld.getCards().get(j), true
											)
									)
							);
				}

				meldSpriteRet = rivalMelds.createNewMeld(deckMeld);
				if(meldSpriteRet != null) {
                    meldSpriteRet.meld.points = gameStateMeld.getTotalScore();
					rivalTeamMeldIdToMeld.put(gameStateMeld.getId(), meldSpriteRet); // insert the meld id
				}
			}

			// This and cmdPlayerCards each set their own flag and then call the start check, so
			// the game can start whichever of the two arrives last.
			mpHasGameStateReceived = true; // set control variable
			mpCheckAndStartTheGame(); // check if we can start the game
		}
	}

	@Override
	public void cmdPlayerCards(String jsonCmd) {

		if(mpHasPlayerCardsReceived == false) {
			PlayerCardsData playerCardData = jSonConverter.fromJson(jsonCmd, PlayerCardsData.class);
			List<com.lormeren.buraco.model.card.Card> cardsMp = playerCardData.getCards();

			for(int i = 0; i < cardsMp.size(); i++) {
				players [0].add(
						mpDeck.remove(
								GameTranslator.convertCardFromServer(mpDeck, cardsMp.get(i), true)
								)
						);
			}

			mpHasPlayerCardsReceived = true;
			mpCheckAndStartTheGame(); // check if we can start the game
		}
	}

	@Override
	public void cmdDiscard(final String jsonCmd) {
		// Discards that arrive before the game has started are dropped.
		if(mpHasGameStarted) {
			mpTimeOutCurrentTime = System.currentTimeMillis(); // used to track time out messages
			// Parsing and all changes to hands, piles and sprites run on the engine's update
			// thread, not on the thread that delivered the command.
			runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					DiscardData discardData = jSonConverter.fromJson(jsonCmd, DiscardData.class);
					IPlayerHand player = mpPlayers.get(discardData.getPlayerId());

					if(player != null) {
						Card dCard = mpGetCardFromPlayerHand(player.getCards(), discardData.getCard());

						player.remove(dCard);
						player.update();

						discardPile.meld.add(dCard);
						discardPile.update();

						cardsAnimation.animate (player, true, null);
						cardsAnimation.animate (discardPile, true, false, null);
						hideWaitingServerScreen();

						GameSoundsManager.INSTANCE.playCard ();
					}
				}
			});
		}
	}

	/**
	 * Returns the hand's card matching the server card. If the hand does not hold that face, the
	 * real card is taken from mpDeck and swapped in for the last face-down card (rank 0) with the
	 * same deck id. If no such face-down card exists, the card from mpDeck is returned without
	 * being placed in the hand.
	 */
	private Card mpGetCardFromPlayerHand(Deck playerCards, com.lormeren.buraco.model.card.Card desiredCard) {
		Card returnCard = GameTranslator.convertCardFromServer(playerCards, desiredCard, false);

		if(returnCard == null) {
			returnCard = mpDeck.remove (
					GameTranslator.convertCardFromServer(mpDeck, desiredCard, true)
					);

			// if it has not returned a card we have a problem.
			if(returnCard != null) {
				for(int i = playerCards.numCards - 1; i >= 0; i--) {
					// rank 0 marks a face-down card
					if(playerCards.get(i).rank == 0 && playerCards.get(i).deckId == desiredCard.getDeckId()) {
						CardSpriteManager.replaceBackCard(playerCards.get(i), returnCard);
						playerCards.replace (returnCard, i);

						return returnCard;
					}
				}
			}
		}

		return returnCard;
	}

	@Override
	public void cmdDrawStock(final String jsonCmd) {
		// Draws that arrive before the game starts, or while the local stock is empty, are
		// ignored.
		if(mpHasGameStarted && deck.numCards != 0) {

			mpTimeOutCurrentTime = System.currentTimeMillis(); // used to track time out messages
			runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					// restore the colors of the stock and discard pile top cards
					Sprite sprite = CardSpriteManager.get(cardsAnimation.stock.getTop());
					if(sprite != null) {
						sprite.setColor(1, 1, 1);
					}
					if(discardPileTop != null) {
						sprite = CardSpriteManager.get(discardPileTop);
						if(sprite != null) {
							sprite.setColor(1, 1, 1);
						}
					}
					discardPileTop = null;

					DrawStockData drawStockData = jSonConverter.fromJson(jsonCmd, DrawStockData.class);
					if(drawStockData != null) {
						// the local player drew the card
						if (drawStockData.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {

							// replace the top card for the real card
							Card pCard = mpDeck.remove(
									GameTranslator.convertCardFromServer(mpDeck, drawStockData.getCard(), true));
							CardSpriteManager.replaceBackCard(deck.getTop(), pCard);
							// Index 0 is used here for the same card that getTop() returned above.
							deck.replace(pCard, 0);

							// show arrow over discard pile only
							showOnlyDiscardArrow();
						}
					}

					cardsAnimation.updateStockSprites();

					IPlayerHand player = mpPlayers.get(drawStockData.getPlayerId());
					if(player != null) {
						// The drawn card is the stock top, which for the local player was replaced
						// with the real card just above.
						player.add(deck.removeTop());
						player.update();
						cardsAnimation.animate(player, true, null);
					}

					CardSpriteManager.setTop(deckNumCards);
					// The counter is padded to two digits: 7 shows "07" and 42 shows "42".
					if (deck.numCards < 10) {
						deckNumCards.setText("0" + deck.numCards);
					}
					else {
						deckNumCards.setText("" + deck.numCards);
					}

					GameSoundsManager.INSTANCE.playCard ();
					hideWaitingServerScreen();
				}
			});
		}
	}

	/**
	 * Unlike cmdFinishMatch, this clears both server callbacks and disconnects before showing the
	 * end screen, and it sets no scores.
	 */
	private void cmdFinishMatchTest() {

		this.mpHasGameFinished = true;
		this.isLastTurn = true;

		deckNumCards.setVisible(false);
		PlayerProfile.INSTANCE.setCurrentInterruptedGame(null);

		ServerManager.INSTANCE.setCommandCallBack(null);
		ServerManager.INSTANCE.setConnectionCallBack(null);
		ServerManager.INSTANCE.disconnect();

		hideWaitingServerScreen();
		showEndGameScreen();

	}

	@Override
	public void cmdFinishMatch(String jsonCmd) {
		FinishMatchData finishMatchData = jSonConverter.fromJson(jsonCmd, FinishMatchData.class);
		List<ScoreTeam> scores = finishMatchData.getScoreTeams();

		// Returning here leaves the finished flags unset and does not show the end screen.
		if (scores == null || playerTeam == null) { // In case of invalid json, we cannot set the scores
			return;
		}

		// A score whose team id matches the player's team fills the player fields. Any other team
		// fills the rival fields. Null entries and null scores are skipped.
		for (int i = scores.size() - 1; i >= 0; i--) {
			ScoreTeam actualScore = scores.get(i);

			if (actualScore == null) {
				continue;
			}

			final Score score = actualScore.getScore();

			if (score == null) {
				continue;
			}

			if (actualScore.getTeamId() == playerTeam.getId()) {
				pointsPlayerRound = score.getTotal();
				pointsPlayerGoingOut = score.getGoingOutPoints();
				pointsPlayerCardsHands = score.getHandCardsPenalty();
				pointsPlayerCardsMelded = score.getTableCards();
				pointsPlayerCleanRuns = score.getCleanCanasta();
				pointsPlayerDirtyRuns = score.getDirtyCanasta();
				pointsPlayerPot = score.getPotPenalty();
				pointsPlayerRunsAA = score.getAceToAceCanasta();
				pointsPlayerRunsAK = score.getAceToKingCanasta();
			} else {
				pointsRivalRound = score.getTotal();
				pointsRivalGoingOut = score.getGoingOutPoints();
				pointsRivalCardsHands = score.getHandCardsPenalty();
				pointsRivalCardsMelded = score.getTableCards();
				pointsRivalCleanRuns = score.getCleanCanasta();
				pointsRivalDirtyRuns = score.getDirtyCanasta();
				pointsRivalPot = score.getPotPenalty();
				pointsRivalRunsAA = score.getAceToAceCanasta();
				pointsRivalRunsAK = score.getAceToKingCanasta();
			}
		}


		// The finished flags are set only after the scores are stored, so the end screen reads the
		// new values.
		this.mpHasGameFinished = true;
		this.isLastTurn = true;

		deckNumCards.setVisible(false);
		PlayerProfile.INSTANCE.setCurrentInterruptedGame(null);

		hideWaitingServerScreen();
		showEndGameScreen();
	}

	@Override
	public void cmdMeld(final String jsonCmd) {

		if(mpHasGameStarted) {
			runOnUpdateThread (new Runnable() {

				@Override
				public void run () {

					MeldData meldData = jSonConverter.fromJson(jsonCmd, MeldData.class);

					doMeld (meldData);
				}
			});
		}
	}

}
