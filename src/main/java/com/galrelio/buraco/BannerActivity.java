package com.galrelio.buraco;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.AdManagerEvents;
import com.lormeren.smartads.SmartAds;
import com.lormeren.smartads.adremote.data.Types;
import com.galrelio.buraco.stores.StoresConfigs;
import com.galrelio.util.ImmersiveUtil;

import java.util.HashMap;

/**
 * A black, full-screen holder for an interstitial. It finishes itself when the ad is dismissed,
 * declines to show, is inactive, or when ads are disabled or removed by purchase.
 */
public class BannerActivity extends Activity implements AdManagerEvents.AdManagerEventsListener {

    /**
     * This is static, so it outlives a single activity instance. Every exit path sets it back to
     * null so that the next launch builds a fresh SmartAds and shows again.
     */
    private static SmartAds smartAds;
    public static Types.BannerType bannerType;

    /**
     * The type travels through a static field rather than the intent. It must be set before the
     * activity starts and is read once in processToShowBanner.
     */
    public static void startBannerActivity(Activity activity, Types.BannerType type) {

        bannerType = type;

        Intent showBanner = new Intent(activity, BannerActivity.class);
        activity.startActivity(showBanner);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View loadingView = new View(this);
        loadingView.setBackgroundColor(Color.BLACK);
        setContentView(loadingView);

        // Each registration here is undone in onDestroy. The event IDs must match those in
        // onPostedEvent.
        AdManagerEvents.registerListener(this, "konDismissScreen");
        AdManagerEvents.registerListener(this, "konReadyToPresent");

        ImmersiveUtil.hideSystemUI(getWindow());
    }

    @Override
    protected void onDestroy() {
        AdManagerEvents.unregisterListener(this, "konReadyToPresent");
        AdManagerEvents.unregisterListener(this, "konDismissScreen");
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is reapplied every time the window regains focus.
        if (hasFocus) {
            ImmersiveUtil.hideSystemUI(getWindow());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // When the store config disables SmartAds, the activity closes at once without showing
        // anything.
        if (StoresConfigs.instance().isToUseSmartAds()) {
            // Only the first onStart after a reset shows an ad. Later onStart calls, such as
            // returning from the background, only resume or pause the existing instance.
            if (smartAds == null) {
                smartAds = new SmartAds(this);

                if (!smartAds.isRemoveAdsPurchased()) {
                    this.processToShowBanner();
                } else {
                    smartAds = null;
                    this.finish();
                }
            }
        } else {
            smartAds = null;
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (smartAds != null) {
            smartAds.resume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (smartAds != null) {
            smartAds.pause();
        }
    }

    @Override
    public void onPostedEvent(String pEventID, HashMap<String, Object> pEventInfo) {
        switch (pEventID) {
            case "konDismissScreen": {
                this.finishActivity();
                break;
            }
            case "konReadyToPresent": {
                // The event info must carry a Boolean under "willShow". A missing value fails on
                // unboxing.
                boolean willShow = (Boolean) pEventInfo.get("willShow");
                if (!willShow) {
                    this.finishActivity();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Each type is shown only when the ad model has its matching placement and that placement is
     * active. Otherwise the activity finishes, and a null type finishes too.
     */
    private void processToShowBanner() {
        if (bannerType != null) {
            switch (bannerType) {
                case BANNER_TYPE_MULTI_PLAYER_FULL_MATCHEND:
                    if (smartAds != null) {
                        if (AdManager.instance().getAdModel() != null
                                && AdManager.instance().getAdModel().getMatchEndMultiplayer() != null
                                && AdManager.instance().getAdModel().getMatchEndMultiplayer().isActive()) {
                            smartAds.showEndMatchMultiPlayer();
                        } else {
                            this.finishActivity();
                        }
                    }
                    break;
                case BANNER_TYPE_MULTI_PLAYER_FULL_MATCHSTART:
                    if (smartAds != null) {
                        if (AdManager.instance().getAdModel() != null
                                && AdManager.instance().getAdModel().getMatchStartMultiplayer() != null
                                && AdManager.instance().getAdModel().getMatchStartMultiplayer().isActive()) {
                            smartAds.showStartMatchMultiPlayer();
                        } else {
                            this.finishActivity();
                        }
                    }
                    break;
                case BANNER_TYPE_SINGLE_PLAYER_FULL_INGAME:
                    if (smartAds != null) {
                        if (AdManager.instance().getAdModel() != null
                                && AdManager.instance().getAdModel().getInGameInterstitial() != null
                                && AdManager.instance().getAdModel().getInGameInterstitial().isActive()) {
                            smartAds.registerEventAndTryToShow();
                        } else {
                            this.finishActivity();
                        }
                    }
                    break;
                case BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND:
                    if (smartAds != null) {
                        if (AdManager.instance().getAdModel() != null
                                && AdManager.instance().getAdModel().getMatchEndSinglePlayer() != null
                                && AdManager.instance().getAdModel().getMatchEndSinglePlayer().isActive()) {
                            smartAds.showEndMatchSinglePlayer();
                        } else {
                            this.finishActivity();
                        }
                    }
                    break;
                case BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHSTART:
                    if (smartAds != null) {
                        if (AdManager.instance().getAdModel() != null
                                && AdManager.instance().getAdModel().getMatchStartSinglePlayer() != null
                                && AdManager.instance().getAdModel().getMatchStartSinglePlayer().isActive()) {
                            smartAds.showStartMatchSinglePlayer();
                        } else {
                            this.finishActivity();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            this.finishActivity();
        }
    }

    /**
     * The isFinishing check stops finish from running twice when, for example, both a dismiss
     * event and a not-shown event arrive.
     */
    private void finishActivity() {
        smartAds = null;
        if (!this.isFinishing()) {
            this.finish();
        }
    }
}
