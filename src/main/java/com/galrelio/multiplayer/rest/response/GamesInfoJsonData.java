package com.galrelio.multiplayer.rest.response;

import com.galrelio.multiplayer.playerprofile.GameInfoDetails;

/**
 * One game type of the games info reply.
 */
public class GamesInfoJsonData {

    private String key;
    private GameInfoDetails value;

    public String getKey() {
        return key;
    }

    public GameInfoDetails getValue() {
        return value;
    }
}
