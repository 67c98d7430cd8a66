/*
 * Holds the data for picking up a closed discard pile as a serializable bean: the pile's cards,
 * cards and a meld id under FromClient names, a validated Meld with its id, and the acting player
 * and team. Every field starts null and changes only through its setter; no member checks or
 * derives one field from another.
 */
package com.galrelio.multiplayer.commands.model;

import com.lormeren.buraco.model.card.Card;
import com.lormeren.buraco.model.meld.Meld;

import java.io.Serializable;
import java.util.List;

public class PickupClosedDiscardPileData implements Serializable {

	private static final long serialVersionUID = -1857764476397043516L;
	
	private List<Card> cardsFromClient;
	
	/**
	 * Stored by reference, like cardsFromClient, so the getter returns the caller's own list.
	 */
	private List<Card> discardPileCards;
	
	private Integer meldIdFromClient;
	
	private String playerId;
	
	private Integer teamId;
	
	private Integer validMeldId;

	private Meld validatedMeld;

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}
	
	public List<Card> getDiscardPileCards() {
		return discardPileCards;
	}

	public void setDiscardPileCards(List<Card> discardPileCards) {
		this.discardPileCards = discardPileCards;
	}

	public List<Card> getCardsFromClient() {
		return cardsFromClient;
	}

	public void setCardsFromClient(List<Card> cardsFromClient) {
		this.cardsFromClient = cardsFromClient;
	}

	public Integer getMeldIdFromClient() {
		return meldIdFromClient;
	}

	public void setMeldIdFromClient(Integer meldIdFromClient) {
		this.meldIdFromClient = meldIdFromClient;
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

	public Integer getTeamId() {
		return teamId;
	}

	public void setTeamId(Integer teamId) {
		this.teamId = teamId;
	}

	/**
	 * Lists all seven fields in an order that differs from their declaration order, with lists and
	 * the Meld printed through their own toString.
	 */
	@Override
	public String toString() {
		return "PickupClosedDiscardPileData [playerId=" + playerId + ", discardPileCards=" + discardPileCards
				+ ", cardsFromClient=" + cardsFromClient + ", meldIdFromClient=" + meldIdFromClient + ", validMeldId="
				+ validMeldId + ", validatedMeld=" + validatedMeld + ", teamId=" + teamId + "]";
	}
	
}
