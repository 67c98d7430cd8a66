/*
 * Holds one team's score, broken into canasta bonuses, red threes, table cards, pot penalty,
 * going-out points and hand penalty, plus a cached total. Setters only store a component. The
 * total changes only when updateTotalScore is called, so callers must set the components first and
 * then recompute.
 */
package com.lormeren.buraco.model;

import java.io.Serializable;

public class Score implements Serializable {

    private static final long serialVersionUID = -7297168505631976177L;

    // Canastas
    private int aceToAceCanasta;
    private int aceToKingCanasta;
    private int cleanCanasta;
    private int dirtyCanasta;
    private int redThreeCard;

    // Cartas na mesa
    private int tableCards;

    private int potPenalty;

    // Fim de jogo
    private int goingOutPoints;

    // Restantes
    private int handCardsPenalty;

    /**
     * Stale until updateTotalScore runs; a fresh Score reports 0 because every int field defaults
     * to zero.
     */
    private int total;

    public final int getTotal() {
        return this.total;
    }

    public final void updateTotalScore() {
        // Adds exactly five components: both ace canastas, clean, dirty and table cards. Red
        // threes, pot penalty, going-out points and hand penalty are kept but left out, so setting
        // potPenalty to -100 does not change the total. For example 200 + 0 + 100 + 0 + 150 gives
        // 450.
        this.total = this.aceToAceCanasta + this.aceToKingCanasta
                + this.cleanCanasta + this.dirtyCanasta + this.tableCards;
    }

    /**
     * Canasta de Ás a Ás
     */
    public final int getAceToAceCanasta() {
        return this.aceToAceCanasta;
    }

    /**
     * Canasta de Ás a Ás
     */
    public final void setAceToAceCanasta(int canastaAceToAce) {
        this.aceToAceCanasta = canastaAceToAce;
    }

    /**
     * Canasta de Ás a K
     */
    public final int getAceToKingCanasta() {
        return this.aceToKingCanasta;
    }

    /**
     * Canasta de Ás a K
     */
    public final void setAceToKingCanasta(int canastaAceToKing) {
        this.aceToKingCanasta = canastaAceToKing;
    }

    /**
     * Canasta limpa
     */
    public final int getCleanCanasta() {
        return this.cleanCanasta;
    }

    /**
     * Canasta limpa
     */
    public final void setCleanCanasta(int canastaClean) {
        this.cleanCanasta = canastaClean;
    }

    /**
     * Canasta suja
     */
    public final int getDirtyCanasta() {
        return this.dirtyCanasta;
    }

    /**
     * Canasta suja
     */
    public final void setDirtyCanasta(int canastaDirty) {
        this.dirtyCanasta = canastaDirty;
    }

    public final int getTableCards() {
        return this.tableCards;
    }

    public final void setTableCards(int tableCards) {
        this.tableCards = tableCards;
    }

    public final int getPotPenalty() {
        return this.potPenalty;
    }

    public final void setPotPenalty(int potPenalty) {
        this.potPenalty = potPenalty;
    }

    public final int getGoingOutPoints() {
        return this.goingOutPoints;
    }

    public final void setGoingOutPoints(int goingOutPoints) {
        this.goingOutPoints = goingOutPoints;
    }

    public final int getHandCardsPenalty() {
        return this.handCardsPenalty;
    }

    public final void setHandCardsPenalty(int handCardsPenalty) {
        this.handCardsPenalty = handCardsPenalty;
    }

    public final int getRedThreeCard() {
        return this.redThreeCard;
    }

    public final void setRedThreeCard(int redThreeCard) {
        this.redThreeCard = redThreeCard;
    }

    @Override
    public String toString() {
        // Prints the stored total, which may lag behind the components if updateTotalScore has not
        // run since the last setter call.
        return "Score [aceToAceCanasta=" + this.aceToAceCanasta + ", aceToKingCanasta=" + this.aceToKingCanasta
                + ", cleanCanasta=" + this.cleanCanasta + ", dirtyCanasta=" + this.dirtyCanasta + ", redThreeCard="
                + this.redThreeCard + ", tableCards=" + this.tableCards + ", potPenalty=" + this.potPenalty
                + ", goingOutPoints=" + this.goingOutPoints + ", handCardsPenalty=" + this.handCardsPenalty
                + ", total=" + this.total + "]";
    }

}
