package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * Tells the client which game server to connect to.
 */
public class ConnectServerData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String hostName;

    public String getHostName() {
        return hostName;
    }
}
