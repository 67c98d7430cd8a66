/*
 * Read-only notice that a player left the match. It carries that player's id, the name of the bot
 * that now plays the seat, and a host name and a lobby name.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * A player left the match; a bot takes the seat.
 */
public class DisconnectPlayerData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String playerId;
    private String botName;
    private String hostName;
    private String lobbyName;

    public String getPlayerId() {
        return playerId;
    }

    public String getBotName() {
        return botName;
    }

    public String getHostName() {
        return hostName;
    }

    public String getLobbyName() {
        return lobbyName;
    }
}
