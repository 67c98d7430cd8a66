package com.lormeren.smartconsole;

import android.util.Log;

/**
 * The console log: each line goes to Logcat and is sent to the clients connected to the
 * SmartConsole.
 */
public class SCLogger {
    private static SCLogger instance;

    public static synchronized SCLogger instance() {
        if (instance == null) {
            instance = new SCLogger();
        }
        return instance;
    }

    public void log(String tag, String msg) {
        Log.d(tag, msg);
        SmartConsole.instance().send(tag + ": " + msg);
    }
}
