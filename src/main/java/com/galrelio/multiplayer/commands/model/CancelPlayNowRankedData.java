package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * Asks the server to stop looking for a ranked match.
 */
public class CancelPlayNowRankedData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer numPlayers;
    private String playerId;

    public void setNumPlayers(Integer numPlayers) {
        this.numPlayers = numPlayers;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }
}
