/*
 * Checks that GameStateJson reads the server's match state, where cards, suits and the turn state
 * are ints, into the model's enums, and writes them back as the same ints. The first test parses a
 * two-player state and checks cards in a hand, a meld, a pot and the discard pile. It then writes,
 * re-reads and re-writes that state. The second test checks that a command's card is written the
 * same way.
 */
package com.lormeren.buraco.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrelio.multiplayer.commands.model.DiscardData;
import com.lormeren.buraco.model.card.Card;
import com.lormeren.buraco.model.card.CardValue;
import com.lormeren.buraco.model.card.Suit;

import org.junit.Test;

public class GameStateJsonTest {

    /**
     * The melds map is keyed by the string "1", which the test reads back with get(1); p2 has no
     * cards and a team with no melds.
     */
    private static final String STATE = "{\"id\":\"m1\",\"buracoType\":\"BURACO\",\"meldIdCounter\":1,"
            + "\"turn\":{\"playerId\":\"p2\",\"turnState\":2},"
            + "\"discardPile\":{\"cards\":[{\"value\":8,\"suit\":4,\"deckId\":0}]},"
            + "\"pots\":[{\"cards\":[{\"value\":-1,\"suit\":5,\"deckId\":1}]},{\"cards\":[]}],"
            + "\"players\":[{\"id\":\"p1\",\"tablePos\":0,\"cards\":[{\"value\":19,\"suit\":1,\"deckId\":0}],"
            + "\"team\":{\"id\":0,\"melds\":{\"1\":{\"id\":1,\"meldType\":\"SEQUENCE\",\"totalScore\":30,\"cards\":["
            + "{\"value\":9,\"suit\":2,\"deckId\":0},{\"value\":10,\"suit\":2,\"deckId\":0},{\"value\":7,\"suit\":3,\"deckId\":1}]}}}},"
            + "{\"id\":\"p2\",\"tablePos\":1,\"cards\":[],\"team\":{\"id\":1}}]}";

    @Test
    public void gameStateRoundTripKeepsTheServerInts() {
        GameStateJson json = new GameStateJson();
        GameState state = json.fromJson(STATE, GameState.class);

        BuracoPlayer first = state.getOnePlayer("p1");
        assertEquals(new Card(0, CardValue.ACE, Suit.HEARTS), first.getCards().get(0));
        assertEquals(3, first.getTeam().getMelds().get(1).getCards().size());
        assertEquals(new Card(1, CardValue.TWO, Suit.DIAMONDS), first.getTeam().getMelds().get(1).getCards().get(2));
        assertEquals(CardValue.JOKER, state.getPots().get(0).getCards().get(0).getValue());
        assertEquals(TurnState.DISCARD, state.getTurn().getTurnState());
        assertEquals(Suit.CLUBS, state.getDiscardPile().getTopCard().getSuit());

        String written = json.toJson(state);
        assertTrue(written, written.contains("{\"value\":19,\"suit\":1,\"deckId\":0}"));
        assertTrue(written, written.contains("\"turnState\":2"));
        GameState again = json.fromJson(written, GameState.class);
        // A second write equal to the first shows that a parse-write cycle loses or changes
        // nothing.
        assertEquals(written, json.toJson(again));
    }

    @Test
    public void commandCardIsWrittenAsInts() {
        DiscardData discard = new DiscardData();
        discard.setPlayerId("p1");
        discard.setCard(new Card(1, CardValue.KING, Suit.SPADES));
        assertEquals("{\"playerId\":\"p1\",\"card\":{\"value\":18,\"suit\":2,\"deckId\":1}}", new GameStateJson().toJson(discard));
    }
}
