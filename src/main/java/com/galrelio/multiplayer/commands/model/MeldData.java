/*
 * Carries a meld action as a serializable bean with two sets of fields: cards and a meld id under
 * FromClient names, and a Meld with an id under validated names, plus the acting player and team.
 * The class only stores these values and never checks or links one set to the other.
 */
package com.galrelio.multiplayer.commands.model;

import com.lormeren.buraco.model.card.Card;
import com.lormeren.buraco.model.meld.Meld;

import java.io.Serializable;
import java.util.List;

public class MeldData implements Serializable {

	private static final long serialVersionUID = 6514881438075894738L;

	/**
	 * The list passed to the setter is stored as is, so the caller's later changes to it show
	 * through the getter.
	 */
	private List<Card> cardsFromClient;
	
	private Integer meldIdFromClient;
	
	private String playerId;
	
	private Integer teamId;
	
	private Meld validatedMeld;
	
	private Integer validMeldId;
	
	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public List<Card> getCardsFromClient() {
		return cardsFromClient;
	}

	public void setCardsFromClient(List<Card> cards) {
		this.cardsFromClient = cards;
	}

	public Integer getMeldIdFromClient() {
		return meldIdFromClient;
	}

	public void setMeldIdFromClient(Integer meldId) {
		this.meldIdFromClient = meldId;
	}

	public Integer getTeamId() {
		return teamId;
	}

	public void setTeamId(Integer teamId) {
		this.teamId = teamId;
	}

	public Meld getValidatedMeld() {
		return validatedMeld;
	}

	public void setValidatedMeld(Meld validatedMeld) {
		this.validatedMeld = validatedMeld;
	}

	public Integer getValidMeldId() {
		return validMeldId;
	}

	public void setValidMeldId(Integer validMeldId) {
		this.validMeldId = validMeldId;
	}

	/**
	 * Prints every field, with the card list and the Meld shown through their own toString.
	 */
	@Override
	public String toString() {
		return "MeldData [playerId=" + playerId + ", cardsFromClient=" + cardsFromClient + ", meldIdFromClient="
				+ meldIdFromClient + ", teamId=" + teamId + ", validatedMeld=" + validatedMeld + ", validMeldId="
				+ validMeldId + "]";
	}
	
}
