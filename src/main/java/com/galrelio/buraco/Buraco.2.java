package com.galrelio.buraco;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.lormeren.smartads.SmartAds;
import com.lormeren.smartads.adremote.data.Types;
import com.lormeren.smartconsole.SCBannerType;
import com.lormeren.smartconsole.SCLogger;
import com.lormeren.smartconsole.SmartConsole;
import com.lormeren.smartconsole.SmartConsoleListener;
import com.lormeren.smartconsole.commands.SCCommand;
import com.lormeren.smartconsole.commands.SCCommandBannerAction;
import com.lormeren.smartconsole.commands.SCCommandRequestEndGame;
import com.galrelio.buraco.options.menu.IOptionsMenuClickHandler;
import com.galrelio.buraco.options.menu.OptionsMenuView;
import com.galrelio.buraco.stores.StoresConfigs;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.ChatView;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.util.ImmersiveUtil;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * Buraco game activity: view setup, options menu handling, banner and
 * end-game commands, and the activity lifecycle.
 */
public class Buraco extends BaseGameActivity implements IServerCommandCallBack {
    private static final String TAG = "Buraco Game";

    private TimerHandler AITimer;
    private RepeatingSpriteBackground bkgTexture1;
    private RepeatingSpriteBackground bkgTexture2;
    private RepeatingSpriteBackground bkgTexture3;
    private RepeatingSpriteBackground bkgTexture4;
    private TextureRegion cardBackTexture;
    private TextureRegion cardBackTexture2;
    private EndRoundView endRoundView;
    private boolean isEndRoundPopupShowed;
    private LoadingSpinView loadingSpinView;
    private ChatView mpChatView;
    private TimerHandler mpCommandTimer;
    private Handler mpConnectedCheckHandler;
    private OptionsMenuView optionsMenu;
    private OrientationEventListener orientationListener;
    private int screenOrientation;
    private int landscapeOrientation1;
    private int landscapeOrientation2;
    private boolean canChangeOrientation;
    /**
     * 1 for "auto", 2 for "portrait", 3 for any other orientation preference; set only by the two
     * orientation callbacks.
     */
    private int prefOrientationType;
    private boolean prefOrientationInvert;

    private RelativeLayout relativeLayout;
    private LinearLayout adContainerLayout;
    private Scene mScene;
    private RelativeLayout.LayoutParams layersViewLayoutParams;

    // Set activity content view with all the layers
    @Override
    public void onSetContentView() {
        // smartAds stays null when the store config disables ads, so every later use has to be
        // null-checked.
        if (StoresConfigs.instance().isToUseSmartAds()) {
          smartAds = new SmartAds(this);
        }

        this.relativeLayout = new RelativeLayout(this);
        FrameLayout.LayoutParams relativeLayoutLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.mpChatView = new ChatView(this);
        this.mpChatView.refreshDrawableState();
        this.mpChatView.setCallbackAds(new ChatView.CallbackAds() {
            @Override
            public void onShow() {
                // The chat toggles the system bars directly: shown while the chat is open, hidden
                // again on close.
                isPopupMenuOpened = true;
                ImmersiveUtil.showSystemUI(Buraco.this.getWindow());
            }

            @Override
            public void onHide() {
                isPopupMenuOpened = false;
                ImmersiveUtil.hideSystemUI(Buraco.this.getWindow());
            }
        });

        this.loadingSpinView = new LoadingSpinView(this);
        this.loadingSpinView.refreshDrawableState();

        this.endRoundView = new EndRoundView(this);
        this.endRoundView.setiEndRoundView(new EndRoundView.IEndRoundView() {
            @Override
            public void onCloseViewListener() {
                // The flag feeds updateBannerState, so it is set before the banner is recomputed
                // on both open and close.
                isEndRoundPopupShowed = false;
                updateBannerState();
            }

            @Override
            public void onOpenViewListener() {
                isEndRoundPopupShowed = true;
                updateBannerState();
            }
        });

        this.endRoundView.refreshDrawableState();

        /**
         * Options menu callbacks
         */
        this.optionsMenu = new OptionsMenuView(this, new IOptionsMenuClickHandler() {

            @Override
            public void onChangeTable(int optionId) {
                // Values 1 to 4 pick a textured table; anything else, including an unset
                // preference, gives a plain black background.
                if (PreferenceInterface.getBkg(getApplicationContext()) == 1) {
                    Buraco.this.mScene.setBackground(bkgTexture1);
                } else if (PreferenceInterface.getBkg(getApplicationContext()) == 2) {
                    Buraco.this.mScene.setBackground(bkgTexture2);
                } else if (PreferenceInterface.getBkg(getApplicationContext()) == 3) {
                    Buraco.this.mScene.setBackground(bkgTexture3);
                } else if (PreferenceInterface.getBkg(getApplicationContext()) == 4) {
                    Buraco.this.mScene.setBackground(bkgTexture4);
                } else {
                    // Background color options
                    Buraco.this.mScene.setBackground(new ColorBackground(0, 0, 0));
                }

            }

            @Override
            public void onChangeSpeed(String speed) {
                // Any speed string other than "slow" or "normal" gives duration 0.
                if (PreferenceInterface.getSpeed(getApplicationContext()).equals("slow"))
                    AnimationSpeed.setDuration(2);
                else if (PreferenceInterface.getSpeed(getApplicationContext()).equals("normal"))
                    AnimationSpeed.setDuration(1);
                else
                    AnimationSpeed.setDuration(0);

                // Adjust the move timers to the new speed
                if (BuracoGameManager.gameMode == 1)
                    AITimer.setTimerSeconds(1.35f * AnimationSpeed.cardMove);
                else
                    mpCommandTimer.setTimerSeconds(
                            1.3f * AnimationSpeed.cardMove);
            }

            @Override
            public void onChangeDeck(int deckOption) {
                // Within each deck option the second back always sits 85 pixels right of the first
                // on the same row. Any option other than 1, 2 or 3 falls to the last pair.
                if (deckOption == 1) {
                    Buraco.this.cardBackTexture.setTexturePosition(0, 122);
                    Buraco.this.cardBackTexture2.setTexturePosition(85, 122);
                } else if (deckOption == 2) {
                    Buraco.this.cardBackTexture.setTexturePosition(0, 244);
                    Buraco.this.cardBackTexture2.setTexturePosition(85, 244);
                } else if (deckOption == 3) {
                    Buraco.this.cardBackTexture.setTexturePosition(170, 122);
                    Buraco.this.cardBackTexture2.setTexturePosition(255, 122);
                } else {
                    Buraco.this.cardBackTexture.setTexturePosition(340, 122);
                    Buraco.this.cardBackTexture2.setTexturePosition(425, 122);
                }

            }

            @Override
            public void onChangeOrientation(int optionId) {
                int portraitOrientation;
                prefOrientationInvert = PreferenceInterface.getOrientationInv(getApplicationContext());
                // get the display from the window manager and check the rotation
                Display display = getWindowManager().getDefaultDisplay();
                // Rotation 0 or 180 means the device's natural orientation is portrait. The invert
                // preference swaps the two branches, so an inverted portrait-based device gets the
                // values a landscape-based device gets uninverted, and vice versa.
                if (display.getOrientation() == 0 || display.getOrientation() == 2) // portrait based device
                {
                    if (!prefOrientationInvert) {
                        landscapeOrientation1 = 2;
                        landscapeOrientation2 = 3;
                        portraitOrientation = 1;
                    } else {
                        landscapeOrientation1 = 1;
                        landscapeOrientation2 = 4;
                        portraitOrientation = 2;
                    }
                } else // landscape based device
                {
                    if (!prefOrientationInvert) {
                        landscapeOrientation1 = 1;
                        landscapeOrientation2 = 4;
                        portraitOrientation = 2;
                    } else {
                        landscapeOrientation1 = 2;
                        landscapeOrientation2 = 3;
                        portraitOrientation = 1;
                    }
                }

                // Only "auto" leaves screenOrientation untouched; "portrait" takes the value
                // picked above, and any other string falls through to type 3 with
                // screenOrientation 3.
                if (PreferenceInterface.getOrientation(getApplicationContext()).equals("auto")) {
                    prefOrientationType = 1;
                } else if (PreferenceInterface.getOrientation(getApplicationContext()).equals("portrait")) {
                    prefOrientationType = 2;

                    screenOrientation = portraitOrientation;
                } else {
                    prefOrientationType = 3;

                    screenOrientation = 3;
                }
                // When orientation changes are not allowed, the new values are only stored and
                // take effect later; the banner state is refreshed either way.
                if (canChangeOrientation) {
                    updateOrientationConstants();
                    updateScreenEntities();
                }

                updateBannerState();
            }

            @Override
            public void onChangeOrientationInv(boolean isChecked) {
                int portraitOrientation;
                prefOrientationInvert = PreferenceInterface.getOrientationInv(getApplicationContext());
                // get the display from the window manager and check the rotation
                Display display = getWindowManager().getDefaultDisplay();
                // This computation matches onChangeOrientation step for step, so a change to
                // either callback has to be repeated in the other.
                if (display.getOrientation() == 0 || display.getOrientation() == 2) // portrait based device
                {
                    if (!prefOrientationInvert) {
                        landscapeOrientation1 = 2;
                        landscapeOrientation2 = 3;
                        portraitOrientation = 1;
                    } else {
                        landscapeOrientation1 = 1;
                        landscapeOrientation2 = 4;
                        portraitOrientation = 2;
                    }
                } else // landscape based device
                {
                    if (!prefOrientationInvert) {
                        landscapeOrientation1 = 1;
                        landscapeOrientation2 = 4;
                        portraitOrientation = 2;
                    } else {
                        landscapeOrientation1 = 2;
                        landscapeOrientation2 = 3;
                        portraitOrientation = 1;
                    }
                }

                if (PreferenceInterface.getOrientation(getApplicationContext()).equals("auto")) {
                    prefOrientationType = 1;
                } else if (PreferenceInterface.getOrientation(getApplicationContext()).equals("portrait")) {
                    prefOrientationType = 2;

                    screenOrientation = portraitOrientation;
                } else {
                    prefOrientationType = 3;

                    screenOrientation = 3;
                }

                if (canChangeOrientation) {
                    updateOrientationConstants();
                    updateScreenEntities();
                }

                updateBannerState();
            }

        });
        this.optionsMenu.setCallbackAds(new OptionsMenuView.CallbackAds() {
            @Override
            public void onOptionsShow() {
                // Same order as the end-round callbacks: the flag is set first so
                // updateBannerState sees the new popup state.
                isPopupMenuOpened = true;
                updateBannerState();
            }

            @Override
            public void onOptionsHide() {
                isPopupMenuOpened = false;
                updateBannerState();
            }
        });
        this.optionsMenu.refreshDrawableState();

        this.mRenderSurfaceView = new RenderSurfaceView(this);
        this.mRenderSurfaceView.setRenderer(this.mEngine);


        RelativeLayout.LayoutParams surfaceViewLayoutParams = new RelativeLayout.LayoutParams(
                super.createSurfaceViewLayoutParams());
        // The render surface is centred, while the overlays above it are only centred
        // horizontally.
        surfaceViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.layersViewLayoutParams = new RelativeLayout.LayoutParams(
                super.createSurfaceViewLayoutParams());
        this.layersViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // These params are shared by all four overlay views; forcing MATCH_PARENT on both axes
        // makes each overlay cover the whole layout.
        this.layersViewLayoutParams.height = LayoutParams.MATCH_PARENT;
        this.layersViewLayoutParams.width = LayoutParams.MATCH_PARENT;

        this.relativeLayout.addView(this.mRenderSurfaceView, surfaceViewLayoutParams);
        this.adContainerLayout = new LinearLayout(this);
        this.adContainerLayout.setBackgroundResource(android.R.color.black);
        this.adContainerLayout.setId(R.id.ad_container);
        this.adContainerLayout.setOrientation(LinearLayout.VERTICAL);
        // The ad container is only attached when ads can be shown; its height matches the banner
        // height in pixels so the banner fits exactly.
        if(smartAds != null && !smartAds.isRemoveAdsPurchased() && !GalrelioPlayerManager.INSTANCE.isVip(this)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, smartAds.getBannerSize().getHeightInPixels(this));
            this.adContainerLayout.setLayoutParams(params);
            this.relativeLayout.addView(this.adContainerLayout);
        }else{
            this.adContainerLayout.setBottom(0);
        }

        // Views added later draw on top: render surface at the bottom, then ad container, chat,
        // end-round view, options menu, and the loading spinner above all.
        this.relativeLayout.addView(this.mpChatView, this.layersViewLayoutParams);
        this.relativeLayout.addView(this.endRoundView, this.layersViewLayoutParams);
        updateBannerState();
        this.relativeLayout.addView(this.optionsMenu, this.layersViewLayoutParams);
        this.relativeLayout.addView(this.loadingSpinView, this.layersViewLayoutParams);

        this.setContentView(this.relativeLayout, relativeLayoutLayoutParams);

        // The match-start banner is only launched for mode 1, and only when ads were created.
        if(BuracoGameManager.gameMode == 1 && smartAds != null){
            BannerActivity.startBannerActivity(this,
                    Types.BannerType.BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHSTART);
        }
        // All overlays start hidden; they have to be in the layout already, and each one shows
        // itself on demand.
        this.mpChatView.hide();
        this.endRoundView.hide();
        this.optionsMenu.hide();
        this.loadingSpinView.hide();
    }

    /**
     * Set by both the chat view and the options menu, so it ends up holding whichever popup
     * changed last.
     */
    private boolean isPopupMenuOpened;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        // Force portrait orientation
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Read from string resources on each creation so the meld legends follow the current
        // locale.
        MeldsOnTable.cleanLegend = getString(R.string.clean);
        MeldsOnTable.dirtyLegend = getString(R.string.dirty);
        ImmersiveUtil.hideSystemUI(this.getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is dropped while another window holds focus, so it is reapplied whenever
        // focus returns.
        if (hasFocus)
            ImmersiveUtil.hideSystemUI(this.getWindow());
    }

    private void executeRequestEndGame(final SCCommandRequestEndGame command) {

        // Posted to the UI thread so the end of the game runs there whatever thread delivers the
        // command.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Force end round / match
                if (BuracoGameManager.gameMode == 2)
                    cmdFinishMatchTest();
                else
                    endRound();
            }
        });
    }

    private void executeBannerAction(final SCCommandBannerAction command) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Action types other than these three are ignored.
                switch (command.getActionType()) {
                    case SHOW:
                        showBanner(command.getBannerType());
                        break;
                    case HIDE:
                        hideBanner(command.getBannerType());
                        break;
                    case REFRESH:
                        refreshBanner(command.getBannerType());
                        break;
                }
            }
        });
    }

    private void showBanner(SCBannerType bannerType) {

        switch (bannerType) {
            case STANDARD:
                SCLogger.instance().log(TAG, "Trying to show standard banner! :)");
                updateBannerState();
                break;
            case SP_MATCH_START:
                SCLogger.instance().log(TAG, "Trying to show match start banner! :)");
                BannerActivity.startBannerActivity(this,
                        Types.BannerType.BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHSTART);
                break;
            case MP_MATCH_START:
                SCLogger.instance().log(TAG, "Trying to show match start banner! :)");
                BannerActivity.startBannerActivity(this,
                        Types.BannerType.BANNER_TYPE_MULTI_PLAYER_FULL_MATCHSTART);
                break;
            case SP_MATCH_END:
                SCLogger.instance().log(TAG, "Trying to show match end banner! :)");
                BannerActivity.startBannerActivity(this,
                        Types.BannerType.BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND);
                break;
            case MP_MATCH_END:
                SCLogger.instance().log(TAG, "Trying to show match end banner! :)");
                BannerActivity.startBannerActivity(this,
                        Types.BannerType.BANNER_TYPE_MULTI_PLAYER_FULL_MATCHEND);
                break;
        }
    }

    private void hideBanner(SCBannerType bannerType) {

        switch (bannerType) {
            case STANDARD:
                SCLogger.instance().log(TAG, "Trying to hide standard banner! :)");
                if(smartAds != null) {
                  smartAds.setBannerHidden(true);
                }
                break;
            case SP_MATCH_START:
            case MP_MATCH_START:
                // Fullscreen banners run in their own activity, so only the standard banner can be
                // hidden; these cases only log.
                SCLogger.instance().log(TAG, "Fullscreen banners cannot be hidden! :(");
                break;
            case SP_MATCH_END:
            case MP_MATCH_END:
                SCLogger.instance().log(TAG, "Fullscreen banners cannot be hidden! :(");
                break;
        }
    }

    private void refreshBanner(SCBannerType bannerType) {

        switch (bannerType) {
            case STANDARD:
                SCLogger.instance().log(TAG, "Trying to refresh standard banner! :)");
                if(smartAds != null) {
                  // Disabling then enabling the banner turns it off and back on in one step.
                  smartAds.disableBanner();
                  smartAds.enableBanner();
                }
                break;
            default:
                SCLogger.instance().log(TAG, "Refresh only supported by STANDARD BANNER! :)");
                break;
        }
    }

    private static boolean isMatchStartBannerShowed;

    private SmartAds smartAds;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        orientationListener.disable();
        this.mEngine = null;
        // The flag is static and outlives this instance, so it is cleared here so the next
        // activity starts without a shown match-start banner.
        isMatchStartBannerShowed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on every resume so server commands reach the live activity.
        ServerManager.INSTANCE.setCommandCallBack(this);
        // Refreshed on resume so the button reflects sound changes made while the activity was in
        // the background.
        optionsMenu.updateSoundButton();
        if(this.smartAds != null) {
          this.smartAds.resume(this);
        }
        updateBannerState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ad library is paused and resumed along with the activity.
        if(this.smartAds != null) {
          this.smartAds.pause();
        }
    }

    @Override public void onStart() {
        super.onStart();

        // Registered in onStart and cleared in onStop, so console commands are only handled while
        // the activity is visible.
        SmartConsole.instance().setListener(new SmartConsoleListener() {

            @Override
            public void onSmartConsoleCommandReceived(SmartConsole smartConsole,
                    SCCommand scCommand) {

                switch (scCommand.getCommandType()) {
                    case BANNER_ACTION:
                        executeBannerAction(new SCCommandBannerAction(scCommand));
                        break;
                    case REQUEST_END_GAME:
                        executeRequestEndGame(new SCCommandRequestEndGame(scCommand));
                        break;
                    default:
                        SCLogger.instance()
                                .log(TAG, "Command " + scCommand.getCommandType().toString()
                                        + " not implemented...");
                        break;
                }
            }
        });
    }

    @Override public void onStop() {
        super.onStop();

        SmartConsole.instance().setListener(null);

        if (this.mpConnectedCheckHandler != null) {
            // Passing null removes every pending callback and message, not just one.
            this.mpConnectedCheckHandler.removeCallbacksAndMessages(null);
        }

        // Popups are closed on stop so none is left open when the activity returns.
        closeAllPopups();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to both Facebook and the ad library, since either may have started
        // the activity that returned.
        FacebookManager.instance().onActivityResult(requestCode, resultCode, data);
        if(this.smartAds != null) {
          this.smartAds.onActivityResult(this, requestCode, resultCode, data);
        }
    }

}
