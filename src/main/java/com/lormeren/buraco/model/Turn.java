/*
 * Records whose turn it is and whether that player is in the draw or discard phase; the two change
 * methods flip the phase without touching the player.
 */
package com.lormeren.buraco.model;

import java.io.Serializable;

public class Turn implements Serializable {

    private static final long serialVersionUID = 2546360320347155855L;

    private TurnState turnState;
    private String playerId;

    public final TurnState getTurnState() {
        return this.turnState;
    }

    public final void setTurnState(TurnState turnState) {
        this.turnState = turnState;
    }

    public final String getPlayerId() {
        return this.playerId;
    }

    public final void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    @Override
    public final String toString() {
        return "Turn [turnState=" + this.turnState + ", playerId=" + this.playerId + "]";
    }

    public final boolean isPlayerTurn(String playerId) {
        // Calls equals on the stored id, so it throws NullPointerException if no player was set
        // yet and returns false for a null argument.
        return this.playerId.equals(playerId);
    }

    public void changeTurnStateToDiscard() {
        this.turnState = TurnState.DISCARD;
    }

    public void changeTurnStateToDraw() {
        this.turnState = TurnState.DRAW;
    }

}
