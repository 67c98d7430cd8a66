/*
 * Holds a lobby name, a player id and a bot name as three independent strings in a serializable
 * bean; each starts null, and nothing here requires any of them to be set or to match another.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

public class QuitPlayerData implements Serializable {

    private static final long serialVersionUID = -4355444662911689930L;

    private String lobbyName;

    private String playerId;
    
    private String botName;

    public String getLobbyName() {
        return lobbyName;
    }

    public void setLobbyName(String lobbyName) {
        this.lobbyName = lobbyName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }
    
    public String getBotName() {
        return botName;
    }

    public void setBotName(String botName) {
        this.botName = botName;
    }
    
}
