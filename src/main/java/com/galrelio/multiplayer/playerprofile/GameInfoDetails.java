/*
 * Connection details for one game type: server host and port, an auth token, the platform, the
 * game name and the total players. Only the host has a setter, and the int fields read 0 when no
 * value was filled in.
 */
package com.galrelio.multiplayer.playerprofile;

/**
 * Where and how to reach the game server of one game type.
 */
public class GameInfoDetails {

    private String serverHost;
    private int serverPort;
    private String authToken;
    private String platform;
    private String gameName;
    private int totalPlayers;

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getPlatform() {
        return platform;
    }

    public String getGameName() {
        return gameName;
    }

    public int getTotalPlayers() {
        return totalPlayers;
    }
}
