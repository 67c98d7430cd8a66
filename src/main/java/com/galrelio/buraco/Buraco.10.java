package com.galrelio.buraco;

import com.galrelio.buraco.ai.AIActionList;
import com.galrelio.buraco.ai.AIManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.server.IServerCommandCallBack;

import java.util.ArrayList;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Buraco extends BaseGameActivity implements IServerCommandCallBack {

    public static float[] POT_X = { 0, 0 };
    public static float[] POT_Y = { 0, 0 };
    public static float[] POT_R = { 0, 0 };

    private TimerHandler arrowTimerHandler;
    public CardsAnimation cardsAnimation;
    public Deck deck;
    private ChangeableText deckNumCards;
    public Deck deckOriginal;
    private Text discardLegend;
    public MeldSprite discardPile;
    private boolean hasAIFinished;
    public boolean isLastTurn;
    public Deck jokers;
    private Scene mScene;
    private ChangeableText playerMeldPointsText;
    public MeldsOnTable playerMelds;
    public ArrayList<Integer> pointsPlayerPerRound;
    public ArrayList<Integer> pointsRivalPerRound;
    public Deck potBottom;
    public Deck potTop;
    private ChangeableText rivalMeldPointsText;
    public MeldsOnTable rivalMelds;
    private AIActionList savedActions;
    public Deck savedDiscard;
    private Sprite sptArrowDiscardPile;
    private Sprite sptArrowStock;
    public int turn;
    public int turnInc;
    private Card potTopBackCard;
    private Card potBottomBackCard;
    private int screenOrientation;
    private int landscapeOrientation1;
    private int landscapeOrientation2;
    private boolean canChangeOrientation;
    public int prefOrientationType;
    private boolean isArrowTimeHandlerRegistered;
    private boolean isIngameBannerAllowedToBeShown;
    public int roundNum;
    private boolean mustBuy;
    public int firstPlayer;
    private IPlayerHand[] players;
    public boolean playerWentOut;
    public boolean rivalWentOut;
    private int playerGotPot;
    private int rivalGotPot;
    private int minPointsToMeldPlayer;
    private int minPointsToMeldRival;
    private boolean hasGameStarted;
    private boolean doSaveStats;
    private SavedGame savedGameState;
    public int pointsPlayerRound;
    public int pointsRivalRound;
    public int pointsPlayerGame;
    public int pointsRivalGame;
    public boolean prefShowMeldArea;
    private boolean prefShowMeldPoints;
    private int prefNumPlayers;
    public int prefDirection;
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

    private void loadGame() {
        turn = savedGameState.turn;
        roundNum = savedGameState.roundNum;
        mustBuy = savedGameState.mustBuy;
        firstPlayer = savedGameState.firstPlayer;
        playerGotPot = savedGameState.playerGotPot;
        rivalGotPot = savedGameState.rivalGotPot;
        playerWentOut = savedGameState.playerWentOut;
        rivalWentOut = savedGameState.rivalWentOut;
        doSaveStats = savedGameState.doSaveStats;
        prefNumPlayers = savedGameState.prefNumPlayers;
        prefDirection = savedGameState.prefDirection;
        prefTotalPoints = savedGameState.prefTotalPoints;
        prefAllowJoker = savedGameState.prefAllowJoker;
        prefAllowGroup = savedGameState.prefAllowGroup;
        prefOpenDiscard = savedGameState.prefOpenDiscard;
        prefDiscardFirstAuto = savedGameState.prefDiscardFirstAuto;
        pref2AWorth500 = savedGameState.pref2AWorth500;
        prefAAWorth1000 = savedGameState.prefAAWorth1000;
        prefAllowAA = savedGameState.prefAllowAA;
        prefAceUsage = savedGameState.prefAceUsage;
        prefAllowHalfCleanRuns = savedGameState.prefAllowHalfCleanRuns;
        prefGoOutCond = savedGameState.prefGoOutCond;
        prefMinPointsToMeldLowScore = savedGameState.prefMinPointsToMeldLowScore;
        prefMinPointsToMeldHighScore = savedGameState.prefMinPointsToMeldHighScore;

        // Put the jokers back into the deck or take them out, as the rules ask
        if (prefAllowJoker) {
            // When jokers are allowed, any jokers set aside earlier go back into the original deck
            // and the side deck is emptied.
            if (jokers.numCards != 0) {
                jokers.startLoop();
                while (jokers.next()) {
                    deckOriginal.addBottom(jokers.card);
                }
                jokers.reset();
            }
        } else {
            deckOriginal.startLoop();
            while (deckOriginal.next()) {
                // A rank of -1 marks a joker, which is moved out of the deck when jokers are off.
                if (deckOriginal.card.rank == -1) {
                    jokers.addBottom(deckOriginal.remove(deckOriginal.card));
                }
            }
        }
        // This copy runs after the jokers are moved, so the working deck follows the joker rule
        // before any pile is loaded from it.
        deck.copyFrom(deckOriginal);

        // RULES is static and shared by every meld area. It is 1, plus 2 when groups are allowed,
        // plus prefAceUsage. With groups and prefAceUsage 0 it is 3. updateRules then makes both
        // meld areas read the new value.
        MeldsOnTable.RULES = 1;
        if (prefAllowGroup) {
            MeldsOnTable.RULES += 2;
        }
        MeldsOnTable.RULES += prefAceUsage;
        MeldsOnTable.CHECK_HALF_CLEAN = prefAllowHalfCleanRuns;
        playerMelds.updateRules();
        rivalMelds.updateRules();
        if (prefOpenDiscard) {
            discardPile.setType(1);
        } else {
            discardPile.setType(3);
        }
        Points.doAKWorth500 = pref2AWorth500;
        Points.doAAWorth1000 = prefAAWorth1000;
        Points.isAAAlowed = prefAllowAA;
        Points.isHalfCleanAllowed = prefAllowHalfCleanRuns;
        AIManager.areGroupsAllowed = prefAllowGroup;
        AIManager.isDiscardOpen = prefOpenDiscard;
        AIManager.setType(savedGameState.aiType);
        AIManager.numPlayers = prefNumPlayers;
        updateOrientationConstants();

        pointsPlayerGame = 0;
        pointsRivalGame = 0;
        // The game totals are rebuilt from the per-round scores. The rival array is read with the
        // player array's length, so it must be at least as long.
        for (int i = 0; i < savedGameState.pointsPlayerPerRound.length; i++) {
            pointsPlayerPerRound.add(Integer.valueOf(savedGameState.pointsPlayerPerRound[i]));
            pointsRivalPerRound.add(Integer.valueOf(savedGameState.pointsRivalPerRound[i]));
            pointsPlayerGame += savedGameState.pointsPlayerPerRound[i];
            pointsRivalGame += savedGameState.pointsRivalPerRound[i];
        }

        if (savedGameState.discardPile != null && savedGameState.discardPile.length() > 0) {
            discardPile.load(savedGameState.discardPile, deck);
        }
        potTop.load(savedGameState.potTop, deck);
        potBottom.load(savedGameState.potBottom, deck);
        // The first card of each pot is kept so it can be placed at the pot position below. It is
        // null when that pot is empty.
        potTopBackCard = potTop.first();
        potBottomBackCard = potBottom.first();
        int i;
        for (i = 0; i < 4; i++) {
            players[i].load(savedGameState.playersCards[i], deck);
        }
        playerMelds.load(savedGameState.playerMelds, deck);
        rivalMelds.load(savedGameState.rivalMelds, deck);
        deck.load(savedGameState.stock, deck);

        isLastTurn = false;
        // With two players the step is 2, so from seat 0 play alternates between seats 0 and 2
        // only.
        if (prefNumPlayers == 2) {
            turnInc = 2;
        } else {
            turnInc = 1;
        }
        turnInc *= prefDirection;
        pointsPlayerRound = 0;
        pointsRivalRound = 0;
        savedActions.reset();
        checkEnableUndoButton();
        // This snapshot of the discard pile is taken after loading, at the same time the undo
        // actions are reset.
        savedDiscard = discardPile.meld.cards.clone();

        playerMelds.showFrame(prefShowMeldArea);
        rivalMelds.showFrame(prefShowMeldArea);
        discardPile.showFrame(prefShowMeldArea);
        discardLegend.setVisible(prefShowMeldArea);
        playerMeldPointsText.setVisible(prefShowMeldPoints);
        rivalMeldPointsText.setVisible(prefShowMeldPoints);

        // Minimum points to meld depend on whether the team is below half the target score
        minPointsToMeldPlayer = 0;
        minPointsToMeldRival = 0;
        // The threshold is half the target score. With a target of 3000, a team at 1200 gets the
        // low-score minimum and a team at 1600 gets the high-score minimum. A target or preference
        // of 0 or less leaves the minimum at 0.
        if (prefTotalPoints > 0) {
            if (pointsPlayerGame < prefTotalPoints * 0.5) {
                if (prefMinPointsToMeldLowScore > 0) {
                    minPointsToMeldPlayer = prefMinPointsToMeldLowScore;
                }
            } else if (prefMinPointsToMeldHighScore > 0) {
                minPointsToMeldPlayer = prefMinPointsToMeldHighScore;
            }
            if (pointsRivalGame < prefTotalPoints * 0.5) {
                if (prefMinPointsToMeldLowScore > 0) {
                    minPointsToMeldRival = prefMinPointsToMeldLowScore;
                }
            } else if (prefMinPointsToMeldHighScore > 0) {
                minPointsToMeldRival = prefMinPointsToMeldHighScore;
            }
        }
        updateMeldedPoints();

        // A negative value means that side has not taken a pot yet. Otherwise it is the seat whose
        // icon is shown.
        if (playerGotPot >= 0) {
            players[playerGotPot].showIcon(true);
        }
        if (rivalGotPot >= 0) {
            players[rivalGotPot].showIcon(true);
        }
        // Orientation changes stay blocked until the loaded turn starts, so the layout cannot
        // change while the cards are still moving.
        canChangeOrientation = false;
        updateScreenEntities();
        players[turn].highlightBackground(false);
        players[turn].resetTimeOut(30.0F);
        for (int j = 0; j < 4; j++) {
            players[j].showBackground(true);
        }
        // The count is padded to two digits, so 7 shows as "07".
        if (deck.numCards < 10) {
            deckNumCards.setText("0" + deck.numCards);
        } else {
            deckNumCards.setText("" + deck.numCards);
        }
        if (potBottomBackCard != null) {
            cardsAnimation.move(potBottomBackCard, POT_X[0], POT_Y[0], POT_R[0], null);
        }
        if (potTopBackCard != null) {
            cardsAnimation.move(potTopBackCard, POT_X[1], POT_Y[1], POT_R[1], null);
        }
        for (i = 3; i >= 0; i--) {
            players[i].update();
            cardsAnimation.animate(players[i], true, null);
        }

        // Resume the turn once the cards have been dealt to their places
        TimerHandler delay = new TimerHandler(AnimationSpeed.CARD_MOVE[2], new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                Buraco.this.mScene.unregisterUpdateHandler(pTimerHandler);
                Buraco.this.startTurnLoaded();
            }
        });
        mScene.registerUpdateHandler(delay);
    }

    private void startTurnLoaded() {
        deckNumCards.setVisible(true);
        canChangeOrientation = true;
        hasGameStarted = true;
        // A round saved after it finished goes straight to scoring instead of resuming a turn.
        if (savedGameState.hasRoundFinished) {
            endRound();
        } else if (turn == 0) {
            // When mustBuy is set, the human must still draw, so both stock and discard pile
            // accept touches. Otherwise only discarding or melding is left.
            if (mustBuy) {
                enableTouchStock(true);
                enableTouchDiscardPile(true);
                CardSpriteManager.setTop(sptArrowStock);
                showStockAndDiscardArrows();
                CardSpriteManager.setTop(sptArrowDiscardPile);
                sptArrowDiscardPile.setVisible(true);
            } else {
                enableTouchDiscardPile(true);
                enableTouchMelds(true);
                showOnlyDiscardArrow();
                CardSpriteManager.setTop(sptArrowDiscardPile);
                sptArrowDiscardPile.setVisible(true);
            }
        } else {
            hasAIFinished = false;
            // With four players, seat 2 partners seat 0, so it plays on playerMelds with the
            // player's minimum and treats seat 0 as its partner. Seats 1 and 3 play for the rival
            // side, with their partner two steps ahead.
            if (prefNumPlayers == 4) {
                if (turn == 2) {
                    int next = turn;
                    next = nextTurn(next);
                    AIManager.start(players[turn].getCards(), playerMelds.melds, rivalMelds.melds,
                            minPointsToMeldPlayer, canUseAllCards(true, false), playerGotPot >= 0, rivalGotPot >= 0,
                            players[0].getNumCards(), players[next].getNumCards(),
                            potBottom.numCards > 0 && potTop.numCards > 0);
                } else {
                    int next = turn;
                    next = nextTurn(next);
                    int partner = next;
                    partner = nextTurn(partner);
                    AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, minPointsToMeldRival,
                            canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0,
                            players[partner].getNumCards(), players[next].getNumCards(),
                            potBottom.numCards > 0 && potTop.numCards > 0);
                }
            } else {
                // With two players there is no partner, so a partner card count of 0 is passed and
                // seat 0 is the only opponent.
                AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, minPointsToMeldRival,
                        canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0, 0, players[0].getNumCards(),
                        potBottom.numCards > 0 && potTop.numCards > 0);
            }
        }
    }

    private void showStockAndDiscardArrows() {
        // The flag keeps the blink timer from being registered twice when both arrow helpers are
        // called.
        if (!isArrowTimeHandlerRegistered) {
            mScene.registerUpdateHandler(arrowTimerHandler);
            isArrowTimeHandlerRegistered = true;
        }
        sptArrowStock.setVisible(true);
        sptArrowDiscardPile.setVisible(true);
    }

    private void showOnlyDiscardArrow() {
        if (!isArrowTimeHandlerRegistered) {
            mScene.registerUpdateHandler(arrowTimerHandler);
            isArrowTimeHandlerRegistered = true;
        }
        sptArrowDiscardPile.setVisible(true);
        sptArrowStock.setVisible(false);
    }

    private void hideStockAndDiscardArrows() {
        if (isArrowTimeHandlerRegistered) {
            mScene.unregisterUpdateHandler(arrowTimerHandler);
            isArrowTimeHandlerRegistered = false;
        }
        sptArrowStock.setVisible(false);
        sptArrowDiscardPile.setVisible(false);
    }

    // Seat that plays after the given one, following the play direction
    private int nextTurn(int tempTurn) {
        // turnInc is 1 or 2 times prefDirection, and turn stays in 0..3, so one added 4 is enough
        // to wrap a negative seat. For example, seat 0 with turnInc -1 gives -1, then 3, and seat
        // 3 with turnInc 2 gives 5 % 4 = 1.
        int outTurn = tempTurn + turnInc;
        if (outTurn < 0) {
            outTurn += 4;
        } else {
            outTurn %= 4;
        }
        return outTurn;
    }

    private void nextTurn() {
        turn = nextTurn(turn);
    }

    // Type 1 follows the current screen orientation, type 3 is always landscape
    private void updateOrientationConstants() {
        // Any other type means portrait, and the in-game banner is allowed only in portrait.
        if (prefOrientationType == 1) {
            if (screenOrientation == landscapeOrientation1) {
                isIngameBannerAllowedToBeShown = false;
                setLandscapeConstants();
            } else if (screenOrientation == landscapeOrientation2) {
                isIngameBannerAllowedToBeShown = false;
                setInvertedLandscapeConstants();
            } else {
                isIngameBannerAllowedToBeShown = true;
                setPortraitConstants();
            }
        } else if (prefOrientationType == 3) {
            isIngameBannerAllowedToBeShown = false;
            setLandscapeConstants();
        } else {
            isIngameBannerAllowedToBeShown = true;
            setPortraitConstants();
        }
    }
}
