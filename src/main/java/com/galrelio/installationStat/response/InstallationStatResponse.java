package com.galrelio.installationStat.response;

/**
 * Reply of the installation audit.
 */
public class InstallationStatResponse {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
