/*
 * Checks whether a deck forms a same-suit run and returns a MeldValidatorResult holding the
 * reordered cards, the wild card standing in for another rank, a clean flag and whether every card
 * shares the meld suit. validate copies the input, takes the meld suit from the first non-wild
 * card, sorts, and sets aces and twos/jokers aside. It then walks the remaining cards, inserting
 * at most one wild card into a one-rank gap, and finally places leftover wild cards and aces at
 * either end. All working state lives in the single enum instance and is reset at the start of
 * validate, so the private helpers only work in the order validate calls them.
 */
package com.galrelio.library.cards.melds.validator;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

/**
 * Validates for same suit sequence meld
 *
 */

public enum MeldSequenceValidator {
    INSTANCE;

    private static final int FIRST_POS = 0;
    private static final int SECOND_POS = 1;
    private static final int MAXIMUN_MELD_SIZE = 14;
    private static final int MINIMUN_MELD_SIZE = 2;
    /**
     * Cards pulled out of the run before the gap walk; both decks are reused across calls and
     * emptied at the start of validate.
     */
    private final transient Deck
            aces = new Deck(),
            wildCards = new Deck();
    /**
     * suit is the meld suit; currentCardPos is the walk index, and insertions at that index shift
     * the later cards right.
     */
    private transient int suit, currentCardPos;
    /**
     * The wild card counted as standing in for another rank; a same-suit two placed before a three
     * is not stored here, so such a meld still reports clean.
     */
    private transient Card usedWildCard;
    private transient boolean validationResult = true;
    private transient Deck cards;
    private transient boolean hasWildCard = false;

    public final MeldValidatorResult validate(Deck meldCards) {
        this.hasWildCard = false;
        this.usedWildCard = null;
        this.aces.reset();
        this.wildCards.reset();
        this.cards = new Deck();
        this.cards.join(meldCards);

        // This assigns validationResult outright, clearing a false left by an earlier call; every
        // later step can only turn it false.
        this.validateCardsSize();
        this.setSuit();
        this.validateSuit();
        // The gap walk below expects each card to be one rank above the card before it, so it
        // relies on this ordering.
        this.cards.sortByValueSuit(true);
        this.removeAcesAndWildCard();
        this.currentCardPos = 0;
        // Example: 5,7 plus a joker. At position 1, the 7 does not follow the 5, so the joker is
        // inserted there, giving 5,J,7. The index then moves to the 7, which now follows the
        // joker's represented 6. In 5,8 the second gap fails because a wild card is already used.
        while (this.currentCardPos < this.cards.numCards && validationResult) {
            if (!this.isFirstCard()) {
                if (!isCardInSequence()) {
                    if (this.canAddWildCard()) {
                        this.addWildCard();
                    } else {
                        this.validationResult = false;
                        break;
                    }
                }
            }
            currentCardPos++;
        }

        // Only aces and wild cards were given; the sole run accepted from them is one ace with two
        // wild cards.
        if (this.cards.numCards == 0) {
            if (aces.numCards == 1 && wildCards.numCards == 2) {
                tryToFormAceTwoTwoMeld();
            } else {
                this.validationResult = false;
            }
        } else {
            addWildCardsAndAces();
        }

        MeldValidatorResult result = new MeldValidatorResult();
        result.setValid(validationResult);
        result.setCards(cards);
        result.setWildCard(usedWildCard);
        result.setClean(usedWildCard == null);
        result.setSameSuit(areAllCardsSameSuit());
        result.setMainSuit(suit);
        return result;
    }

    /**
     * Every card is checked, wild cards included, so an off-suit joker or two makes this false
     * even when the meld is valid.
     */
    private boolean areAllCardsSameSuit() {
        boolean sameSuit = true;
        for (Card card : cards.cards) {
            if (card.suit != suit) {
                sameSuit = false;
                break;
            }
        }
        return sameSuit;
    }

    /**
     * Wild cards are skipped, so twos and jokers of any suit may join the run.
     */
    private void validateSuit() {
        for (Card card : this.cards.cards) {
            if (!card.isTwoOrJoker() && card.suit != this.suit) {
                this.validationResult = false;
                break;
            }
        }
    }

    /**
     * Builds ace, two, wild. The two must be a natural two of the ace's suit; the other wild card
     * becomes usedWildCard.
     */
    private void tryToFormAceTwoTwoMeld() {
        Card firstCard = aces.get(FIRST_POS);
        suit = firstCard.suit;
        this.cards.addBottom(this.aces.remove(FIRST_POS));
        Card wildCard = tryToGetSameSuitWildCard();

        if (wildCard.suit == suit && wildCard.rank == Card.TWO) {
            this.cards.addBottom(wildCard);
            this.usedWildCard = getWildCard();
            this.hasWildCard = true;
            this.cards.addBottom(usedWildCard);
        } else {
            this.validationResult = false;
        }
    }

    /**
     * When a wild card already filled a gap, at most one more is allowed, and only as a natural
     * two of the meld suit in front of a three.
     */
    private void addWildCardsAndAces() {
        if (validationResult && this.wildCards.numCards != 0) {
            if (hasWildCard) {
                if (!this.lastWildCardCanBeAddedAsTwo()) {
                    validationResult = false;
                } else {
                    addRemainingJokers();
                }
            } else {
                addRemainingJokers();
            }
        }

        if (validationResult && aces.numCards != 0) {
            this.addAces();
        }
    }

    /**
     * Each ace must match the meld suit and goes either before a two or after a king or a wild
     * card standing for a king; any other placement fails the whole meld.
     */
    private void addAces() {
        if (cards.numCards < MINIMUN_MELD_SIZE) {
            this.validationResult = false;
        } else {
            for (Card card : aces.cards) {
                if (card.suit == this.suit) {
                    // The last two cards are read, and a used wild card among them is replaced by
                    // the rank it stands for. For example, Q,W makes the last card a king, so the
                    // ace is appended.
                    int lastElemPos = cards.numCards;
                    Card penultimateCard = cards.get(lastElemPos - 2);

                    if (penultimateCard.isSame(this.usedWildCard)) {
                        penultimateCard = getCardBeingRepresentedByWildCard(lastElemPos - 2);
                    }

                    Card lastCard = cards.get(lastElemPos - 1);

                    if (lastCard.isSame(this.usedWildCard)) {
                        lastCard = getCardBeingRepresentedByWildCard(lastElemPos - 1);
                    }

                    if (this.cards.get(FIRST_POS).isTwoOrJoker() && cards.get(SECOND_POS).rank == Card.THREE) {
                        this.cards.addAt(card, FIRST_POS);
                    } else if (lastCard.rank == Card.KING) {
                        this.cards.addBottom(card);
                    } else if (cards.get(FIRST_POS).rank == Card.TWO && this.cards.get(SECOND_POS).isTwoOrJoker()) {
                        this.cards.addAt(card, FIRST_POS);
                    } else if (lastCard.rank == Card.KING || (this.isWildCard(lastCard) && penultimateCard.rank == Card.QUEEN)) {
                        this.cards.addBottom(card);
                    } else {
                        this.validationResult = false;
                        break;
                    }
                } else {
                    this.validationResult = false;
                    break;
                }
            }
        }
    }

    private void addRemainingJokers() {
        if (wildCards.numCards > 1) {
            addFirstWildCard();
            addSecondWildCard();
        } else {
            addFirstWildCard();
        }
    }

    /**
     * Chooses where one leftover wild card goes. Before a three, a same-suit two is preferred and
     * only counts as a used wild card if it is off-suit. After a king, the wild card goes to the
     * front. Before a four with two wild cards left, the off-suit one goes in front so the second
     * can act as a two. Otherwise it is appended, acting as a king after a queen.
     */
    private void addFirstWildCard() {
        int lastElemPos = cards.numCards - 1;
        Card firstCard = cards.get(FIRST_POS);
        Card lastCard = cards.get(lastElemPos);

        if (firstCard.rank == Card.THREE) {
            Card card = tryToGetSameSuitWildCard();

            if (card.suit != this.suit) {
                this.hasWildCard = true;
                this.usedWildCard = card;
            }
            cards.addAt(card, FIRST_POS);
        } else if (lastCard.rank == Card.KING) {
            Card card = tryToGetDifferentSuitWildCard();
            this.cards.addAt(card, FIRST_POS);
            this.hasWildCard = true;
            this.usedWildCard = card;
        } else if (firstCard.rank == Card.FOUR && wildCards.numCards > 1) {
            Card card = tryToGetDifferentSuitWildCard();
            this.cards.addAt(card, FIRST_POS);
            this.hasWildCard = true;
            this.usedWildCard = card;
        } else if (lastCard.rank == Card.QUEEN) {
            Card card = getWildCard();
            this.cards.addBottom(card);
            this.hasWildCard = true;
            this.usedWildCard = card;
        } else if (!this.hasWildCard) {
            Card card = getWildCard();
            this.cards.addBottom(card);
            this.hasWildCard = true;
            this.usedWildCard = card;
        } else {
            this.validationResult = false;
        }
    }

    /**
     * Example: 4,5,6 with a same-suit two and a joker. The first step gives J,4,5,6, and this step
     * must then prepend the two, giving 2,J,4,5,6. If that two is off-suit, the meld fails.
     */
    private void addSecondWildCard() {
        int lastElemPos = cards.numCards - 1;
        Card firstCard = cards.get(FIRST_POS);
        Card secondCard = cards.get(SECOND_POS);
        Card lastCard = cards.get(lastElemPos);

        if (isWildCard(firstCard) && secondCard.rank == Card.FOUR) {
            Card wildCard = getWildCard();
            if (wildCard.suit == this.suit) {
                this.cards.addAt(wildCard, FIRST_POS);
            } else {
                this.validationResult = false;
            }
        } else if (lastCard.rank == Card.QUEEN && this.canAddWildCard()) {
            Card wildCard = getWildCard();
            this.cards.addBottom(wildCard);
            this.hasWildCard = true;
            this.usedWildCard = wildCard;
        } else if (this.canAddWildCard()) {
            Card wildCard = getWildCard();
            this.cards.addBottom(wildCard);
            this.hasWildCard = true;
            this.usedWildCard = wildCard;
        } else {
            this.validationResult = false;
        }
    }

    private boolean isWildCard(Card card) {
        return card.rank == Card.TWO || card.rank == Card.JOKER;
    }

    private void addWildCard() {
        Card wildCard = tryToGetDifferentSuitWildCard();
        this.cards.addAt(wildCard, this.currentCardPos);
        this.hasWildCard = true;
        this.usedWildCard = wildCard;
    }

    /**
     * Takes the first card from the wild-card deck, whatever its suit.
     */
    private Card getWildCard() {
        return wildCards.remove(FIRST_POS);
    }

    /**
     * With two wild cards, the meld-suit one is taken if it is first, otherwise the second is
     * taken regardless of its suit; the callers check the suit.
     */
    private Card tryToGetSameSuitWildCard() {
        Card wildCard;
        if (wildCards.numCards > 1) {
            if (wildCards.get(FIRST_POS).suit == suit) {
                wildCard = wildCards.remove(FIRST_POS);
            } else {
                wildCard = wildCards.remove(SECOND_POS);
            }
        } else {
            wildCard = wildCards.remove(FIRST_POS);
        }
        return wildCard;
    }

    /**
     * The reverse choice: it takes the card not in the meld suit when the first card matches, so a
     * same-suit two stays available to act as a natural two.
     */
    private Card tryToGetDifferentSuitWildCard() {
        Card wildCard;
        if (wildCards.numCards > 1) {
            if (wildCards.get(FIRST_POS).suit == suit) {
                wildCard = wildCards.remove(SECOND_POS);
            } else {
                wildCard = wildCards.remove(FIRST_POS);
            }
        } else {
            wildCard = wildCards.remove(FIRST_POS);
        }
        return wildCard;
    }

    /**
     * A wild card may fill a gap only if none has been used and one remains.
     */
    private boolean canAddWildCard() {
        return !this.hasWildCard && this.wildCards.numCards != 0;
    }

    /**
     * The previous card, if it is the used wild card, is compared by the rank it represents. The
     * fallback also accepts a card two ranks above the card before a wild card.
     */
    private boolean isCardInSequence() {
        int lastCardPos = this.currentCardPos - 1;
        Card currentCard = cards.get(this.currentCardPos);
        Card lastCard = cards.get(currentCardPos - 1);

        if (lastCard.isSame(this.usedWildCard)) {
            lastCard = getCardBeingRepresentedByWildCard(lastCardPos);
        }

        boolean sequence;

        if (this.isNormalCardInSequence(currentCard, lastCard)) {
            sequence = true;
        } else if (this.currentCardPos >= 2) {
            Card beforeLastCard = cards.get(currentCardPos - 2);
            sequence = isWildCard(lastCard) && isWildCardInSequence(currentCard, beforeLastCard);
        } else {
            sequence = false;
        }

        return sequence;
    }

    /**
     * A wild card after a card stands for that card's rank plus one, with king followed by ace. At
     * the front it stands for the next card's rank minus one. It stays null when the meld has two
     * or fewer cards.
     */
    private Card getCardBeingRepresentedByWildCard(int wildCardPos) {
        Card representedCard = null;

        if (wildCardPos > 0) {
            Card beforeCard = cards.get(wildCardPos - 1);
            int newCard;
            if (beforeCard.rank == Card.KING) {
                newCard = Card.ACE;
            } else {
                newCard = beforeCard.rank + 1;
            }
            representedCard = new Card(beforeCard.suit, newCard);
        } else if (wildCardPos < cards.numCards - 2) {
            Card afterCard = cards.get(wildCardPos + 1);
            int newCard;
            if (afterCard.rank == Card.KING) {
                newCard = Card.ACE;
            } else {
                newCard = afterCard.rank - 1;
            }
            representedCard = new Card(afterCard.suit, newCard);
        }
        return representedCard;
    }

    private boolean isNormalCardInSequence(Card currentCard, Card lastCard) {
        return currentCard.rank - 1 == lastCard.rank;
    }

    private boolean isWildCardInSequence(Card currentCard, Card beforeLastCard) {
        return currentCard.rank - 2 == beforeLastCard.rank;
    }

    /**
     * The default is kept when every card is a two or a joker; that case is then handled by the
     * ace-two-two check.
     */
    private void setSuit() {
        this.suit = 5;

        for (Card card : cards.cards) {
            if (!card.isTwoOrJoker()) {
                this.suit = card.suit;
                break;
            }
        }
    }

    private boolean isFirstCard() {
        return this.currentCardPos == 0;
    }

    /**
     * The index steps back after each removal, so the card shifted into slot i is not skipped.
     * More than two aces or more than two wild cards make the meld invalid.
     */
    private void removeAcesAndWildCard() {
        Card card;
        for (int i = 0; i < cards.numCards; i++) {
            card = cards.get(i);
            if (this.isWildCard(card)) {
                this.wildCards.addBottom(cards.remove(i));
                i--;
            } else {
                if (this.isAce(card)) {
                    this.aces.addBottom(cards.remove(i));
                    i--;
                }
            }
        }
        if (aces.numCards > 2 || wildCards.numCards > 2) {
            this.validationResult = false;
        }
    }

    private boolean isAce(Card card) {
        return card.rank == Card.ACE;
    }

    private void validateCardsSize() {
        this.validationResult = cards.numCards >= MINIMUN_MELD_SIZE && cards.numCards <= MAXIMUN_MELD_SIZE;
    }

    /**
     * Only a single leftover card passes: a natural two of the meld suit when the run starts at
     * three.
     */
    private boolean lastWildCardCanBeAddedAsTwo() {
        boolean result;
        if (this.wildCards.numCards > 1) {
            result = false;
        } else {
            Card wildCard = this.wildCards.get(FIRST_POS);
            Card firstCard = this.cards.get(FIRST_POS);

            result = wildCard.rank == Card.TWO && wildCard.suit == this.suit && firstCard.rank == Card.THREE;
        }
        return result;
    }
}
