package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * Tells the client which match room to join.
 */
public class ConnectMatchData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String matchRoomName;

    public String getMatchRoomName() {
        return matchRoomName;
    }
}
