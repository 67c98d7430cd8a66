/*
 * Carries the lobby's player count as an Integer, which may be null, so check before unboxing.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * Lobby information.
 */
public class GameInfoData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer numberOfPlayers;

    public Integer getNumberOfPlayers() {
        return numberOfPlayers;
    }
}
