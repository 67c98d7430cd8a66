/*
 * Pairs a GameState with a player id in one serializable value; Java serialization of it also
 * needs the held GameState to be serializable.
 */
package com.galrelio.multiplayer.commands.model;

import com.lormeren.buraco.model.GameState;

import java.io.Serializable;

public class GameStateData implements Serializable {

	private static final long serialVersionUID = -6962757599888094473L;

	private GameState gameState;
	
	private String playerId;

	public GameState getGameState() {
		return gameState;
	}

	public void setGameState(GameState gameState) {
		this.gameState = gameState;
	}

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}
	
	
}
