/*
 * Holds a turn update as a serializable bean: a player id, a turn state number and a time-out
 * value, each null until set.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

public class TurnData implements Serializable {

	private static final long serialVersionUID = 8790152711869213141L;
	
	private String playerId;

	private Integer turnState;

	private Integer timeOut;

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public Integer getTurnState() {
		return turnState;
	}

	public void setTurnState(Integer turnState) {
		this.turnState = turnState;
	}

	public Integer getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(Integer timeOut) {
		this.timeOut = timeOut;
	}

	/**
	 * Prints all three fields and shows null for any that is not yet set.
	 */
	@Override
	public String toString() {
		return "TurnData [playerId=" + playerId + ", turnState=" + turnState + ", timeOut=" + timeOut + "]";
	}

	
}
