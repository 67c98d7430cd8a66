package com.galrelio.buraco;
import android.util.SparseArray;
import com.lormeren.buraco.model.GameState;
import com.lormeren.buraco.model.GameStateJson;
import com.lormeren.buraco.model.Team;
import com.lormeren.buraco.model.Turn;
import com.lormeren.buraco.model.TurnState;
import com.lormeren.ui.button.ButtonSprite;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.ChatView;
import com.galrelio.multiplayer.GameTranslator;
import com.galrelio.multiplayer.commands.model.MeldData;
import com.galrelio.multiplayer.commands.model.PickupClosedDiscardPileData;
import com.galrelio.multiplayer.commands.model.PickupOpenDiscardPileData;
import com.galrelio.multiplayer.commands.model.PlayersMessageData;
import com.galrelio.multiplayer.commands.model.PotTakenData;
import com.galrelio.multiplayer.commands.model.TurnData;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import java.util.List;
import java.util.Map;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * Game activity that applies server commands to the card table. Table changes are posted to the
 * engine's update thread.
 */
public class Buraco extends BaseGameActivity implements IServerCommandCallBack {

	public static float STOCK_X;
	public static float STOCK_Y;
	/**
	 * Position and rotation the pot back cards move to when a pot goes into the stock.
	 */
	public static float STOCK_R;
	/**
	 * Pot positions: index 0 is the bottom pot, index 1 the top pot.
	 */
	public static float[] POT_X = new float[] { 0f, 0f };
	public static float[] POT_Y = new float[] { 0f, 0f };
	public static float[] POT_R = new float[] { 0f, 0f };
	public static GameStateJson jSonConverter = new GameStateJson();

	private ChangeableText deckNumCards;
	private ButtonSprite chatButton;
	private Sprite sptArrowStock;
	private Sprite sptArrowDiscardPile;
	private Deck deck;
	private Deck potTop;
	private Deck potBottom;
	private Scene mScene;
	private HandReleaseMultipleExpand humanPlayerHand;
	private CardsAnimation cardsAnimation;
	private Map<String, Integer> playerPosFromId;
	private MeldSprite discardPile;
	private SparseArray<GamePlayerProfile> playersProfiles;
	private int turn;
	private Card potTopBackCard;
	private Card potBottomBackCard;
	private boolean canChangeOrientation;
	private Card cardBought;
	private Card discardPileTop;
	private ChatView mpChatView;
	private Map<MeldSprite, Integer> playerTeamMeldToMeldId;
	private Map<Integer, MeldSprite> playerTeamMeldIdToMeld;
	private Map<Integer, MeldSprite> rivalTeamMeldIdToMeld;
	private Map<String, IPlayerHand> mpPlayers;
	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;
	private Turn mpTurn;
	private GameState gameState;
	private Deck mpDeck;
	private Team playerTeam;
	private boolean mpHasGameStarted;
	// Time of the last discard pile pickup, used to compute the remaining turn time-out
	private long mpTimeOutCurrentTime;
	private long turnGuardTimeEnd;

	/****************************************************************************************
	 *************************** MULTIPLAYER COMMANDS CALLBACK ******************************
	 ***************************************************************************************/

	/**
	 * Executes a given ValidatedMeld object to Client
	 * 
	 * @param meldData
	 *            - data needed to do the Meld
	 * @return true if the meld was performed with success
	 * 
	 * @see MeldData
	 */
	public boolean doMeld(final MeldData meldData) {
		boolean meldExecuted = true;
		final IPlayerHand player = mpPlayers.get(meldData.getPlayerId());
		player.deselectAll();
		final Deck playerCards = new Deck();
		for (com.lormeren.buraco.model.card.Card c : meldData.getCardsFromClient()) {
			Card card = mpGetCardFromPlayerHand(player.getCards(), c);
			playerCards.addBottom(card);
		}
		player.remove(playerCards);
		// A meld id of -1 asks for a new meld. Any other id adds to an existing meld of the team
		// given by getTeamId.
		if (meldData.getMeldIdFromClient().intValue() == -1) { // Request it to
																// be a new meld
			if (meldData.getTeamId().intValue() == this.playerTeam.getId()) { // Meld
																				// to
																				// Player
																				// Team
				final MeldSprite newMeld = playerMelds.createNewMeld(playerCards);
				if (newMeld != null) {
					checkNewMeldSound(newMeld.meld);
					// The score comes from the server's validated meld, not from a local count.
					newMeld.meld.points = meldData.getValidatedMeld().getTotalScore();
					// Melds of the player's own team are mapped both ways, sprite to id and id to
					// sprite. Rival melds are only looked up by id.
					playerTeamMeldToMeldId.put(newMeld, meldData.getValidMeldId());
					playerTeamMeldIdToMeld.put(meldData.getValidMeldId(), newMeld);
					playerMelds.update();
					cardsAnimation.animate(playerMelds, true, null);
					// Meld OK
				} else {
					meldExecuted = false;
					// Meld Error
				}
			} else { // Meld to Rival Team
				final MeldSprite newMeld = rivalMelds.createNewMeld(playerCards);
				if (newMeld != null) {
					checkNewMeldSound(newMeld.meld);
					newMeld.meld.points = meldData.getValidatedMeld().getTotalScore();
					rivalTeamMeldIdToMeld.put(meldData.getValidMeldId(), newMeld);
					rivalMelds.update();
					cardsAnimation.animate(rivalMelds, true, null);
					// Meld OK
				} else {
					meldExecuted = false;
					// Meld Error
				}
			}
		} else { // Request it to be put on the an existent meld
			if (meldData.getTeamId().intValue() == this.playerTeam.getId()) { // On
																				// Player's
																				// Team
																				// Meld
				if (playerTeamMeldIdToMeld.containsKey(meldData.getMeldIdFromClient())) {
					MeldSprite meldSprite = playerTeamMeldIdToMeld.get(meldData.getMeldIdFromClient());
					// Size and clean state are read before the cards are added so the sound check
					// can compare the meld before and after.
					final int beforeNumCards = meldSprite.meld.numCards;
					final boolean beforeClean = meldSprite.meld.isClean;
					meldSprite.add(playerCards);
					meldSprite.meld.points = meldData.getValidatedMeld().getTotalScore();
					checkAddCardsToMeldSound(beforeNumCards, beforeClean, meldSprite.meld);
					playerMelds.update();
					cardsAnimation.animate(playerMelds, true, null);
					// Meld OK
				} else {
					// An unknown meld id makes the call return false. The hand update, points,
					// screen and sound below still run.
					meldExecuted = false;
					// Meld Error
				}
			} else { // On Rival's Team Meld
				if (rivalTeamMeldIdToMeld.containsKey(meldData.getMeldIdFromClient())) {
					MeldSprite meldSprite = rivalTeamMeldIdToMeld.get(meldData.getMeldIdFromClient());
					final int beforeNumCards = meldSprite.meld.numCards;
					final boolean beforeClean = meldSprite.meld.isClean;
					meldSprite.add(playerCards);
					meldSprite.meld.points = meldData.getValidatedMeld().getTotalScore();
					checkAddCardsToMeldSound(beforeNumCards, beforeClean, meldSprite.meld);
					rivalMelds.update();
					cardsAnimation.animate(rivalMelds, true, null);
					// Meld OK
				} else {
					meldExecuted = false;
					// Meld Error
				}
			}
		}
		player.update();
		cardsAnimation.animate(player, true, null);
		// The arrows are re-stacked only when it is the local player's turn.
		if (mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
			setArrowsAtTop();
		}
		mpUpdateMeldedPoints();
		hideWaitingServerScreen();
		GameSoundsManager.INSTANCE.playCard();
		return meldExecuted;
	}

	/**
	 * (MP Callback)<br>
	 * One player took the Opened Discard Pile<br>
	 * Takes: all Cards from the Discard Pile<br>
	 * Gives: the Cards to the Player's Hand
	 * 
	 * @param jsonCmd
	 *            - command payload in JSON
	 */
	public void cmdPickUpOpenDiscardPile(final String jsonCmd) {
		// Commands that arrive before the game has started are ignored.
		if (mpHasGameStarted) {
			// The pickup time is taken on the calling thread, before the update runs. cmdTurn uses
			// it to work out the time left.
			mpTimeOutCurrentTime = System.currentTimeMillis();
			runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					discardPile.onUnselected();
					final PickupOpenDiscardPileData pickupOpenDiscardPileData = (PickupOpenDiscardPileData) jSonConverter.fromJson(jsonCmd,
							PickupOpenDiscardPileData.class);
					// Only a single-card pickup records the bought card; a larger pickup clears
					// it.
					if (pickupOpenDiscardPileData.getCards().size() == 1) {
						cardBought = discardPile.meld.cards.getTop();
					} else {
						cardBought = null;
					}
					discardPile.showFrame(true);
					final IPlayerHand player = mpPlayers.get(pickupOpenDiscardPileData.getPlayerId());
					// For an unknown player id the pile is left as it is.
					if (player != null) {
						player.add(discardPile.meld.removeAll());
						player.update();
						discardPile.update();
						cardsAnimation.animate(discardPile, false, false, null);
						cardsAnimation.animate(player, true, null);
						hideWaitingServerScreen();
						GameSoundsManager.INSTANCE.playCard();
					}
				}
			});
		}
	}

	/**
	 * (MP Callback)<br>
	 * One Player took the Closed Discard Pile<br>
	 * Takes: the top Card of the Discard Pile, which is melded right away<br>
	 * Gives: after the meld, the rest of the Discard Pile to the Player's Hand
	 * 
	 * @param jsonCmd
	 *            - command payload in JSON
	 */
	public void cmdPickUpClosedDiscardPile(final String jsonCmd) {
		if (mpHasGameStarted) {
			mpTimeOutCurrentTime = System.currentTimeMillis();
			runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					discardPile.onUnselected();
					final PickupClosedDiscardPileData pickupClosedDiscardPileData = (PickupClosedDiscardPileData) jSonConverter.fromJson(jsonCmd,
							PickupClosedDiscardPileData.class);
					discardPile.showFrame(true);
					final IPlayerHand player = mpPlayers.get(pickupClosedDiscardPileData.getPlayerId());
					discardPileTop = discardPile.meld.cards.last();
					Sprite s = CardSpriteManager.get(discardPileTop);
					if (s != null) {
						// Make sure the card is back to normal colour
						s.setColor(1, 1, 1);
					}
					discardPile.meld.remove(discardPileTop);
					// The top card must be in the hand before doMeld runs, because doMeld looks up
					// every melded card in the player's hand. Otherwise the picked card would not
					// be found and could not join the meld.
					player.add(discardPileTop);
					discardPileTop = null;
					MeldData meldData = new MeldData();
					meldData.setCardsFromClient(pickupClosedDiscardPileData.getCardsFromClient());
					meldData.setMeldIdFromClient(pickupClosedDiscardPileData.getMeldIdFromClient());
					meldData.setPlayerId(pickupClosedDiscardPileData.getPlayerId());
					meldData.setTeamId(pickupClosedDiscardPileData.getTeamId());
					meldData.setValidatedMeld(pickupClosedDiscardPileData.getValidatedMeld());
					meldData.setValidMeldId(pickupClosedDiscardPileData.getValidMeldId());
					hideWaitingServerScreen();
					// The rest of the pile goes to the hand only if the meld succeeded. It is
					// delayed by one card-move duration so the meld animation plays first. If the
					// meld fails, the remaining cards stay in the discard pile.
					if (doMeld(meldData)) {
						TimerHandler sendCloseDiscardPileToPlayerTimer = new TimerHandler(AnimationSpeed.cardMove, new ITimerCallback() {
							@Override
							public void onTimePassed(final TimerHandler pTimerHandler) {
								// The handler unregisters itself so the pile is handed over only
								// once.
								mScene.unregisterUpdateHandler(pTimerHandler);
								player.add(discardPile.meld.removeAll());
								player.update();
								discardPile.update();
								cardsAnimation.animate(discardPile, false, false, null);
								cardsAnimation.animate(player, true, null);
								GameSoundsManager.INSTANCE.playCard();
							}
						});
						mScene.registerUpdateHandler(sendCloseDiscardPileToPlayerTimer);
					}
				}
			});
		}
	}

	/**
	 * (MP Callback)<br>
	 * One Player got the Pot Cards<br>
	 * Takes: the Pot Cards from the Table<br>
	 * Gives: the Pot Cards to the Player's Hand
	 * 
	 * @param jsonCmd
	 *            - command payload in JSON
	 */
	public void cmdPotTaken(final String jsonCmd) {
		final PotTakenData potTakenData = (PotTakenData) jSonConverter.fromJson(jsonCmd, PotTakenData.class);
		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				final IPlayerHand player = mpPlayers.get(potTakenData.getPlayerId());
				if (player != null) {
					if (potTakenData.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
						// The top pot is always used first; the bottom pot is taken only once the
						// top one is empty. Index 1 of POT_X/Y/R belongs to the top pot and index
						// 0 to the bottom one.
						if (potTop.numCards > 0) {
							potTop.reset();
							List<com.lormeren.buraco.model.card.Card> potCards = potTakenData.getCards();
							// The face-down pot cards are rebuilt from the server's list, taking
							// each card out of mpDeck. The back sprite is then swapped for the new
							// top card so the player sees the real faces.
							for (int i = potCards.size() - 1; i >= 0; i--) {
								potTop.addBottom(mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck, potCards.get(i), true)));
							}
							CardSpriteManager.replaceBackCard(potTopBackCard, potTop.getTop());
							potTop.startLoop();
							while (potTop.next()) {
								// Cards start at the pot's position and rotation so the animation
								// into the hand moves them from the pot.
								CardSpriteManager.get(potTop.card).setPosition(POT_X[1], POT_Y[1]);
								CardSpriteManager.get(potTop.card).setRotation(POT_R[1]);
							}
							player.add(potTop);
							potTop.reset();
							potTopBackCard = null;
						} else {
							potBottom.reset();
							List<com.lormeren.buraco.model.card.Card> potCards = potTakenData.getCards();
							for (int i = potCards.size() - 1; i >= 0; i--) {
								potBottom.addBottom(mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck, potCards.get(i), true)));
							}
							CardSpriteManager.replaceBackCard(potBottomBackCard, potBottom.getTop());
							potBottom.startLoop();
							while (potBottom.next()) {
								CardSpriteManager.get(potBottom.card).setPosition(POT_X[0], POT_Y[0]);
								CardSpriteManager.get(potBottom.card).setRotation(POT_R[0]);
							}
							player.add(potBottom);
							potBottom.reset();
							potBottomBackCard = null;
						}
					} else {
						if (potTop.numCards > 0) {
							potTop.startLoop();
							while (potTop.next()) {
								CardSpriteManager.get(potTop.card).setPosition(POT_X[1], POT_Y[1]);
								CardSpriteManager.get(potTop.card).setRotation(POT_R[1]);
							}
							player.add(potTop);
							potTop.reset();
							potTopBackCard = null;
						} else {
							potBottom.startLoop();
							while (potBottom.next()) {
								CardSpriteManager.get(potBottom.card).setPosition(POT_X[0], POT_Y[0]);
								CardSpriteManager.get(potBottom.card).setRotation(POT_R[0]);
							}
							player.add(potBottom);
							potBottom.reset();
							potBottomBackCard = null;
						}
					}
					player.showIcon(true);
					player.update();
					cardsAnimation.animate(player, true, null);
					GameSoundsManager.INSTANCE.playPot();
				}
			}
		});
	}

	/**
	 * (MP Callback)<br>
	 * The Player will now have a turn<br>
	 * Based on the state definition, may indicate that the current player will be
	 * discarding or drawing cards from the deck<br>
	 * 
	 * @param jsonCmd
	 *            - command payload in JSON
	 */
	public void cmdTurn(final String jsonCmd) {
		if (mpHasGameStarted) {
			runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					final TurnData turnData = (TurnData) jSonConverter.fromJson(jsonCmd, TurnData.class);
					if (turnData == null) {
						return;
					}

					// This is read before mpTurn is updated, so it is the player whose turn just
					// ended. Their countdown is cancelled before the new one starts.
					final IPlayerHand lastPlayer = mpPlayers.get(mpTurn.getPlayerId());
					if (lastPlayer != null) {
						lastPlayer.cancelTimeOut();
					}
					mpTurn.setTurnState(TurnState.getByValue(turnData.getTurnState()));
					mpTurn.setPlayerId(turnData.getPlayerId());
					turnGuardTimeEnd = System.currentTimeMillis();
					try {
						// A DRAW turn starts the full time-out. Any other state resumes a turn
						// after a pickup, so only the time left is given. For example, a time-out
						// of 30 with a pickup 7 s ago gives 30 - 5 - 7 = 18 seconds (the
						// milliseconds are divided down to whole seconds).
						if (mpTurn.getTurnState() == TurnState.DRAW) {
							lastPlayer.highlightBackground(false);
							lastPlayer.deselectAll();
							mpPlayers.get(mpTurn.getPlayerId()).deselectAll();
							mpPlayers.get(mpTurn.getPlayerId()).resetTimeOut(turnData.getTimeOut().intValue(), 1);
							GamePlayerProfile profile = playersProfiles.get(playerPosFromId.get(mpTurn.getPlayerId()));
							showAvatarToast(profile.getUsername(), profile.getAvatar());
						} else {
							// Remaining time, minus the seconds already spent since the pickup
							mpPlayers.get(mpTurn.getPlayerId()).resetTimeOut(turnData.getTimeOut().intValue() - 5
									- ((System.currentTimeMillis() - mpTimeOutCurrentTime) / 1000));
						}
					} catch (Exception e) {
						// A failure inside this block is only printed. The time-out limit, hand
						// expansion and arrows below still run for the new turn.
						e.printStackTrace();
					}
					startPlayerTimeoutLimit(turnData.getTimeOut().intValue());
					if (mpTurn.isPlayerTurn(PlayerProfile.INSTANCE.getId())) {
						humanPlayerHand.setExpandEnabled(true);
						if (mpTurn.getTurnState() == TurnState.DRAW) {
							CardSpriteManager.setTop(sptArrowStock);
							CardSpriteManager.setTop(sptArrowDiscardPile);
							showStockAndDiscardArrows();
							GameSoundsManager.INSTANCE.vibrate();
							GameSoundsManager.INSTANCE.playTurnStart();
						} else {
							CardSpriteManager.setTop(sptArrowDiscardPile);
							showOnlyDiscardArrow();
						}
					} else {
						humanPlayerHand.setExpandEnabled(false);
						hideStockAndDiscardArrows();
					}
					deckNumCards.setVisible(true);
				}
			});
		}
	}

	/**
	 * (MP Callback)<br>
	 * Start game command; nothing is done here.
	 * 
	 * @param jsonCmd
	 *            - command payload in JSON
	 */
	public void cmdStartGame(String jsonCmd) {
	}

	/**
	 * The remaining Pot goes into the stock
	 */
	public void cmdPotToStock(final String jsonCmd) {
		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// Only one pot moves per command, the top one while it still has cards. Its cards
				// join the stock at once, and the back sprite is animated to the stock position.
				if (potTop.numCards > 0) {
					deck.join(potTop);
					potTop.reset();
					canChangeOrientation = false;
					cardsAnimation.move(potTopBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
						@Override
						public void onAnimationEnd() {
							canChangeOrientation = false;
							CardSpriteManager.setBottomLowLevel(potTopBackCard);
							// The count is padded to two digits: 7 shows as "07", 12 as "12".
							if (deck.numCards < 10) {
								deckNumCards.setText("0" + deck.numCards);
							} else {
								deckNumCards.setText("" + deck.numCards);
							}
							// This is cleared only after the animation, because the callback still
							// uses the sprite.
							potTopBackCard = null;
						}
					});
				} else if (potBottom.numCards > 0) {
					deck.join(potBottom);
					potBottom.reset();
					canChangeOrientation = false;
					cardsAnimation.move(potBottomBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
						@Override
						public void onAnimationEnd() {
							canChangeOrientation = false;
							CardSpriteManager.setBottomLowLevel(potBottomBackCard);
							if (deck.numCards < 10) {
								deckNumCards.setText("0" + deck.numCards);
							} else {
								deckNumCards.setText("" + deck.numCards);
							}
							potBottomBackCard = null;
						}
					});
				}
			}
		});
	}

	public void cmdPlayersMessage(final String jsonCmd) {
		final PlayersMessageData playerMessageData = (PlayersMessageData) jSonConverter.fromJson(jsonCmd, PlayersMessageData.class);
		// The local player's own messages are not appended again.
		if (!playerMessageData.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
			// The chat view is a UI element, so it is changed on the UI thread. Table changes go
			// to the update thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						mpChatView.appendMsg(gameState.getOnePlayer(playerMessageData.getPlayerId()).getProfile().getUsername(), playerMessageData
								.getMessage());
						chatButton.getTextureRegion().setTexturePosition(280, 0);
						GameSoundsManager.INSTANCE.playChat();
					} catch (Exception e) {
						// An unknown player or a failed append drops the message after printing
						// the error.
						e.printStackTrace();
					}
				}
			});
		}
	}

}
