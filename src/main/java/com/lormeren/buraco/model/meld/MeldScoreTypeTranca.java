package com.lormeren.buraco.model.meld;

/**
 * Defines the types of meld.
 */
public enum MeldScoreTypeTranca {

    /**
     * Red Three positive.
     */
    POSITIVE_RED_THREE,
    /**
     * Red Three negative.
     */
    NEGATIVE_RED_THREE,
    /**
     * Standard Meld.
     */
    NORMAL,
    /**
     * Meld with no wildcards.
     */
    CLEAN,
    /**
     * Meld with wildcards.
     */
    DIRTY;

    /**
     * The minimum size of the cards of a canastra.
     */
    private static final int MINIMUN_CANASTA_SIZE = 7;

    /**
     * The one red three.
     */
    private static final int RED_THREE_SIZE = 1;

    /**
     * Get the one red three.
     *
     * @return the one red three
     */
    public static final int getRedThreeSize() {
        // Always 1.
        return RED_THREE_SIZE;
    }

    /**
     * Get the minimum size of a canastra.
     *
     * @return The minimum size of a canastra.
     */
    public static final int getMinimunCanastaSize() {

        // Always 7, the same as MeldScoreTypeBuraco.getMinimunCanastaSize.
        return MINIMUN_CANASTA_SIZE;
    }
}
