package com.lormeren.smartads;

/**
 * One ad placement, named by its identifier (for example "SINGLE_PLAYER_FULL_MATCHEND"). It is
 * sent under "ad" in the events about that placement.
 */
public class SmartAd {
    private final String identifier;

    public SmartAd(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
