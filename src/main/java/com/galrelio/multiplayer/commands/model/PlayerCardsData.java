/*
 * Read-only list of the cards dealt to this player, as model Cards of com.lormeren.buraco. The
 * getter returns the held list itself, not a copy.
 */
package com.galrelio.multiplayer.commands.model;

import com.lormeren.buraco.model.card.Card;
import java.io.Serializable;
import java.util.List;

/**
 * The cards dealt to this player.
 */
public class PlayerCardsData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Card> cards;

    public List<Card> getCards() {
        return cards;
    }
}
