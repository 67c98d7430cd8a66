package com.lormeren.smartconsole.commands;

import java.util.Arrays;
import java.util.Locale;

/**
 * A console command: one line of words, the command type first and then its arguments, for
 * example "BANNER_ACTION SHOW SP_MATCH_END" or "REQUEST_END_GAME".
 */
public class SCCommand {

    public enum CommandType {
        BANNER_ACTION, REQUEST_END_GAME
    }

    private final CommandType commandType;
    private final String[] arguments;

    private SCCommand(CommandType commandType, String[] arguments) {
        this.commandType = commandType;
        this.arguments = arguments;
    }

    /**
     * @throws IllegalArgumentException for an unknown command or bad arguments
     */
    public static SCCommand parse(String line) {
        String[] words = line.trim().toUpperCase(Locale.US).split("\\s+");
        SCCommand command = new SCCommand(valueOf(CommandType.class, words[0]),
                Arrays.copyOfRange(words, 1, words.length));
        if (command.commandType == CommandType.BANNER_ACTION) {
            new SCCommandBannerAction(command);
        }
        return command;
    }

    public CommandType getCommandType() {
        return commandType;
    }

    String getArgument(int index) {
        if (index >= arguments.length) {
            throw new IllegalArgumentException(commandType + ": missing argument " + (index + 1));
        }
        return arguments[index];
    }

    static <T extends Enum<T>> T valueOf(Class<T> type, String name) {
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("unknown " + type.getSimpleName() + " " + name);
        }
    }
}
