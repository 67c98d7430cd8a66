package com.lormeren.buraco.model.meld;

/**
 * Defines the types os meld.
 */
public enum MeldScoreTypeBuraco {

    /**
     * Declaration order fixes ordinal() and compareTo, so append new constants rather than
     * reordering.
     */
    NORMAL, CLEAN, DIRTY, ACE_TO_KING, ACE_TO_ACE;

    /**
     * The minimum size of the cards of a canastra.
     */
    private static final int MINIMUN_CANASTA_SIZE = 7;
    /**
     * The canastra ace to king size.
     */
    private static final int CANASTA_ACE_TO_KING_SIZE = 13;
    /**
     * The canastra ace to ace size.
     */
    private static final int CANASTA_ACE_TO_ACE_SIZE = 14;

    /**
     * Get the minimum size of a canastra.
     *
     * @return The minimum size of a canastra.
     */
    public static final int getMinimunCanastaSize() {
        return MINIMUN_CANASTA_SIZE;
    }


    /**
     * Get the CanastaAceToKingSize constant.
     *
     * @return The CanastaAceToKingSize.
     */
    public static final int getCanastaAceToKingSize() {
        // 13 is one card of each rank from ace to king.
        return CANASTA_ACE_TO_KING_SIZE;
    }

    /**
     * Get the CanastaAceToAceSize constant.
     *
     * @return The canastaAceToAceSize.
     */
    public static final int getCanastaAceToAceSize() {
        // 14 is ace to king plus a second ace at the top.
        return CANASTA_ACE_TO_ACE_SIZE;
    }
}
