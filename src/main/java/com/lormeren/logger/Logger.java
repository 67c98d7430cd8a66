package com.lormeren.logger;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The libraries' shared log switch. create names the log tag and turns logs on for debuggable
 * builds; toggleLogs turns them on or off afterwards.
 */
public class Logger {
    private static String tag = "Logger";
    private static boolean enabled;

    public static void create(Context context, String logTag) {
        tag = logTag;
        enabled = isDebuggable(context);
    }

    public static void toggleLogs(boolean on) {
        enabled = on;
    }

    public static boolean isApplicationInDebugMode(Activity activity) {
        return isDebuggable(activity);
    }

    public static void log(String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    private static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
