/*
 * Holds string names for connection-level commands, such as server, lobby and match connection,
 * ping, error and configuration parameters.
 */
package com.galrelio.multiplayer.commands;

public class ConnectionCommandConstants {
    public static final String CONNECT_SERVER = "connectServer";
    public static final String CONNECT_LOBBY = "connectLobby";
    public static final String CONNECT_MATCH = "connectMatch";
    public static final String START_MATCH = "startMatch";
    /**
     * The values "profile" and "player" are shorter than the field names; go by the value.
     */
    public static final String PLAYER_PROFILE = "profile";
    public static final String PLAYER_INFO = "player";
    public static final String PING = "ping";
    public static final String ERROR = "error";
    public static final String AUTO_QUIT_PLAYER = "autoQuitPlayer";
    public static final String CONFIG_PARAMETERS = "configParameters";
}
