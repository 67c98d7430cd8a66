package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * A bot that plays a seat.
 */
public class BotData implements Serializable {

    private static final long serialVersionUID = 1L;
}
