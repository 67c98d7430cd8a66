/*
 * Two turn phases with fixed integer codes, 1 and 2, which GameStateJson uses as their JSON form.
 */
package com.lormeren.buraco.model;

/**
 * Indica o estado atual do turno.
 *
 */
public enum TurnState {
    DRAW(1), DISCARD(2);

    private int enumValue;

    private TurnState(int value) {
        this.enumValue = value;
    }

    public int getValue() {
        return enumValue;
    }

    /**
     * Linear search; a code with no constant, such as 0, returns null.
     */
    public static TurnState getByValue(int value) {
        TurnState retorno = null;
        for (TurnState turnState : TurnState.values()) {
            if (turnState.getValue() == value) {
                retorno = turnState;
                break;
            }
        }
        return retorno;
    }
}
