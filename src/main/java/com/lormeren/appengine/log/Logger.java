package com.lormeren.appengine.log;

import android.util.Log;

/**
 * A named logger of one AppEngine library: lines go to Logcat under the library's tag, prefixed
 * with the logger's name.
 */
public class Logger {

    private final String tag;
    private final String name;

    private Logger(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }

    public static Logger getLogger(String tag, String name) {
        return new Logger(tag, name);
    }

    public void verbose(String message) {
        Log.v(tag, "[" + name + "] " + message);
    }
}
