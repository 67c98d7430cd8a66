/*
 * Adds the ADJUST_TRACKER prefix to every message and writes it both to logcat at the matching
 * priority and to the shared SCLogger instance.
 */
package com.lormeren.android.adjusttracker;

import com.lormeren.smartconsole.SCLogger;

class Logger {

    static void logDebug(String tag, String message) {
        // The level survives only in logcat; SCLogger gets the same log call at all four levels,
        // so its entries carry no priority.
        message = String.format("ADJUST_TRACKER - %s", message);
        android.util.Log.d(tag, message);
        SCLogger.instance().log(tag, message);
    }

    static void logInfo(String tag, String message) {
        message = String.format("ADJUST_TRACKER - %s", message);
        android.util.Log.i(tag, message);
        SCLogger.instance().log(tag, message);
    }

    static void logWarn(String tag, String message) {
        message = String.format("ADJUST_TRACKER - %s", message);
        android.util.Log.w(tag, message);
        SCLogger.instance().log(tag, message);
    }

    static void logError(String tag, String message) {
        message = String.format("ADJUST_TRACKER - %s", message);
        android.util.Log.e(tag, message);
        SCLogger.instance().log(tag, message);
    }

}
