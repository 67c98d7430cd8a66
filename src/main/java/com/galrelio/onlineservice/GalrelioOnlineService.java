/*
 * Supplies a count of players online as a string, taken from a web endpoint or, failing that,
 * estimated from the hour of day. updateTotalOnline starts at most one fetch per minute, and its
 * listener parses the JSON reply with Gson, stores the count in totalOnline and passes it to any
 * registered callback. getTotalOnlineWithCallBack answers at once from a stored server count, or
 * else registers the callback for the next fetch. The single enum instance keeps the count, flags,
 * fetcher and timestamp for every caller.
 */
package com.galrelio.onlineservice;

import com.crashlytics.android.Crashlytics;
import com.lormeren.currency.http.Fetcher;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Random;
import com.galrelio.util.HostSettings;

public enum GalrelioOnlineService {

    INSTANCE;

    //CONSTANTS
    private static final int NUM_PLAYERS_HOUR_0_2 = 1000;
    private static final int NUM_PLAYERS_HOUR_2_7 = 500;
    private static final int NUM_PLAYERS_HOUR_7_10 = 1000;
    private static final int NUM_PLAYERS_HOUR_10_14 = 1500;
    private static final int NUM_PLAYERS_HOUR_14_18 = 3000;
    private static final int NUM_PLAYERS_HOUR_18_22 = 6000;
    private static final int NUM_PLAYERS_HOUR_22_0 = 4000;
    //Cache expiration time = 1 minute = 60000ms
    private static final long CACHE_EXPIRATION_TIME_IN_MS = 60000;
    private static final String URL_GALRELIO_TOTAL_ONLINE = HostSettings.resolve("http://www.cardgames.example/rest/mobile/game/totalplayerscategory/BURACO");

    //Instances
    private static Random random = new Random();
    private static Gson gson = new Gson();

    //Variables
    private IGalrelioOnlineCallBack callBack;
    private Fetcher fetcher;
    private String totalOnline = null;
    private boolean hasUpdatedOnline = false;
    private boolean hasEstimatedNumber = false;
    private long lastTimeUpdated = 0;

    // Fallback estimate based on the hour of the day, used when the server count is unavailable
    private void estimateTotalPlayersOnline() {
        // Runs once for the enum instance: after the first estimate, later failures leave
        // totalOnline unchanged.
        if (!hasEstimatedNumber) {
            hasEstimatedNumber = true;

            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int minUsersOnline;
            if (currentHour < 2)
                minUsersOnline = NUM_PLAYERS_HOUR_0_2;
            else if (currentHour < 7)
                minUsersOnline = NUM_PLAYERS_HOUR_2_7;
            else if (currentHour < 10)
                minUsersOnline = NUM_PLAYERS_HOUR_7_10;
            else if (currentHour < 14)
                minUsersOnline = NUM_PLAYERS_HOUR_10_14;
            else if (currentHour < 18)
                minUsersOnline = NUM_PLAYERS_HOUR_14_18;
            else if (currentHour < 22)
                minUsersOnline = NUM_PLAYERS_HOUR_18_22;
            else
                minUsersOnline = NUM_PLAYERS_HOUR_22_0;

            // Example: at 15:00 the band base is 3000 and nextInt(1000) adds 0 to 999, giving a
            // string from "3000" to "3999".
            totalOnline = minUsersOnline + random.nextInt(NUM_PLAYERS_HOUR_0_2) + "";
        }
    }

    public void updateTotalOnline() {
        long currentTime = System.currentTimeMillis();
        // lastTimeUpdated starts at 0, so the first call always fetches, and after an update at t
        // ms, calls before t + 60000 do nothing. Only a reply that parses sets the timestamp, so a
        // failed fetch lets the next call retry.
        if ((currentTime - lastTimeUpdated) >= CACHE_EXPIRATION_TIME_IN_MS) {
            // Cancels any fetch still in flight before the fetcher reference is replaced.
            cancelPending();
            fetcher = new Fetcher();
            fetcher.fetch(URL_GALRELIO_TOTAL_ONLINE, new Fetcher.FetcherListener() {

                @Override
                public void onFetchResponse(String content) {
                    if (content != null) {
                        try {
                            GalrelioTotalOnlineResponse galrelioTotalOnlineResponse = gson.fromJson(content, GalrelioTotalOnlineResponse.class);
                            // An unsuccessful reply falls back to the estimate and does not notify
                            // the callback.
                            if (galrelioTotalOnlineResponse.isSuccess()) {
                                totalOnline = galrelioTotalOnlineResponse.getTotalPlayers() + "";

                                hasUpdatedOnline = true;
                                if (callBack != null)
                                    callBack.onReceiveTotalOnline(totalOnline);
                            } else {
                                estimateTotalPlayersOnline();
                            }

                            lastTimeUpdated = System.currentTimeMillis();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    } else {
                        // A null body is treated as a connection failure, so it also ends in the
                        // estimate.
                        onFetchFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
                    }
                    fetcher = null;
                }

                @Override
                public void onFetchFailed(Fetcher.HttpStatusCode httpStatusCode) {
                    estimateTotalPlayersOnline();
                    fetcher = null;
                }
            });
        }
    }

    public void getTotalOnlineWithCallBack(IGalrelioOnlineCallBack callBack) {
        // Once a server count exists, the caller is answered immediately and unregistered, so the
        // refresh below updates totalOnline without calling it again; before that, the callback is
        // kept and is called only when a fetch succeeds.
        if (hasUpdatedOnline) {
            this.callBack = null;

            callBack.onReceiveTotalOnline(totalOnline);

            updateTotalOnline();
        } else {
            this.callBack = callBack;

            updateTotalOnline();
        }
    }

    public String getTotalOnline() {
        // With no value yet, the hour-based estimate fills totalOnline synchronously, so this
        // never returns null.
        if (totalOnline == null)
            estimateTotalPlayersOnline();

        return totalOnline;
    }

    public void cancelPending() {
        if (fetcher != null)
            fetcher.cancel(true);

        fetcher = null;
    }
}
