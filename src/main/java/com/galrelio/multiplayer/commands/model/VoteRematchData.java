/*
 * Pairs a player id with a rematch vote; the vote is a Boolean, so it can be true, false, or null
 * when never set.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

public class VoteRematchData implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String playerId;
	
	private Boolean vote;

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public Boolean getVote() {
		return vote;
	}

	public void setVote(Boolean vote) {
		this.vote = vote;
	}

}
