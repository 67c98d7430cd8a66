package com.lormeren.buraco.model.meld;

import com.lormeren.buraco.model.card.Card;

import java.io.Serializable;
import java.util.List;

/**
 * This class represents the meld of Buraco. It has all the information needed
 * to show meld on GUIs.
 */
public final class Meld implements Serializable {

    /**
     * Changing this value breaks deserialization of Meld objects serialized under the old value.
     */
    private static final long serialVersionUID = 7353698296100125649L;

    private Integer id;
    /**
     * The list is held by reference: getCards and setCards share it with the caller, so edits on
     * either side show up in the meld.
     */
    private List<Card> cards;
    private MeldType meldType;

    /**
     * Scores start at 0, not null, but the setters accept null. totalScore is not derived from the
     * other two here and has to be set on its own.
     */
    private Integer meldTypeScore = 0;
    private Integer cardsScore = 0;
    private Integer totalScore = 0;

    private Card wildCard;

    /**
     * Get the ID of the meld.
     *
     * @return The ID of the meld.
     */
    public final Integer getId() {
        return id;
    }

    /**
     * Set the ID of the meld.
     *
     * @param id The new ID of the meld.
     */
    public final void setId(Integer id) {
        this.id = id;
    }

    /**
     * Get the list of cards of the meld.
     *
     * @return The list (mutable) of cards on the meld.
     */
    public final List<Card> getCards() {
        return cards;
    }

    /**
     * Sets the list of cards of the meld.
     *
     * @param cards The list (mutable) of cards to be set as the cards of the
     *              meld.
     */
    public final void setCards(List<Card> cards) {
        this.cards = cards;
    }

    /**
     * Get the meld type.
     *
     * @return The type of the meld.
     */
    public final MeldType getMeldType() {
        return meldType;
    }

    /**
     * Sets the meld type of the meld.
     *
     * @param meldType The new meld type of the meld.
     */
    public final void setMeldType(MeldType meldType) {
        this.meldType = meldType;
    }

    /**
     * Get the score for the meld type.
     *
     * @return The score for the type of the meld.
     */
    public final Integer getMeldTypeScore() {
        return meldTypeScore;
    }

    /**
     * Sets the score for the meld type.
     *
     * @param meldTypeScore The new score for the type of the meld.
     */
    public final void setMeldTypeScore(Integer meldTypeScore) {
        this.meldTypeScore = meldTypeScore;
    }

    /**
     * Get the score for the cards of the meld.
     *
     * @return The score of all the cards on the meld.
     */
    public final Integer getCardsScore() {
        return cardsScore;
    }

    /**
     * Sets the score for the cards of the meld.
     *
     * @param cardsScore The new score for all the cards on the meld.
     */
    public final void setCardsScore(Integer cardsScore) {
        this.cardsScore = cardsScore;
    }

    /**
     * Get the final score for the meld.
     *
     * @return The total score of the meld.
     */
    public final Integer getTotalScore() {
        return totalScore;
    }

    /**
     * Sets the final score for the meld.
     *
     * @param finalScore The new final score.
     */
    public final void setTotalScore(Integer finalScore) {
        this.totalScore = finalScore;
    }

    /**
     * Getter for the wildcard.
     *
     * @return The wild card of this meld.
     */
    public Card getWildCard() {
        return wildCard;
    }

    /**
     * Setter for the wild card.
     *
     * @param wildCard The wild card of this meld.
     */
    public void setWildCard(Card wildCard) {
        this.wildCard = wildCard;
    }


    /**
     * Output includes each Card.toString, so a card whose value is missing from that switch makes
     * this throw too.
     */
    @Override
    public String toString() {
        return "Meld [id=" + id + ", cards=" + cards + ", wildCard=" + wildCard + ", meldType="
                + meldType + ", meldTypeScore=" + meldTypeScore + ", cardsScore=" + cardsScore
                + ", totalScore=" + totalScore + "]";
    }
}
