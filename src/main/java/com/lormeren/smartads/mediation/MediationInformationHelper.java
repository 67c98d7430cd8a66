/*
 * Lazily created singleton that every mediation adapter uses to write log lines to standard
 * output, plus fixed library name and version strings.
 */
package com.lormeren.smartads.mediation;

public class MediationInformationHelper {
    private static MediationInformationHelper instance;

    public static MediationInformationHelper instance() {
        if(instance == null) {
            instance = new MediationInformationHelper();
        }
        return instance;
    }

    public static String getLibName() {
        return "com.lormeren.smartads";
    }

    public static String getLibVersion() {
        return "1.7.6";
    }

    public void log(String msg) {
        System.out.println(msg);
    }
}
