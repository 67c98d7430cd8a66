package com.galrelio.onlineservice;

/**
 * Reply of the players online request.
 */
public class GalrelioTotalOnlineResponse {

    private boolean success;
    private int totalPlayers;

    public boolean isSuccess() {
        return success;
    }

    public int getTotalPlayers() {
        return totalPlayers;
    }
}
