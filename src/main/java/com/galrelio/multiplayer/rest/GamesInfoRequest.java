/*
 * Asks the server for game information for a player and passes the raw response body to an
 * IRestResponse. Every call shares one static Retainer slot. A call first cancels whatever request
 * is still in that slot, so at most one games-info request is tracked at a time, and the listener
 * empties the slot when its own request ends. A transport failure, or a reply with no body,
 * reaches the caller as onReceive(false, "").
 */
package com.galrelio.multiplayer.rest;

import com.lormeren.currency.http.Fetcher;
import com.lormeren.currency.http.Retainer;
import com.lormeren.currency.http.UrlParams;
import com.galrelio.util.HostSettings;

public class GamesInfoRequest {

    private static Retainer retainer;

    private static final String URL_GAMES_INFOS = HostSettings.resolve("https://www.cardportal.example/rest/mobile/game/info/BURACO");

    private GamesInfoRequest() {

    }

    public static void requestGamesInfos(String playerId, String siteAuthToken, final IRestResponse onReceiveCallBack) {

        cancelPending();
        final Retainer current = new Retainer();
        retainer = current;
        UrlParams params = new UrlParams();

        params.addParam("userId", playerId);
        params.addParam("authToken", siteAuthToken);
        retainer.retain(URL_GAMES_INFOS, params.toString(), new Retainer.RetainerListener() {

            @Override
            public void onRetainResponse(String content) {

                if (content != null) {
                    onReceiveCallBack.onReceive(true, content);
                } else {
                    onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
                }
                // The slot is cleared only if it still holds this request. If a later call has
                // already replaced it, that newer request stays tracked and can still be
                // cancelled.
                if (retainer == current) {
                    retainer = null;
                }
            }

            @Override
            public void onRetainFailed(Fetcher.HttpStatusCode httpStatusCode) {
                onReceiveCallBack.onReceive(false, "");
                if (retainer == current) {
                    retainer = null;
                }
            }
        });
    }

    public static void cancelPending() {
        if (retainer != null) {
            retainer.cancel(true);
        }
        retainer = null;
    }
}
