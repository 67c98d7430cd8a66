/*
 * Names the player who took the open discard pile and lists the cards picked up, as model Cards of
 * com.lormeren.buraco. A separate single card field has only a setter.
 */
package com.galrelio.multiplayer.commands.model;

import com.lormeren.buraco.model.card.Card;
import java.io.Serializable;
import java.util.List;

/**
 * The discard pile taken by a player.
 */
public class PickupOpenDiscardPileData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String playerId;
    private Card card;
    private List<Card> cards;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public List<Card> getCards() {
        return cards;
    }
}
