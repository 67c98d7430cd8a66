/*
 * Read-only notice that a player rejoined the match. It names the player by id and carries a host
 * name and a lobby name.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * A player came back to the match.
 */
public class ConnectPlayerData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String playerId;
    private String hostName;
    private String lobbyName;

    public String getPlayerId() {
        return playerId;
    }

    public String getHostName() {
        return hostName;
    }

    public String getLobbyName() {
        return lobbyName;
    }
}
