/*
 * Sends a request to a fixed URL and ignores the reply. update cancels any earlier request first,
 * and both listener outcomes only clear the shared fetcher reference, so cancelPending finds
 * nothing to cancel once a request has finished.
 */
package com.galrelio.onlineservice;

import com.lormeren.currency.http.Fetcher;
import com.galrelio.util.HostSettings;

public enum KeepAliveInternetConnection {

    INSTANCE;

    //CONSTANTS
    private static final String URL_KEEP_ALIVE = HostSettings.resolve("http://www.google.com");

    //Variables
    private Fetcher fetcher;

    public void update() {
        cancelPending();
        fetcher = new Fetcher();
        fetcher.fetch(URL_KEEP_ALIVE, new Fetcher.FetcherListener() {

            @Override
            public void onFetchResponse(String content) {
                fetcher = null;
            }

            @Override
            public void onFetchFailed(Fetcher.HttpStatusCode httpStatusCode) {
                fetcher = null;
            }
        });
    }

    public void cancelPending() {
        if (fetcher != null)
            fetcher.cancel(true);

        fetcher = null;
    }
}
