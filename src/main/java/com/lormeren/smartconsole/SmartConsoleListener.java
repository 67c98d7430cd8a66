package com.lormeren.smartconsole;

import com.lormeren.smartconsole.commands.SCCommand;

/**
 * Receives, on the main thread, each command the console is sent.
 */
public interface SmartConsoleListener {
    void onSmartConsoleCommandReceived(SmartConsole smartConsole, SCCommand command);
}
