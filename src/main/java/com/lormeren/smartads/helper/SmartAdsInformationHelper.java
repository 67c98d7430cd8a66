package com.lormeren.smartads.helper;

import com.lormeren.logger.Logger;

/**
 * Lazily created shared instance, plus the fixed library name; messages go to the log only once
 * enabled.
 */
public class SmartAdsInformationHelper {
    private static SmartAdsInformationHelper instance;

    private boolean logEnabled;

    public static SmartAdsInformationHelper instance() {
        if(instance == null) {
            instance = new SmartAdsInformationHelper();
        }
        return instance;
    }

    public static String getLibName() {
        return "com.lormeren.smartads";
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
