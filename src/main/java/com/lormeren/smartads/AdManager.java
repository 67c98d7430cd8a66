package com.lormeren.smartads;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The ad library's shared state: the activity ads work for, whether the standard banner is
 * enabled, whether the player is VIP (no ads), and the placements model.
 */
public class AdManager {

    /**
     * A full-screen ad placement; every placement of the model is active.
     */
    public static class Placement {
        public boolean isActive() {
            return true;
        }
    }

    /**
     * The full-screen placements the game asks for.
     */
    public static class AdModel {
        private final Placement matchStartSinglePlayer = new Placement();
        private final Placement matchEndSinglePlayer = new Placement();
        private final Placement matchStartMultiplayer = new Placement();
        private final Placement matchEndMultiplayer = new Placement();
        private final Placement inGameInterstitial = new Placement();

        public Placement getMatchStartSinglePlayer() {
            return matchStartSinglePlayer;
        }

        public Placement getMatchEndSinglePlayer() {
            return matchEndSinglePlayer;
        }

        public Placement getMatchStartMultiplayer() {
            return matchStartMultiplayer;
        }

        public Placement getMatchEndMultiplayer() {
            return matchEndMultiplayer;
        }

        public Placement getInGameInterstitial() {
            return inGameInterstitial;
        }
    }

    private static AdManager instance;

    private final AdModel adModel = new AdModel();
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private boolean bannerEnabled;
    private boolean playerVip;

    public static synchronized AdManager instance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public AdModel getAdModel() {
        return adModel;
    }

    public Activity getActivity() {
        return activity.get();
    }

    void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    boolean isBannerEnabled() {
        return bannerEnabled;
    }

    void setBannerEnabled(boolean bannerEnabled) {
        this.bannerEnabled = bannerEnabled;
    }

    boolean isPlayerVip() {
        return playerVip;
    }

    void setPlayerVip(boolean playerVip) {
        this.playerVip = playerVip;
    }
}
