package com.lormeren.smartconsole;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The console log: each line goes to Logcat, is kept among the last MAX_LINES and is sent to the
 * clients connected to the SmartConsole.
 */
public class SCLogger {
    private static final int MAX_LINES = 200;
    private static SCLogger instance;

    private final List<String> lines = new ArrayList<>();

    public static synchronized SCLogger instance() {
        if (instance == null) {
            instance = new SCLogger();
        }
        return instance;
    }

    public void log(String tag, String msg) {
        Log.d(tag, msg);
        String line = tag + ": " + msg;
        synchronized (lines) {
            lines.add(line);
            if (lines.size() > MAX_LINES) {
                lines.remove(0);
            }
        }
        SmartConsole.instance().send(line);
    }

    public List<String> getLines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }
}
