package com.galrelio.update;

/**
 * Receives the answer of AppVersionRequest.getLatestAppVersion.
 */
public interface IAppVersionRequestCallBack
{
    /**
     * @param version the latest version read from the server, or null when it could not be read
     */
    void onLatestVersionReceived(AppUpdateVersion version);
}
