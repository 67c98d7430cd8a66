/*
 * Routes messages to com.lormeren.logger.Logger only when enabled here.
 */
package com.lormeren.gamesapplication.helper;

import com.lormeren.logger.Logger;

/**
 * Lazily created shared instance; its messages go to the log only once enabled.
 */
public class GamesApplicationInformationHelper {
    private static GamesApplicationInformationHelper instance;

    /**
     * False until setLogEnabled(true); Logger.log also checks its own switch, so both must be on
     * for a line to appear.
     */
    private boolean logEnabled;

    public static GamesApplicationInformationHelper instance() {
        if(instance == null) {
            instance = new GamesApplicationInformationHelper();
        }
        return instance;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void log(String msg) {
        if (logEnabled) {
            Logger.log(msg);
        }
    }
}
