/*
 * Carries a request to start or join a game as a serializable bean: game type, player count, room
 * name, host name, table position and player id. Fields start null and are only stored and
 * returned, with no range checks on the count or position.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

public class PlayNowData implements Serializable {

	private static final long serialVersionUID = -1421796232850438985L;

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

	/**
	 * Whatever the parameter is called, the value lands in numPlayers.
	 */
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

	public void setPlayerId(final String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerId() {
        return this.playerId;
    }
	
}
