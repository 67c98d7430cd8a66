package com.galrelio.buraco;

import android.content.Intent;
import android.util.SparseArray;

import com.crashlytics.android.Crashlytics;
import com.lormeren.buraco.model.BuracoPlayer;
import com.lormeren.buraco.model.BuracoType;
import com.lormeren.buraco.model.GameState;
import com.lormeren.buraco.model.GameStateJson;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.buraco.options.menu.OptionsMenuView;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.Lobby;
import com.galrelio.multiplayer.commands.model.ConnectLobbyData;
import com.galrelio.multiplayer.commands.model.ConnectPlayerData;
import com.galrelio.multiplayer.commands.model.ConnectServerData;
import com.galrelio.multiplayer.commands.model.DisconnectPlayerData;
import com.galrelio.multiplayer.commands.model.MatchProfilesData;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.commands.model.ProfileData;
import com.galrelio.multiplayer.commands.model.QuitPlayerData;
import com.galrelio.multiplayer.commands.model.VoteRematchData;
import com.galrelio.multiplayer.login.GameSelection;
import com.galrelio.multiplayer.playerprofile.GameInfoDetails;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.onlineservice.KeepAliveInternetConnection;
import java.util.Map;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Buraco extends BaseGameActivity implements IServerCommandCallBack {
    public static GameStateJson jSonConverter = new GameStateJson();

    private static int CAMERA_WIDTH = 800;
    private static int CAMERA_HEIGHT = 480;

    private SparseArray<GamePlayerProfile> playersProfiles;
    private SparseArray<GamePlayerProfile> originalPlayersProfiles;
    private MatchProfilesData matchProfiles;
    private Rectangle blackScreen;
    private OptionsMenuView optionsMenu;
    private EndRoundView endRoundView;
    private Font mFont;
    private int screenOrientation;
    private int landscapeOrientation1;
    private int landscapeOrientation2;
    private Rectangle waitingServerScreen;
    private Text waitingServerText;
    private boolean isWaitingServerVisible;
    private TimerHandler waitingServerTimer;
    private TimerHandler mpPlayerTimeoutLimitTimer;
    private TimerHandler mpWaitingServerTimeoutTimer;
    private TimerHandler mpCommandTimer;
    private Map<String, Integer> playerPosFromId;
    private int prefNumPlayers;
    private int pointsPlayerRound;
    private int pointsRivalRound;

    private boolean mpHasPlayerCardsReceived;
    private boolean mpHasMatchProfileReceived;
    private boolean mpAllPlayersAvailable;
    private boolean mustShowDisconnectionAlert;
    private boolean mpHasGameStateReceived;
    private boolean mpHasGameFinished;
    private boolean ignoreLobbyCommand;
    private boolean isMpQuitPlayerCommandSent;

    private GameState gameState;

    public void cmdDisconnectPlayer(String json) {
        // Once the game has finished, departures no longer turn seats into bots.
        if (!mpHasGameFinished) {
            DisconnectPlayerData data = jSonConverter.fromJson(json, DisconnectPlayerData.class);
            BuracoPlayer quitPlayer = gameState.getOnePlayer(data.getPlayerId());

            showToast(quitPlayer.getProfile().getUsername() + " saiu e foi substitu\u00eddo por um rob\u00f4");

            // The avatar is copied after turnIntoBot so the seat shows the bot avatar, while the
            // name shown becomes the generic bot string.
            quitPlayer.turnIntoBot(data.getBotName(), getRandomBotAvatar());
            GamePlayerProfile quitPlayerProfile = playersProfiles.get(playerPosFromId.get(data.getPlayerId()));
            quitPlayerProfile.setAvatar(quitPlayer.getProfile().getAvatar());
            quitPlayerProfile.setUsername(getString(R.string.bot));

            configurePreferenceMenu();
        }
    }

    public void cmdQuitPlayer(String json) {
        if (!mpHasGameFinished) {
            QuitPlayerData data = jSonConverter.fromJson(json, QuitPlayerData.class);
            BuracoPlayer quitPlayer = gameState.getOnePlayer(data.getPlayerId());

            showToast(quitPlayer.getProfile().getUsername() + " saiu e foi substitu\u00eddo por um rob\u00f4");

            quitPlayer.turnIntoBot(data.getBotName(), getRandomBotAvatar());
            GamePlayerProfile quitPlayerProfile = playersProfiles.get(playerPosFromId.get(data.getPlayerId()));
            quitPlayerProfile.setAvatar(quitPlayer.getProfile().getAvatar());
            quitPlayerProfile.setUsername(getString(R.string.bot));

            configurePreferenceMenu();
        }
    }

    public void cmdConnectPlayer(String json) {
        ConnectPlayerData data = jSonConverter.fromJson(json, ConnectPlayerData.class);
        BuracoPlayer connectedPlayer = gameState.getOnePlayer(data.getPlayerId());
        // A connect for a player who is not a bot is ignored, so duplicate reconnect messages
        // change nothing.
        if (connectedPlayer.isBot()) {
            connectedPlayer.turnBackFromBot();
            GamePlayerProfile connectedPlayerProfile = playersProfiles.get(playerPosFromId.get(data.getPlayerId()));
            connectedPlayerProfile.setAvatar(connectedPlayer.getProfile().getAvatar());
            connectedPlayerProfile.setUsername(connectedPlayer.getProfile().getUsername());

            configurePreferenceMenu();
            showToast(connectedPlayer.getProfile().getUsername() + " se reconectou");
        }
    }

    public void cmdPlayerInfo(String json) {
        PlayerData playerData = jSonConverter.fromJson(json, PlayerData.class);
        PlayerProfile.INSTANCE.loadFromPlayerData(getApplicationContext(), playerData);
        BuracoType buracoType = BuracoType.BURACO;
        switch (BuracoGameManager.buracoType) {
        case 2:
            buracoType = BuracoType.BURACO_FECHADO;
            break;
        case 3:
            buracoType = BuracoType.BURACO_FECHADO_STBL;
            break;
        }
    }

    public void cmdPlayerProfile(String json) {
        ProfileData playerProfileData = jSonConverter.fromJson(json, ProfileData.class);
        PlayerProfile.INSTANCE.loadFromProfile(getApplicationContext(), playerProfileData);
    }

    public void cmdMatchProfiles(String json) {
        matchProfiles = jSonConverter.fromJson(json, MatchProfilesData.class);

        mpHasMatchProfileReceived = true;
        mpCheckAndStartTheGame();
    }

    private void mpCheckAndStartTheGame() {
        waitingServerTimer.reset();
        // The three messages may arrive in any order. Each arrival rearms the 1.3 s waiting timer,
        // and the game starts only once all three flags are set.
        if (mpHasGameStateReceived && mpHasMatchProfileReceived && mpHasPlayerCardsReceived) {
            for (ProfileData profile : matchProfiles.getProfileDatas()) {
                String playerId = profile.getId();

                gameState.getOnePlayer(playerId).setProfile(profile);

                GamePlayerProfile playerProfile = new GamePlayerProfile();
                playerProfile.setAvatar(profile.getAvatar());
                playerProfile.setId(playerId);
                playerProfile.setUsername(profile.getUsername());

                // setValueAt takes an index, not a key, so this relies on the seat position also
                // being the entry's index in both arrays, as when they hold keys 0 to n-1.
                int pos = playerPosFromId.get(playerId);
                // The same GamePlayerProfile instance goes into both arrays, so later changes made
                // through playersProfiles, such as turning a player into a bot, also show in
                // originalPlayersProfiles.
                playersProfiles.setValueAt(pos, playerProfile);
                originalPlayersProfiles.setValueAt(pos, playerProfile);
            }

            // For example, with a card move of 0.5 s the command timer becomes 0.65 s.
            mpCommandTimer.setTimerSeconds(AnimationSpeed.cardMove * 1.3f);

            configurePreferenceMenu();
            mpPrepareStart();
        }
    }

    private void cmdConnectLobby(String json) {
        if (!ignoreLobbyCommand) {
            ConnectLobbyData data = jSonConverter.fromJson(json, ConnectLobbyData.class);

            ServerManager.INSTANCE.setCurrentRoomName(data.getLobbyName());
            // Callbacks are cleared before finishing, so this activity stops receiving server
            // commands once it leaves.
            ServerManager.INSTANCE.clearCallBacks();
            cancelPlayerTimeoutLimit();
            Buraco.this.finish();

            Intent lobbyIntent = new Intent(getApplicationContext(), Lobby.class);
            lobbyIntent.putExtra("show_banner", false);
            lobbyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(lobbyIntent);
        }
    }

    private void cmdConnectServer(String json) {
        ConnectServerData data = jSonConverter.fromJson(json, ConnectServerData.class);
        BuracoType buracoType = BuracoType.BURACO;
        // Any type other than 2 or 3 maps to plain BURACO, and the new host is stored under that
        // type's game info.
        switch (BuracoGameManager.buracoType) {
        case 2:
            buracoType = BuracoType.BURACO_FECHADO;
            break;
        case 3:
            buracoType = BuracoType.BURACO_FECHADO_STBL;
            break;
        }

        showLoadingSpin();

        GameInfoDetails info = (GameInfoDetails) PlayerProfile.INSTANCE.getGamesInfo().get(BuracoType.getString(buracoType));
        info.setServerHost(data.getHostName());

        mustShowDisconnectionAlert = false;
        ServerManager.INSTANCE.disconnect();
        cancelPlayerTimeoutLimit();

        finish();

        startActivity(new Intent(getApplicationContext(), GameSelection.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void cmdVoteRematch(String json) {
        final VoteRematchData voteData = jSonConverter.fromJson(json, VoteRematchData.class);

        // Votes are ANDed, so one "no" keeps this false for the rest of the match and the
        // play-again button stays hidden even if later votes are "yes".
        mpAllPlayersAvailable = mpAllPlayersAvailable && voteData.getVote();

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    endRoundView.updateVote(playerPosFromId.get(voteData.getPlayerId()), voteData.getVote());
                    if (!mpAllPlayersAvailable) {
                        endRoundView.hidePlayAgainButton();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        GameSoundsManager.INSTANCE.playMenu();
    }

    private void mpExitGameAndGoBackToLobby() {
        if (!isMpQuitPlayerCommandSent) {
            QuitPlayerData cmd = new QuitPlayerData();
            cmd.setPlayerId(PlayerProfile.INSTANCE.getId());

            if (ServerManager.INSTANCE.sendCommand("quitPlayer", jSonConverter.toJson(cmd))) {
                // Set only when the send succeeds, so after a failed send a later click can try
                // again.
                isMpQuitPlayerCommandSent = true;

                // Shows an error if the server does not answer the quit command in time
                TimerHandler quitGameTimeout = new TimerHandler(15, new ITimerCallback() {
                    @Override
                    public void onTimePassed(TimerHandler pTimerHandler) {
                        // One-shot: the handler removes itself so dialog 9 is shown only once.
                        mEngine.unregisterUpdateHandler(pTimerHandler);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showDialog(9);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Crashlytics.logException(ex);
                                }
                            }
                        });
                    }
                });

                mEngine.registerUpdateHandler(quitGameTimeout);
                showLoadingSpin();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showDialog(9);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                        }
                    }
                });
            }
        }
    }

    public void onClickEndGamePlayAgain() {
        // Only mode 1 restarts locally with the same intent. Every other mode sends a rematch
        // vote. The back button, by contrast, tests for mode 2.
        if (BuracoGameManager.gameMode == 1) {
            AnalyticsManager.INSTANCE.sendEvent("SPEndGame", "ClickPlayAgain", "PlayAgain", -1L);
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        } else {
            AnalyticsManager.INSTANCE.sendEvent("MPEndGame", "ClickBackToMenu", "BackToMenu", -1L);
            VoteRematchData cmd = new VoteRematchData();
            cmd.setPlayerId(PlayerProfile.INSTANCE.getId());
            cmd.setVote(true);

            ServerManager.INSTANCE.sendCommand("voteRematch", jSonConverter.toJson(cmd));

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    endRoundView.disablePlayAgainButton();
                }
            });
        }
    }

    public void onClickEndGameBack() {
        if (BuracoGameManager.gameMode == 2) {
            AnalyticsManager.INSTANCE.sendEvent("MPEndGame", "ClickBackToMenu", "BackToMenu", -1L);
            mpExitGameAndGoBackToLobby();
        } else {
            AnalyticsManager.INSTANCE.sendEvent("SPEndGame", "ClickBackToMenu", "BackToMenu", -1L);
            startActivity(new Intent(this, MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    public void onClickEndGameShare() {
        if (BuracoGameManager.gameMode == 2) {
            AnalyticsManager.INSTANCE.sendEvent("MPEndGame", "ClickShare", "BackToMenu", -1L);
        } else {
            AnalyticsManager.INSTANCE.sendEvent("SPEndGame", "ClickShare", "BackToMenu", -1L);
        }

        // A tie counts as "lose".
        String winOrLose = (pointsPlayerRound > pointsRivalRound) ? "win" : "lose";

        AnalyticsManager.INSTANCE.sendEvent("MPShareWinLose", winOrLose, "shareWinLose", -1L);
        showDialog(11);
    }

    private void setupBlackScreen() {
        blackScreen = new Rectangle(0f, 0f, CAMERA_WIDTH, CAMERA_HEIGHT);
        blackScreen.setColor(0f, 0f, 0f, 0.5f);
        blackScreen.setVisible(false);
        CardSpriteManager.addEntity(blackScreen);
    }

    private void showBlackScreen() {
        // Raised on every show so entities added since setup cannot cover it.
        CardSpriteManager.setTop(blackScreen);
        blackScreen.setVisible(true);
    }

    private void hideBlackScreen() {
        blackScreen.setVisible(false);
    }

    private void bringBlackScreenToTop() {
        // Can run before setupBlackScreen, hence the null check. A hidden screen is left where it
        // is.
        if (blackScreen != null && blackScreen.isVisible()) {
            CardSpriteManager.setTop(blackScreen);
        }
    }

    private void setupPlayerTimeoutLimit() {
        mpPlayerTimeoutLimitTimer = new TimerHandler(15f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                showWaitingServerScreen();
            }
        });
        // Registered dormant. startPlayerTimeoutLimit arms it, and if it runs out the waiting
        // overlay is scheduled.
        mpPlayerTimeoutLimitTimer.setTimerCallbackTriggered(true);
        mEngine.registerUpdateHandler(mpPlayerTimeoutLimitTimer);
    }

    private void startPlayerTimeoutLimit(float timeoutInSeconds) {
        // May run before setupPlayerTimeoutLimit has created the timer, in which case nothing
        // happens.
        if (mpPlayerTimeoutLimitTimer != null) {
            mpPlayerTimeoutLimitTimer.setTimerSeconds(timeoutInSeconds);
            mpPlayerTimeoutLimitTimer.reset();
        }
    }

    private void cancelPlayerTimeoutLimit() {
        if (mpPlayerTimeoutLimitTimer != null) {
            // reset() clears the elapsed time and marking it triggered disarms it, so the next
            // start counts from zero.
            mpPlayerTimeoutLimitTimer.reset();
            mpPlayerTimeoutLimitTimer.setTimerCallbackTriggered(true);
        }
    }

    private void setupWaitingServerScreen() {
        isWaitingServerVisible = false;
        waitingServerScreen = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

        waitingServerText = new Text(0, 0, mFont, "Aguarde...");
        waitingServerText.setColor(1, 1, 1);
        // Rotating around the text's centre keeps it centred when updateWaitingServerScreen turns
        // it by 90 degrees.
        waitingServerText.setRotationCenter(waitingServerText.getWidth() * 0.5f, waitingServerText.getHeight() * 0.5f);
        waitingServerScreen.attachChild(waitingServerText);
        // Centres the text. For example, a width of 100 gives x = (800 - 100) / 2 = 350.
        waitingServerText.setPosition((CAMERA_WIDTH - waitingServerText.getWidth()) * 0.5f,
                (CAMERA_HEIGHT - waitingServerText.getHeight()) * 0.5f);
        waitingServerScreen.setColor(0, 0, 0, 0.5f);
        waitingServerScreen.setVisible(false);
        CardSpriteManager.addEntity(waitingServerScreen);

        waitingServerTimer = new TimerHandler(1.3f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                KeepAliveInternetConnection.INSTANCE.update();

                doShowWaitingServerScreen();
                if (ServerManager.INSTANCE.isConnected()) {
                    startWaitingServerTimeout();
                    waitingServerTimer.reset();
                } else {
                    showDialogOnUi(9);
                }
            }
        });
        // The timer is registered but dormant until reset() arms it. When it fires it shows the
        // overlay. While connected it starts the 15 s timeout and rearms itself, so the overlay
        // refreshes every 1.3 s. When disconnected it shows dialog 9 and stays dormant.
        waitingServerTimer.setTimerCallbackTriggered(true);
        mEngine.registerUpdateHandler(waitingServerTimer);
    }

    private void showWaitingServerScreen() {
        // Only arm the timer when it is dormant, so repeated calls during the 1.3 s countdown do
        // not push the overlay back.
        if (waitingServerTimer.isTimerCallbackTriggered()) {
            waitingServerTimer.reset();
        }
    }

    private void startWaitingServerTimeout() {
        // The null check keeps one 15 s timeout running even though the waiting timer calls this
        // every 1.3 s. hideWaitingServerScreen nulls it so the next wait starts a fresh 15 s.
        if (mpWaitingServerTimeoutTimer == null) {
            mpWaitingServerTimeoutTimer = new TimerHandler(15f, false, new ITimerCallback() {
                @Override
                public void onTimePassed(TimerHandler pTimerHandler) {
                    mEngine.unregisterUpdateHandler(mpWaitingServerTimeoutTimer);
                    ServerManager.INSTANCE.disconnect();
                }
            });
            mEngine.registerUpdateHandler(mpWaitingServerTimeoutTimer);
        }
    }

    private void doShowWaitingServerScreen() {
        // Touch is disabled only on the first show. Later calls just refresh the rotation and
        // stacking.
        if (!isWaitingServerVisible) {
            isWaitingServerVisible = true;
            waitingServerScreen.setVisible(true);
            enableTouchMelds(false);
            enableTouchDiscardPile(false);
            enableTouchStock(false);
        }

        updateWaitingServerScreen();
    }

    private void hideWaitingServerScreen() {
        isWaitingServerVisible = false;

        // Disarms the waiting timer with zero elapsed time, so a fresh 1.3 s delay applies next
        // time.
        waitingServerTimer.reset();
        waitingServerTimer.setTimerCallbackTriggered(true);

        waitingServerScreen.setVisible(false);
        enableTouchMelds(true);
        enableTouchDiscardPile(true);
        enableTouchStock(true);
        if (mpWaitingServerTimeoutTimer != null) {
            mpWaitingServerTimeoutTimer.reset();
            mEngine.unregisterUpdateHandler(mpWaitingServerTimeoutTimer);
            mpWaitingServerTimeoutTimer = null;
        }
    }

    private void updateWaitingServerScreen() {
        if (isWaitingServerVisible) {
            if (screenOrientation == landscapeOrientation1) {
                waitingServerText.setRotation(90);
            } else if (screenOrientation == landscapeOrientation2) {
                waitingServerText.setRotation(-90);
            } else {
                waitingServerText.setRotation(0);
            }

            // Re-raised on every refresh so the overlay stays above entities added while it is
            // showing.
            CardSpriteManager.setTop(waitingServerScreen);
        }
    }

    private void configurePreferenceMenu() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                optionsMenu.setNumPlayers(prefNumPlayers);
                // With 4 players every seat is filled. Otherwise only seats 0 and 2 are set.
                if (prefNumPlayers == 4) {
                    for (int i = 0; i < 4; i++) {
                        optionsMenu.setAvatar(Buraco.this.playersProfiles.get(i).getAvatar(), i);
                        optionsMenu.setPlayerName(Buraco.this.playersProfiles.get(i).getUsername(), i);
                    }
                } else {
                    optionsMenu.setAvatar(Buraco.this.playersProfiles.get(0).getAvatar(), 0);
                    optionsMenu.setAvatar(Buraco.this.playersProfiles.get(2).getAvatar(), 2);
                    optionsMenu.setPlayerName(Buraco.this.playersProfiles.get(0).getUsername(), 0);
                    optionsMenu.setPlayerName(Buraco.this.playersProfiles.get(2).getUsername(), 2);
                }

                // A buracoType outside 1 to 3 leaves the previous description in place.
                if (BuracoGameManager.buracoType == 1) {
                    optionsMenu.setBuracoTypeDesc(getString(R.string.game_type_aberto));
                } else if (BuracoGameManager.buracoType == 2) {
                    optionsMenu.setBuracoTypeDesc(getString(R.string.game_type_fechado));
                } else if (BuracoGameManager.buracoType == 3) {
                    optionsMenu.setBuracoTypeDesc(getString(R.string.game_type_stbl));
                }
            }
        });
    }
}
