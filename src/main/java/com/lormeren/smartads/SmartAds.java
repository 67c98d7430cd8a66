package com.lormeren.smartads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lormeren.billing.BillingManager;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;

import java.util.HashMap;

/**
 * The ads of one screen, with no ad network behind them. The standard banner lives in the
 * screen's view with id "ad_container", shown while the banner is enabled (for the whole app),
 * not hidden by this screen, and the player is neither VIP nor free of ads; otherwise it is gone.
 * A full-screen ad is never shown: each request is answered on the main thread with the event
 * "konReadyToPresent", info "willShow" false and "ad" the SmartAd of the placement.
 */
public class SmartAds {
    private static final int BANNER_HEIGHT_DP = 50;

    /**
     * The size of the standard banner.
     */
    public static class BannerSize {
        public int getHeightInPixels(Context context) {
            return Math.round(BANNER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private boolean bannerHidden;

    public SmartAds(Activity activity) {
        this.activity = activity;
        AdManager.instance().setActivity(activity);
    }

    public void enableBanner() {
        AdManager.instance().setBannerEnabled(true);
        updateBanner();
    }

    public void disableBanner() {
        AdManager.instance().setBannerEnabled(false);
        updateBanner();
    }

    public void setBannerHidden(boolean hidden) {
        bannerHidden = hidden;
        updateBanner();
    }

    public void registerPlayerVip(boolean vip) {
        AdManager.instance().setPlayerVip(vip);
        updateBanner();
    }

    public void resume(Activity activity) {
        this.activity = activity;
        AdManager.instance().setActivity(activity);
        updateBanner();
    }

    public void pause() {
        log("pause");
    }

    public void restorePurchases() {
        log("restorePurchases: no store, nothing to restore");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("onActivityResult: no store, request " + requestCode + " ignored");
    }

    public boolean isRemoveAdsPurchased() {
        return BillingManager.instance().removeAdsPurchased();
    }

    public BannerSize getBannerSize() {
        return new BannerSize();
    }

    public void showStartMatchSinglePlayer() {
        answerFullScreen("SINGLE_PLAYER_FULL_MATCHSTART");
    }

    public void showEndMatchSinglePlayer() {
        answerFullScreen("SINGLE_PLAYER_FULL_MATCHEND");
    }

    public void showStartMatchMultiPlayer() {
        answerFullScreen("MULTI_PLAYER_FULL_MATCHSTART");
    }

    public void showEndMatchMultiPlayer() {
        answerFullScreen("MULTI_PLAYER_FULL_MATCHEND");
    }

    /**
     * The in-game full-screen ad.
     */
    public void registerEventAndTryToShow() {
        answerFullScreen("SINGLE_PLAYER_FULL_INGAME");
    }

    private void answerFullScreen(String identifier) {
        log(identifier + ": no ad to show");
        final HashMap<String, Object> info = new HashMap<>();
        info.put("willShow", false);
        info.put("ad", new SmartAd(identifier));
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdManagerEvents.postEvent("konReadyToPresent", info);
            }
        });
    }

    private void updateBanner() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateBanner();
                }
            });
            return;
        }
        int id = activity.getResources().getIdentifier("ad_container", "id", activity.getPackageName());
        View container = id == 0 ? null : activity.findViewById(id);
        if (container != null) {
            AdManager manager = AdManager.instance();
            boolean shown = manager.isBannerEnabled() && !bannerHidden && !manager.isPlayerVip() && !isRemoveAdsPurchased();
            container.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    private void log(String msg) {
        SmartAdsInformationHelper.instance().log(String.format("(%s) %s", getClass().getName(), msg));
    }
}
