/*
 * Holds the same six fields as PlayNowData in a separate serializable type, so the two are not
 * interchangeable in type checks or in serialized streams. Values start null and are only stored
 * and returned.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

public class PlayNowRankedData implements Serializable {

    private static final long serialVersionUID = -254088514621787687L;

    private String buracoType;

    private Integer numPlayers;

    private String roomName;

    private String hostName;

    private Integer tablePos;

    private String playerId;

    public String getBuracoType() {
        return buracoType;
    }

    public void setBuracoType(String buracoType) {
        this.buracoType = buracoType;
    }

    public Integer getNumPlayers() {
        return numPlayers;
    }

    public void setNumPlayers(Integer qtdPlayers) {
        this.numPlayers = qtdPlayers;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public Integer getTablePos() {
        return tablePos;
    }

    public void setTablePos(Integer tablePos) {
        this.tablePos = tablePos;
    }

    /**
     * This getter and its setter are final, so a subclass cannot override how the player id is
     * read or written, although it can override the other accessors.
     */
    public final String getPlayerId() {
        return playerId;
    }

    public final void setPlayerId(final String playerId) {
        this.playerId = playerId;
    }

}
