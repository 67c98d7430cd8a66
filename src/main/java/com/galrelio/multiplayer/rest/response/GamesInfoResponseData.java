/*
 * A success flag plus a list of entries, each pairing a key with the GameInfoDetails of one game
 * type.
 */
package com.galrelio.multiplayer.rest.response;

import java.util.ArrayList;

/**
 * Reply of the games info request.
 */
public class GamesInfoResponseData {

    private boolean success;
    private ArrayList<GamesInfoJsonData> serverInfo;

    public boolean isSuccess() {
        return success;
    }

    public ArrayList<GamesInfoJsonData> getServerInfo() {
        return serverInfo;
    }
}
