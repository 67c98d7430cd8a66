/*
 * Holds the server's ping interval in seconds. Because it is an Integer it may be null, so check
 * before unboxing.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * Parameters the server sends after login.
 */
public class ConfigParametersData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer pingFrequencyInSeconds;

    public Integer getPingFrequencyInSeconds() {
        return pingFrequencyInSeconds;
    }
}
