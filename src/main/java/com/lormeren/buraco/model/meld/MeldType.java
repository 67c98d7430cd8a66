package com.lormeren.buraco.model.meld;

/**
 * Kinds of meld: a run of one suit or cards of the same value.
 */
public enum MeldType {
    SEQUENCE, GROUP
}
