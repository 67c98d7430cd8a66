package com.galrelio.update;

public interface IAppVersionRequestCallBack
{
    /**
     * Gets the version config from the server, or null when there is none to use.
     */
    void onLatestVersionReceived(AppUpdateVersion version);
}
