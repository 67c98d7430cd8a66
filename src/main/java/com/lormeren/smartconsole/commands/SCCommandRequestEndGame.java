package com.lormeren.smartconsole.commands;

/**
 * "REQUEST_END_GAME": ends the current round or match at once. It takes no arguments.
 */
public class SCCommandRequestEndGame {

    public SCCommandRequestEndGame(SCCommand command) {
        if (command.getCommandType() != SCCommand.CommandType.REQUEST_END_GAME) {
            throw new IllegalArgumentException("not a REQUEST_END_GAME command: " + command.getCommandType());
        }
    }
}
