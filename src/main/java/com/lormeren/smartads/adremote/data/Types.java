package com.lormeren.smartads.adremote.data;

/**
 * Ad types shared by the game and the ad library.
 */
public class Types {

    /**
     * The full-screen banners (interstitials) the game asks for.
     */
    public enum BannerType {
        BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHSTART,
        BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND,
        BANNER_TYPE_SINGLE_PLAYER_FULL_INGAME,
        BANNER_TYPE_MULTI_PLAYER_FULL_MATCHSTART,
        BANNER_TYPE_MULTI_PLAYER_FULL_MATCHEND
    }
}
