/*
 * Read-only message that gives the lobby to join and the host name of the server it is on. Neither
 * field has a setter.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * Tells the client which lobby to join.
 */
public class ConnectLobbyData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String lobbyName;
    private String hostName;

    public String getLobbyName() {
        return lobbyName;
    }

    public String getHostName() {
        return hostName;
    }
}
