/*
 * Translates cards between the server model, which uses CardValue and Suit enums plus a deck id,
 * and the game library's Card, which uses int rank and suit constants plus deckId. Each method
 * maps rank and suit through parallel switch statements. A value that no case matches leaves rank
 * or suit at 0 on the game side, or null on the server side. One overload of convertCardFromServer
 * finds the matching existing Card instance inside a Deck. The other overload and
 * createCardFromServer build a new Card, and createCardFromGame goes the other way.
 */
package com.galrelio.multiplayer;

import com.lormeren.buraco.model.card.CardValue;
import com.lormeren.buraco.model.card.Suit;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

public class GameTranslator {

    /**
     * @param pDeck   - deck que deve ser utilizado para obter as cartas
     * @param cServer - carta retornada pelo servidor
     * @return carta correta para utilizar no jogo
     */
    public static Card convertCardFromServer(Deck pDeck, com.lormeren.buraco.model.card.Card cServer, boolean convertDeckId) {
        // Stays null when cServer, its value or its suit is null, or when neither search below
        // finds a matching card in pDeck.
        Card returnCard = null;
        // Checking value and suit here avoids the NullPointerException that a switch on a null
        // enum would throw.
        if (cServer != null && cServer.getValue() != null && cServer.getSuit() != null) {
            int rank = 0;
            int suit = 0;

            //value
            switch (cServer.getValue()) {
                case ACE:
                    rank = Card.ACE;
                    break;
                case TWO:
                    rank = Card.TWO;
                    break;
                case THREE:
                    rank = Card.THREE;
                    break;
                case FOUR:
                    rank = Card.FOUR;
                    break;
                case FIVE:
                    rank = Card.FIVE;
                    break;
                case SIX:
                    rank = Card.SIX;
                    break;
                case SEVEN:
                    rank = Card.SEVEN;
                    break;
                case EIGHT:
                    rank = Card.EIGHT;
                    break;
                case NINE:
                    rank = Card.NINE;
                    break;
                case TEN:
                    rank = Card.TEN;
                    break;
                case JACK:
                    rank = Card.JACK;
                    break;
                case QUEEN:
                    rank = Card.QUEEN;
                    break;
                case KING:
                    rank = Card.KING;
                    break;
                case JOKER:
                    rank = Card.JOKER;
                    break;
                // A value with no case here leaves rank at 0, so only deck cards whose rank is 0
                // can then match.
                default:
                    break;
            }

            //Suits
            switch (cServer.getSuit()) {
                case CLUBS:
                    suit = Card.CLUB;
                    break;
                case DIAMONDS:
                    suit = Card.DIAMOND;
                    break;
                case SPADES:
                    suit = Card.SPADE;
                    break;
                case HEARTS:
                    suit = Card.HEART;
                    break;
                case JOKER_ONE:
                    suit = Card.JOKER_ONE;
                    break;
                case JOKER_TWO:
                    suit = Card.JOKER_TWO;
                    break;
                default:
                    break;
            }

            // Held in a local so the fallback can toggle it while cServer.getDeckId() still
            // supplies the original value.
            int deckId = cServer.getDeckId();

            // startLoop restarts the iteration over pDeck, and after each successful next() the
            // current card is read from pDeck.card. The search keeps the first card that is equal
            // in suit, rank and deckId.
            pDeck.startLoop();
            while (pDeck.next()) {
                if (pDeck.card.suit == suit) {
                    if (pDeck.card.rank == rank) {
                        if (pDeck.card.deckId == deckId) {
                            returnCard = pDeck.card;
                            break;
                        }
                    }
                }
            }

            // carta não encontrada: procura a mesma carta no outro baralho
            if (returnCard == null && convertDeckId) {
                // Any deck id other than 0 is swapped to 0, and 0 is swapped to 1; e.g. a server
                // card with deckId 2 is searched for under deckId 0.
                deckId = deckId == 0 ? 1 : 0;
                returnCard = null;
                pDeck.startLoop();
                while (pDeck.next()) {
                    if (pDeck.card.suit == suit) {
                        if (pDeck.card.rank == rank) {
                            if (pDeck.card.deckId == deckId) {
                                returnCard = pDeck.card;
                                break;
                            }
                        }
                    }
                }

                // The found card is changed in place. Its deckId becomes the server's, so a HEARTS
                // ACE with deckId 1 that is found only as the deckId 0 copy is relabelled 1 inside
                // pDeck. Later lookups for deckId 0 then no longer find that copy.
                if (returnCard != null)
                    returnCard.deckId = cServer.getDeckId();
            }

        }

        return returnCard;
    }

    /**
     * Converte a carta do servidor em uma nova carta do jogo
     *
     * @param cServer - carta retornada do servidor
     * @return carta atualizada
     */
    public static Card convertCardFromServer(com.lormeren.buraco.model.card.Card cServer) {
        // Unlike the Deck overload, this checks only cServer for null. Its value and suit must be
        // set, since switching on a null enum throws NullPointerException.
        Card returnCard = null;
        if (cServer == null) return returnCard;

        int rank = 0;
        int suit = 0;

        //value
        switch (cServer.getValue()) {
            case ACE:
                rank = Card.ACE;
                break;
            case TWO:
                rank = Card.TWO;
                break;
            case THREE:
                rank = Card.THREE;
                break;
            case FOUR:
                rank = Card.FOUR;
                break;
            case FIVE:
                rank = Card.FIVE;
                break;
            case SIX:
                rank = Card.SIX;
                break;
            case SEVEN:
                rank = Card.SEVEN;
                break;
            case EIGHT:
                rank = Card.EIGHT;
                break;
            case NINE:
                rank = Card.NINE;
                break;
            case TEN:
                rank = Card.TEN;
                break;
            case JACK:
                rank = Card.JACK;
                break;
            case QUEEN:
                rank = Card.QUEEN;
                break;
            case KING:
                rank = Card.KING;
                break;
            case JOKER:
                rank = Card.JOKER;
                break;
            default:
                break;
        }

        //Suits
        switch (cServer.getSuit()) {
            case CLUBS:
                suit = Card.CLUB;
                break;
            case DIAMONDS:
                suit = Card.DIAMOND;
                break;
            case SPADES:
                suit = Card.SPADE;
                break;
            case HEARTS:
                suit = Card.HEART;
                break;
            case JOKER_ONE:
                suit = Card.JOKER_ONE;
                break;
            case JOKER_TWO:
                suit = Card.JOKER_TWO;
                break;
            default:
                break;
        }

        // A new instance that is not tied to any Deck; the two middle constructor arguments are
        // passed as 0, and deckId is copied from the server card.
        returnCard = new Card(suit, rank, 0, 0, cServer.getDeckId());

        return returnCard;
    }


    /**
     * Transforma o objeto card do jogo em card do servidor.
     *
     * @param game - objeto do jogo
     * @return carta do servidor
     */
    public static com.lormeren.buraco.model.card.Card createCardFromGame(Card game) {

        // Both stay null if game.rank or game.suit matches no case, and that null is passed on to
        // the server Card.
        CardValue rank = null;
        Suit suit = null;

        // game must not be null, since its fields are read directly.
        switch (game.rank) {
            case Card.ACE:
                rank = CardValue.ACE;
                break;
            case Card.TWO:
                rank = CardValue.TWO;
                break;
            case Card.THREE:
                rank = CardValue.THREE;
                break;
            case Card.FOUR:
                rank = CardValue.FOUR;
                break;
            case Card.FIVE:
                rank = CardValue.FIVE;
                break;
            case Card.SIX:
                rank = CardValue.SIX;
                break;
            case Card.SEVEN:
                rank = CardValue.SEVEN;
                break;
            case Card.EIGHT:
                rank = CardValue.EIGHT;
                break;
            case Card.NINE:
                rank = CardValue.NINE;
                break;
            case Card.TEN:
                rank = CardValue.TEN;
                break;
            case Card.JACK:
                rank = CardValue.JACK;
                break;
            case Card.QUEEN:
                rank = CardValue.QUEEN;
                break;
            case Card.KING:
                rank = CardValue.KING;
                break;
            case Card.JOKER:
                rank = CardValue.JOKER;
                break;
            default:
                break;
        }

        //Suits
        switch (game.suit) {
            case Card.CLUB:
                suit = Suit.CLUBS;
                break;
            case Card.DIAMOND:
                suit = Suit.DIAMONDS;
                break;
            case Card.SPADE:
                suit = Suit.SPADES;
                break;
            case Card.HEART:
                suit = Suit.HEARTS;
                break;
            case Card.JOKER_ONE:
                suit = Suit.JOKER_ONE;
                break;
            case Card.JOKER_TWO:
                suit = Suit.JOKER_TWO;
                break;
            default:
                break;
        }

        // The server Card constructor takes deckId first, then value, then suit, unlike the game
        // Card, which takes suit first.
        return new com.lormeren.buraco.model.card.Card(game.deckId, rank, suit);
    }


    /**
     * Transforma o objeto card do servidor em uma carta do jogo
     *
     * @param server - objeto do servidor
     * @return carta do jogo
     */
    public static Card createCardFromServer(com.lormeren.buraco.model.card.Card server) {

        // Gives the same result as the one-argument convertCardFromServer for any input, including
        // the null return and the need for value and suit to be set.
        Card returnCard = null;
        if (server == null) return returnCard;

        int rank = 0;
        int suit = 0;

        //value
        switch (server.getValue()) {
            case ACE:
                rank = Card.ACE;
                break;
            case TWO:
                rank = Card.TWO;
                break;
            case THREE:
                rank = Card.THREE;
                break;
            case FOUR:
                rank = Card.FOUR;
                break;
            case FIVE:
                rank = Card.FIVE;
                break;
            case SIX:
                rank = Card.SIX;
                break;
            case SEVEN:
                rank = Card.SEVEN;
                break;
            case EIGHT:
                rank = Card.EIGHT;
                break;
            case NINE:
                rank = Card.NINE;
                break;
            case TEN:
                rank = Card.TEN;
                break;
            case JACK:
                rank = Card.JACK;
                break;
            case QUEEN:
                rank = Card.QUEEN;
                break;
            case KING:
                rank = Card.KING;
                break;
            case JOKER:
                rank = Card.JOKER;
                break;
            default:
                break;
        }

        //Suits
        switch (server.getSuit()) {
            case CLUBS:
                suit = Card.CLUB;
                break;
            case DIAMONDS:
                suit = Card.DIAMOND;
                break;
            case SPADES:
                suit = Card.SPADE;
                break;
            case HEARTS:
                suit = Card.HEART;
                break;
            case JOKER_ONE:
                suit = Card.JOKER_ONE;
                break;
            case JOKER_TWO:
                suit = Card.JOKER_TWO;
                break;
            default:
                break;
        }

        // Each call returns a new object, so two calls with the same server card give two distinct
        // Card instances.
        returnCard = new Card(suit, rank, 0, 0, server.getDeckId());

        return returnCard;
    }

}
