package com.galrelio.buraco;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import com.lormeren.billing.BillingManager;
import com.lormeren.customevents.CustomEvents;
import com.lormeren.gamesapplication.helper.GamesApplicationInformationHelper;
import com.lormeren.playgames.GooglePlayGames;
import com.lormeren.smartads.SmartAds;
import com.lormeren.smartads.adremote.data.Types;
import com.galrelio.buraco.options.menu.OptionsMenuView;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.buraco.stores.StoresConfigs;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.multiplayer.ChatView;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.player.GalrelioPlayerManager;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.ui.activity.BaseGameActivity;

import sfs2x.client.core.BaseEvent;

public class Buraco extends BaseGameActivity implements IServerCommandCallBack{

    private Dialog dialog;
    private EndRoundView endRoundView;
    private HandReleaseMultipleExpand humanPlayerHand;
    private ChatView mpChatView;
    private boolean mustShowDisconnectionAlert;
    private OptionsMenuView optionsMenu;
    /**
     * Player profiles keyed by seat 0..3. Seat 0 is the human, and seats 1 and 3 are the opponents
     * checked for bots.
     */
    private SparseArray<GamePlayerProfile> originalPlayersProfiles;
    private MeldsOnTable playerMelds;
    private MeldsOnTable rivalMelds;
    private SmartAds smartAds;
    // Mantem o numero da jogada
    private int turn;
    private int screenOrientation;
    private int landscapeOrientation1;
    private int landscapeOrientation2;
    private boolean canChangeOrientation;
    private int prefOrientationType;
    private Random random;
    private boolean isIngameBannerAllowedToBeShown;
    private float adScaleDownPlayerMeldAreaFactor;
    private IPlayerHand [] players;
    private int playerGotPot;
    private Card discardPileTop;
    private boolean hasGameStarted;
    // Game Save
    private SavedGame savedGameState;
    // Dados pro end round
    private int pointsPlayerRound;
    private int pointsRivalRound;
    private int pointsPlayerGoingOut;
    private int pointsPlayerCleanRuns;
    private int pointsPlayerDirtyRuns;
    private int pointsPlayerRunsAK;
    private int pointsPlayerRunsAA;
    private int pointsPlayerCardsMelded;
    private int pointsPlayerCardsHands;
    private int pointsPlayerPot;
    private int pointsRivalGoingOut;
    private int pointsRivalCleanRuns;
    private int pointsRivalDirtyRuns;
    private int pointsRivalRunsAK;
    private int pointsRivalRunsAA;
    private int pointsRivalCardsMelded;
    private int pointsRivalCardsHands;
    private int pointsRivalPot;
    // Guarda o numero de jogadores na partida
    private int prefNumPlayers;
    private boolean prefAllowHalfCleanRuns;
    private boolean mpIsProcessing;



    private void showEndGameScreen()
    {
        this.runOnUiThread(new Runnable()
           {
                public void run(){
                    endRoundView.setNumPlayers(prefNumPlayers);

                    if(prefNumPlayers == 4)
                    {
                        for (int i = 0 ; i < 4 ; i++)
                        {
                            endRoundView.setAvatar(originalPlayersProfiles.get(i).getAvatar(), i);
                        }
                    }
                    else{ // 2 jogadores - rival e player
                        // In a 2-player game only seats 0 (player) and 2 (rival) get avatars.
                        // Seats 1 and 3 are left unset.
                        endRoundView.setAvatar(originalPlayersProfiles.get(0).getAvatar(), 0);
                        endRoundView.setAvatar(originalPlayersProfiles.get(2).getAvatar(), 2);

                    }


                    endRoundView.setAARuns(pointsPlayerRunsAA, pointsRivalRunsAA);
                    endRoundView.setAKRuns(pointsPlayerRunsAK, pointsRivalRunsAK);
                    endRoundView.setCleanRuns(pointsPlayerCleanRuns,pointsRivalCleanRuns);
                    endRoundView.setDirtyRuns(pointsPlayerDirtyRuns, pointsRivalDirtyRuns);
                    endRoundView.setGoingOut(pointsPlayerGoingOut, pointsRivalGoingOut);
                    endRoundView.setHands(pointsPlayerCardsHands, pointsRivalCardsHands);
                    endRoundView.setCardsMelded(pointsPlayerCardsMelded, pointsRivalCardsMelded);
                    endRoundView.setPot(pointsPlayerPot, pointsRivalPot);
                    endRoundView.setRoundTotal(pointsPlayerRound, pointsRivalRound);

                    // Orientation changes are blocked while the end round view is up.
                    canChangeOrientation = false;
                    hideStockAndDiscardArrows();

                    // All four seats are cancelled even in a 2-player game, so players must always
                    // hold four entries.
                    for (int i=0; i<4; i++)
                        players[i].cancelTimeOut();

                    // Multiplayer
                    if(BuracoGameManager.gameMode == 2)
                    {
                        endRoundView.showVotations();
                    }
                    else
                    {
                        endRoundView.hideVotations();
                    }

                    endRoundView.show();
                    // Ads apply only to non-VIP players on a SmartAds build who have not bought ad
                    // removal. Their buttons stay disabled until showEndGameFullBanner's 3 s timer
                    // re-enables them, so the interstitial cannot be skipped by tapping at once.
                    if (!GalrelioPlayerManager.INSTANCE.isVip(Buraco.this) && StoresConfigs.instance().isToUseSmartAds() && !BillingManager.instance().removeAdsPurchased()) {
                        endRoundView.disableAllButtons();
                        showEndGameFullBanner();
                    }
                    else{
                        endRoundView.enableAllButtons();
                    }
                }
            });
          // Play proper sound
            if (pointsPlayerRound > pointsRivalRound){
               GameSoundsManager.INSTANCE.playVictory();
            } else {
                GameSoundsManager.INSTANCE.playDefeat();
            }

            if(StoresConfigs.instance().isPlaystoreBuild()) {
                checkAchievements();
                submitLeaderboard();
            }

        	CustomEvents.instance().registerEndOfGame();
            GamesApplicationInformationHelper.instance().log(String.format("(%s) onEndGame registerEndOfGame", getClass().getName()));
    }

    /**
     * Checks for achievements
     */
    private void checkAchievements()
    {
        // Unlock fast game when rival doesn't have melded cards at end of the game
        if (rivalMelds.melds.size() == 0)
        {
            GooglePlayGames.instance().unlockAchievement(this, R.string.achievement_fast_game);
        }

        // If Player won the match
        if (pointsPlayerRound > pointsRivalRound)
        {
            // Unlock first win
            GooglePlayGames.instance().unlockAchievement(this, R.string.achievement_win_your_first_game);

            // Increments bots won
            if (originalPlayersProfiles.get(1).isBot() || originalPlayersProfiles.get(3).isBot())
            {
                GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_buracos_beginner);
                GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_buracos_amateur);
                GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_buracos_professional);
                GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_buracos_master);
            }
        }
        // Player Lost
        else
        {
            // If Player lost playing against a Bot
            if (originalPlayersProfiles.get(1).isBot() || originalPlayersProfiles.get(3).isBot())
            {
                GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_rematch_time);
            }
        }

        // If Player got the Pot at first round
        if (playerGotPot == 0 && turn == 0)
        {
            GooglePlayGames.instance().unlockAchievement(this, R.string.achievement_mr_buraco);
        }

        boolean hasUnlockedAlmostThere = false;
        boolean hasUnlockedPerfectionist = false;

        // For each meld
        for (MeldSprite m : playerMelds.melds)
        {
            // The 14-card check comes first and the 13-card branch is an else-if, so one meld
            // unlocks only one of the two. Perfect Buraco below therefore needs two separate clean
            // melds, one of at least 14 cards and another of exactly 13.
            if (m.meld.numCards >= 14 && m.meld.isClean)
            {
                // Unlock Perfectionist
                GooglePlayGames.instance().unlockAchievement(this, R.string.achievement_perfectionist);
                hasUnlockedPerfectionist = true;
            }
            else if (m.meld.numCards >= 13 && m.meld.isClean)
            {
                // Unlock Almost There
                GooglePlayGames.instance().unlockAchievement(this, R.string.achievement_almost_there);
                hasUnlockedAlmostThere = true;
            }

            if (m.meld.numCards >= 7)
            {
                if (m.meld.isClean)
                {
                    GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_cleans_beginner);
                    GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_cleans_amateur);
                    GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_cleans_professional);
                }
                else if (!prefAllowHalfCleanRuns || !m.meld.isHalfClean)
                {
                    GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_dirtys_beginner);
                    GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_dirtys_amateur);
                    GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_dirtys_professional);
                }
            }
        }

        if (hasUnlockedPerfectionist && hasUnlockedAlmostThere)
        {
            GooglePlayGames.instance().unlockAchievement(this, R.string.achievement_perfect_buraco);
        }
    }

    /**
     * Submit leaderboard
     */
    private void submitLeaderboard()
    {
        // Throws NumberFormatException if the preference is not numeric. Any count other than 2 is
        // filed on the 4-player board.
        int numPlayers = Integer.parseInt(PreferenceRules.getNumPlayers(this));
        int buracoType = BuracoGameManager.buracoType;
        // -1 marks an unknown buracoType. No score is sent then, and the configuration is logged
        // instead.
        int boardId = -1;

        switch (buracoType) {
            // Open buraco
            case 1:
                boardId = (numPlayers == 2) ? R.string.leaderboard_open_buraco__2p : R.string.leaderboard_open_buraco__4p;
                break;

            // Closed buraco
            case 2:
                boardId = (numPlayers == 2) ? R.string.leaderboard_closed_buraco__2p : R.string.leaderboard_closed_buraco__4p;
                break;

            // STBL closed buraco
            case 3:
                boardId = (numPlayers == 2) ? R.string.leaderboard_stbl_closed_buraco__2p : R.string.leaderboard_stbl_closed_buraco__4p;
                break;
        }

        if(boardId != -1)
            GooglePlayGames.instance().submitScore(this, boardId, pointsPlayerRound);
        else
            GamesApplicationInformationHelper.instance().log("endRound: invalid boardId, configs - numPlayers: " +  numPlayers + ", type: " +  buracoType);

    }

    private GamePlayerProfile createSPBot(int pos){
        GamePlayerProfile p = new GamePlayerProfile();

        // This assigns the savedGameState field as a side effect and rereads the save on every
        // call. A saved game's aiType wins over the current preference, so a resumed game keeps
        // its difficulty.
        savedGameState = (SavedGame)SaveGameManager.getSavedGame(Buraco.this.getApplicationContext());
        // 1 = easy, 2 = normal, 3 = hard
        int ai = 0;
        if (savedGameState != null)
            ai = savedGameState.aiType;
        else{
            if (PreferenceRules.getDifficult(Buraco.this.getApplicationContext()).equals("easy")){
                ai = 1;
            } else if (PreferenceRules.getDifficult(Buraco.this.getApplicationContext()).equals("normal")){
                ai = 2;
            } else{
                ai = 3;
            }
        }
        switch (ai) {
            case 1:
                p.setUsername(getString(R.string.stats_group_easy));
                break;
            case 2:
                p.setUsername(getString(R.string.stats_group_normal));
                break;
            case 3:
                p.setUsername(getString(R.string.stats_group_hard));
                break;

            // An aiType outside 1..3 from a save leaves the bot without a username.
            default:
                break;
        }
        
        // The bot id is the seat index as text, e.g. seat 3 gives "3".
        p.setId(pos + "");
        p.setBot(true);
        p.setAvatar(getRandomBotAvatar());
        return p;
    }

    private String getRandomBotAvatar(){
        String avatar = null;
        // nextInt(4) gives 0..3. The default branch covers 3.
        int randomNumber = random.nextInt(4);
        switch (randomNumber){
            case 0:
                avatar = "http://static.avatars.example/images/avatar/bot1.png";
                break;
            case 1:
                avatar = "http://static.avatars.example/images/avatar/bot2.png";
                break;
            case 2:
                avatar = "http://static.avatars.example/images/avatar/bot3.png";
                break;
            default:
                avatar = "http://static.avatars.example/images/avatar/bot4.png";
                break;
        }
        return avatar;
    }

    private GamePlayerProfile createHumanPlayerProfile(){
        GamePlayerProfile userProfile = new GamePlayerProfile();
        userProfile.setBot(false);
        // Single player
        if(BuracoGameManager.gameMode == 1){
            userProfile.setId("0");
            userProfile.setUsername(getString(R.string.name_player_1));//"Player 1"
            userProfile.setAvatar("http://static.avatars.example/images/avatar/avatar_nophoto.png");
        }
        else{
            userProfile.setId(PlayerProfile.INSTANCE.getId());
            userProfile.setUsername(PlayerProfile.INSTANCE.getUsername());
            userProfile.setAvatar(PlayerProfile.INSTANCE.getAvatar());
        }
        return userProfile;
    }

    /**
     * Builds the analytics view name, e.g. multiplayer with "4" players gives "/GameMP_4P". Any
     * mode other than 2 is tagged SP.
     */
    private String createAnalyticsViewName() {
        StringBuilder builder = new StringBuilder();
        builder.append("/Game");
        if(BuracoGameManager.gameMode == 2)
            builder.append("MP");
        else
            builder.append("SP");
        builder.append("_" + PreferenceRules.getNumPlayers(getApplicationContext()) + "P");

        return builder.toString();
    }

    @Override
    public void onCommandReceived(BaseEvent event) {
        // Reads cmdData before dispatch, so every command must carry an SFSObject under "params".
        String cmdData = ((SFSObject)event.getArguments().get("params")).getUtfString("cmdData");

        // Logica do multiplayer
        if (event.getArguments().get("cmd").equals("connectPlayer")) {
            cmdConnectPlayer(cmdData);
        }
        else if(event.getArguments().get("cmd").equals("disconnectPlayer"))
        {
            cmdDisconnectPlayer(cmdData);
        }
        else if(event.getArguments().get("cmd").equals("playersMessage"))
        {
            cmdPlayersMessage(cmdData);
        }
        else if(event.getArguments().get("cmd").equals("player"))
        {
            cmdPlayerInfo(cmdData);
        }
        else if(event.getArguments().get("cmd").equals("profile"))
        {
            cmdPlayerProfile(cmdData);
        }
        else if (event.getArguments().get("cmd").equals("quitPlayer"))
        {
            cmdQuitPlayer(cmdData);
        }
        else if (event.getArguments().get("cmd").equals("connectLobby"))
        {
            cmdConnectLobby(cmdData);
        }
        else if (event.getArguments().get("cmd").equals("connectServer"))
        {
            cmdConnectServer(cmdData);
        } else if (event.getArguments().get("cmd").equals("invalidMeld")){
            hideWaitingServerScreen();
            if (discardPileTop != null)
            {
                Sprite cs = CardSpriteManager.get(discardPileTop);
                if (cs  != null)
                {
                    cs.setColor(1, 1, 1);
                }
                discardPileTop = null;
            }

            showToast(getString(R.string.invalid_cards_combination));

        } else if (event.getArguments().get("cmd").equals("needCleanCanastaToMeld")) {


            hideWaitingServerScreen();
            if (discardPileTop != null)
            {
                Sprite cs = CardSpriteManager.get(discardPileTop);
                if (cs  != null)
                {
                    cs.setColor(1, 1, 1);
                }
                discardPileTop = null;
            }

            showToast(getString(R.string.need_clean_canasta_to_end));
            
        } else if (event.getArguments().get("cmd").equals("needCanastaToMeld")) {
            hideWaitingServerScreen();
            if (discardPileTop != null)
            {
                Sprite cs = CardSpriteManager.get(discardPileTop);
                if (cs  != null)
                {
                    cs.setColor(1, 1, 1);
                }
                discardPileTop = null;
            }

            showToast(getString(R.string.need_a_canasta_to_end));
            
        } else if (event.getArguments().get("cmd").equals("lastCardLeftIsSingleCardBoughtFromDiscardPile")) {
            // Unlike the other rejections, this one leaves discardPileTop and its tint untouched.
            hideWaitingServerScreen();

            showToast(getString(R.string.cannot_discard_last_card_bought_from_discard_pile));
            
        } else if (event.getArguments().get("cmd").equals("voteRematch")) {

            hideWaitingServerScreen();
            cmdVoteRematch(cmdData);

        } else if (event.getArguments().get("cmd").equals("connectMatch")) {
            // Callbacks are cleared first so this activity gets no more server commands while it
            // restarts.
            ServerManager.INSTANCE.clearCallBacks();

            // Restart the activity for the new match
            runOnUiThread(new Runnable() {
                public void run() {
                    cancelPlayerTimeoutLimit();
                    // The activity restarts itself with the same intent, so the new match starts
                    // with fresh state and the same extras.
                    Intent i = getIntent();
                    finish();
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Processes queued server commands once the game has started and nothing is being processed
     */
    @Override
    public void onCommandReceivedOnQueue(BaseEvent event) {
        // Queued commands are held until the game has started. The mpIsProcessing check keeps a
        // second drain from starting while one is running.
        if (hasGameStarted)
        {
            if (!mpIsProcessing)
                mpProcessServerCommandOnQueue();
        }
    }

    @Override
    public void onConnectionLost(BaseEvent event)
    {
        // Dialog 9 is shown only while mustShowDisconnectionAlert is set, so a lost connection can
        // otherwise pass silently.
        if(mustShowDisconnectionAlert) {
            showDialogOnUi(9);
        }
    }

    private void removeInGameBanner(){
        // The flags and scale factor must change before updateOrientationConstants and
        // updateBannerState, which read them to lay out the screen without the banner. A factor of
        // 1 means the player's meld area is not shrunk.
        isIngameBannerAllowedToBeShown = false;

        humanPlayerHand.setMarginBottonAllowed(false);
        
        adScaleDownPlayerMeldAreaFactor = 1f;
        
        this.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (smartAds != null){
                    smartAds.disableBanner();
                }
        }});

        updateOrientationConstants();
        updateBannerState();
    }
    
    private void updateOrientationOfBanner(){
        
        // This only ever clears the permission and never grants it. Orientation type 1 blocks the
        // banner in either landscape rotation, and type 3 always blocks it.
        if(prefOrientationType == 1)
        {
            if((screenOrientation == landscapeOrientation1 || screenOrientation == landscapeOrientation2))
            {
                isIngameBannerAllowedToBeShown = false;
            }
        }
        else if (prefOrientationType == 3)
        {
            isIngameBannerAllowedToBeShown = false;
        }
    }
    
    private void updateBannerState(){
        this.runOnUiThread(new Runnable(){

            @Override
            public void run() {
            	
                boolean dialogIsShowing = false;
                if (dialog != null && dialog.isShowing()){
                    dialogIsShowing  = true;
                }
                
            
                // The banner is hidden in landscape, under orientation type 3, while any popup or
                // dialog shows, after ad removal, or for VIP players. Otherwise it is shown.
                if(screenOrientation == landscapeOrientation1 || screenOrientation == landscapeOrientation2 || prefOrientationType == 3 || isPopupVisible() || dialogIsShowing  || (smartAds != null && smartAds.isRemoveAdsPurchased()) || GalrelioPlayerManager.INSTANCE.isVip(Buraco.this)){
                    if(smartAds != null){
                        smartAds.setBannerHidden(true);
                    }
                }
                else {
                    if(smartAds != null){
                        smartAds.setBannerHidden(false);
                    }
                }
                
                // The 100 ms delay lets the banner's show or hide take effect before orientation
                // constants and entity positions are recomputed on the UI thread.
                new Timer().schedule(new TimerTask(){
    
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable(){
    
                            @Override
                            public void run() {
                                Buraco.this.updateOrientationConstants();
                                Buraco.this.updateScreenEntities();                         
                            }                           
                        });                      
                    }                   
                }, 100);
            }         
        });  
    }

    private boolean isPopupVisible(){
        // The null checks allow this to be called before the views exist.
        boolean endRoundVisible = (this.endRoundView != null && this.endRoundView.getVisibility() == View.VISIBLE);
        boolean optionsVisible = (this.optionsMenu != null && this.optionsMenu.getVisibility() == View.VISIBLE);
        boolean chatVisible = (this.mpChatView != null && this.mpChatView.getVisibility() == View.VISIBLE);
        
        return endRoundVisible || optionsVisible || chatVisible;
    }
    
    
    private void showTheRightEndMatchInterstitial()
    {
        runOnUiThread(new Runnable() {
            public void run()
            {
                // Single player
                if (BuracoGameManager.gameMode == 1)
                {
                    BannerActivity.startBannerActivity(Buraco.this, Types.BannerType.BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND);
                }
                else
                {
                    BannerActivity.startBannerActivity(Buraco.this, Types.BannerType.BANNER_TYPE_MULTI_PLAYER_FULL_MATCHEND);
                }
            }
        });
    }

    private void showEndGameFullBanner()
    {
        Handler handler = new Handler();
        // The Handler binds to the looper of the calling thread. It is called from the end
        // screen's UI runnable, so the interstitial is posted to the main thread 1 s later, and
        // only if smartAds exists.
        handler.postDelayed(new Runnable() {
            public void run()
            {
                if(smartAds != null)
                {
                    showTheRightEndMatchInterstitial();
                }
            }
            // Delay 1s.
        }, 1000);

        // Interval equals duration, so onTick does nothing useful. Only onFinish matters: buttons
        // come back after 3 s whether or not an interstitial appeared.
        CountDownTimer timer = new CountDownTimer(3000,3000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                endRoundView.enableAllButtons();
            }
        };
        timer.start();
    }

    private void registerEventFullBannerInGameSP() {
        BannerActivity.startBannerActivity(this, Types.BannerType.BANNER_TYPE_SINGLE_PLAYER_FULL_INGAME);
    }

    // -------- Show Dialog

    private DialogInterface.OnDismissListener onDismissListener(final int taskId){
        return new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                // removeDialog drops the cached dialog for this id so it is rebuilt the next time
                // it is shown. The banner state is then re-evaluated because an open dialog forces
                // the banner hidden.
                Buraco.this.removeDialog(taskId);
                Buraco.this.updateBannerState();

            }};
    }
    /**
     * Closes all the popups of the view
     */
    private void closeAllPopups()
	{
    	// Expects optionsMenu and mpChatView to be created already.
    	if(this.optionsMenu.isVisible())
    	{
            this.optionsMenu.hide();
    	}

        if(this.mpChatView.isVisible())
        {
            this.mpChatView.hide();
        }
	}

}
