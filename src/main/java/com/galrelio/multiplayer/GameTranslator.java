package com.galrelio.multiplayer;

import com.lormeren.buraco.model.card.CardValue;
import com.lormeren.buraco.model.card.Suit;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

/**
 * Maps cards between the server model (CardValue/Suit enums plus deckId) and the game Card ints.
 * Ranks: TWO..KING become 7..18, ACE becomes 19 and JOKER becomes -1. Suits: CLUBS..HEARTS become
 * 1..4, JOKER_ONE 5 and JOKER_TWO 6. All four methods must keep the same table.
 */
public class GameTranslator {

    /**
     * @param pDeck   - deck que deve ser utilizado para obter as cartas
     * @param cServer - carta retornada pelo servidor
     * @return carta correta para utilizar no jogo
     */
    public static Card convertCardFromServer(Deck pDeck, com.lormeren.buraco.model.card.Card cServer, boolean convertDeckId) {
        // Returns null when the card, its value or its suit is null, or when no deck card matches.
        Card returnCard = null;
        if (cServer != null && cServer.getValue() != null && cServer.getSuit() != null) {
            // A value or suit outside the switches leaves 0 here.
            int rank = 0;
            int suit = 0;

            //value
            switch (cServer.getValue()) {
                // Ace gets 19, one above King (18), not 1.
                case ACE:
                    rank = 19;
                    break;
                case TWO:
                    rank = 7;
                    break;
                case THREE:
                    rank = 8;
                    break;
                case FOUR:
                    rank = 9;
                    break;
                case FIVE:
                    rank = 10;
                    break;
                case SIX:
                    rank = 11;
                    break;
                case SEVEN:
                    rank = 12;
                    break;
                case EIGHT:
                    rank = 13;
                    break;
                case NINE:
                    rank = 14;
                    break;
                case TEN:
                    rank = 15;
                    break;
                case JACK:
                    rank = 16;
                    break;
                case QUEEN:
                    rank = 17;
                    break;
                case KING:
                    rank = 18;
                    break;
                case JOKER:
                    rank = -1;
                    break;
                default:
                    break;
            }

            //Suits
            switch (cServer.getSuit()) {
                case CLUBS:
                    suit = 1;
                    break;
                case DIAMONDS:
                    suit = 2;
                    break;
                case SPADES:
                    suit = 3;
                    break;
                case HEARTS:
                    suit = 4;
                    break;
                case JOKER_ONE:
                    suit = 5;
                    break;
                case JOKER_TWO:
                    suit = 6;
                    break;
                default:
                    break;
            }

            // A match needs suit, rank and deckId all equal. The first matching card in iteration
            // order wins.
            int deckId = cServer.getDeckId();

            // The deck cursor is reset before each scan, and pDeck.card holds the current card
            // while next() is true.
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
                // This swaps 0 and 1. Any other id becomes 0, e.g. 2 -> 0.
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

                // This changes the card inside pDeck, giving it the server's deckId. Later lookups
                // with that id then find it on the first scan.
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
        // This builds a new Card instead of taking one from a deck. Only a null card is checked; a
        // null value or suit makes the switch throw NullPointerException.
        Card returnCard = null;
        if (cServer == null) return returnCard;

        int rank = 0;
        int suit = 0;

        //value
        switch (cServer.getValue()) {
            case ACE:
                rank = 19;
                break;
            case TWO:
                rank = 7;
                break;
            case THREE:
                rank = 8;
                break;
            case FOUR:
                rank = 9;
                break;
            case FIVE:
                rank = 10;
                break;
            case SIX:
                rank = 11;
                break;
            case SEVEN:
                rank = 12;
                break;
            case EIGHT:
                rank = 13;
                break;
            case NINE:
                rank = 14;
                break;
            case TEN:
                rank = 15;
                break;
            case JACK:
                rank = 16;
                break;
            case QUEEN:
                rank = 17;
                break;
            case KING:
                rank = 18;
                break;
            case JOKER:
                rank = -1;
                break;
            default:
                break;
        }

        //Suits
        switch (cServer.getSuit()) {
            case CLUBS:
                suit = 1;
                break;
            case DIAMONDS:
                suit = 2;
                break;
            case SPADES:
                suit = 3;
                break;
            case HEARTS:
                suit = 4;
                break;
            case JOKER_ONE:
                suit = 5;
                break;
            case JOKER_TWO:
                suit = 6;
                break;
            default:
                break;
        }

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

        // Unknown rank or suit codes leave null in the server card.
        CardValue rank = null;
        Suit suit = null;

        // This is the inverse of the tables above, e.g. rank 19 -> ACE, rank 7 -> TWO, suit 4 ->
        // HEARTS.
        switch (game.rank) {
            case 19:
                rank = CardValue.ACE;
                break;
            case 7:
                rank = CardValue.TWO;
                break;
            case 8:
                rank = CardValue.THREE;
                break;
            case 9:
                rank = CardValue.FOUR;
                break;
            case 10:
                rank = CardValue.FIVE;
                break;
            case 11:
                rank = CardValue.SIX;
                break;
            case 12:
                rank = CardValue.SEVEN;
                break;
            case 13:
                rank = CardValue.EIGHT;
                break;
            case 14:
                rank = CardValue.NINE;
                break;
            case 15:
                rank = CardValue.TEN;
                break;
            case 16:
                rank = CardValue.JACK;
                break;
            case 17:
                rank = CardValue.QUEEN;
                break;
            case 18:
                rank = CardValue.KING;
                break;
            case -1:
                rank = CardValue.JOKER;
                break;
            default:
                break;
        }

        //Suits
        switch (game.suit) {
            case 1:
                suit = Suit.CLUBS;
                break;
            case 2:
                suit = Suit.DIAMONDS;
                break;
            case 3:
                suit = Suit.SPADES;
                break;
            case 4:
                suit = Suit.HEARTS;
                break;
            case 5:
                suit = Suit.JOKER_ONE;
                break;
            case 6:
                suit = Suit.JOKER_TWO;
                break;
            default:
                break;
        }

        // The server constructor takes deckId first, then value, then suit.
        return new com.lormeren.buraco.model.card.Card(game.deckId, rank, suit);
    }


    /**
     * Transforma o objeto card do servidor em uma carta do jogo
     *
     * @param server - objeto do servidor
     * @return carta do jogo
     */
    public static Card createCardFromServer(com.lormeren.buraco.model.card.Card server) {

        // This uses the same value and suit mapping as convertCardFromServer(cServer) and returns
        // null for null input.
        Card returnCard = null;
        if (server == null) return returnCard;

        int rank = 0;
        int suit = 0;

        //value
        switch (server.getValue()) {
            case ACE:
                rank = 19;
                break;
            case TWO:
                rank = 7;
                break;
            case THREE:
                rank = 8;
                break;
            case FOUR:
                rank = 9;
                break;
            case FIVE:
                rank = 10;
                break;
            case SIX:
                rank = 11;
                break;
            case SEVEN:
                rank = 12;
                break;
            case EIGHT:
                rank = 13;
                break;
            case NINE:
                rank = 14;
                break;
            case TEN:
                rank = 15;
                break;
            case JACK:
                rank = 16;
                break;
            case QUEEN:
                rank = 17;
                break;
            case KING:
                rank = 18;
                break;
            case JOKER:
                rank = -1;
                break;
            default:
                break;
        }

        //Suits
        switch (server.getSuit()) {
            case CLUBS:
                suit = 1;
                break;
            case DIAMONDS:
                suit = 2;
                break;
            case SPADES:
                suit = 3;
                break;
            case HEARTS:
                suit = 4;
                break;
            case JOKER_ONE:
                suit = 5;
                break;
            case JOKER_TWO:
                suit = 6;
                break;
            default:
                break;
        }

        returnCard = new Card(suit, rank, 0, 0, server.getDeckId());

        return returnCard;
    }

}
