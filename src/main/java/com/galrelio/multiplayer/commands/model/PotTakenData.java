/*
 * Read-only notice of which player took the pot and the cards in it, as model Cards of
 * com.lormeren.buraco. getCards returns the held list itself.
 */
package com.galrelio.multiplayer.commands.model;

import com.lormeren.buraco.model.card.Card;
import java.io.Serializable;
import java.util.List;

/**
 * The pot taken by a player.
 */
public class PotTakenData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String playerId;
    private List<Card> cards;

    public String getPlayerId() {
        return playerId;
    }

    public List<Card> getCards() {
        return cards;
    }
}
