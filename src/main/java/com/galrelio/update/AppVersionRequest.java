package com.galrelio.update;

import com.crashlytics.android.Crashlytics;
import com.lormeren.currency.http.Fetcher;
import com.lormeren.gamesapplication.GamesApplication;
import com.galrelio.buraco.R;
import com.galrelio.util.HostSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the latest-version JSON from a remote config endpoint and hands the parsed result to a
 * callback, or null on failure. A static field tracks one fetch at a time: starting a request
 * cancels the pending one, and the success and failure handlers both clear the field when they
 * finish. A response counts as valid only when its callStatus.status equals SUCCESS_WITH_CONTENT.
 */
public class AppVersionRequest
{

    /**
     * Format string with two %s slots, filled in order by the application id from resources and
     * the version query value.
     */
    private static final String URL_LATEST_ANDROID_VERSION = HostSettings.resolve("http://client-service.example" +
            "/client-service/mobile/config/MOBILE_VERSIONING/v1/%s?version=%s");

    /**
     * Shared by getLatestAppVersion and cancelPending; it is non-null only while a fetch is
     * outstanding.
     */
    private static Fetcher fetcher = null;

    /**
     * Recebe a última versão da aplicação pela url
     *
     * @param onReceiveCallBack call back para o recesbimento da versição.
     */
    public static void getLatestAppVersion(final IAppVersionRequestCallBack onReceiveCallBack)
    {
        // Drops any earlier fetch before starting a new one, so the static field never refers to
        // two requests at once.
        cancelPending();
        fetcher = new Fetcher();
        fetcher.fetch(String.format(URL_LATEST_ANDROID_VERSION, GamesApplication.instance().getString(R.string.application_id), "1.6.5"),
                new Fetcher.FetcherListener()
                {
                    @Override
                    public void onFetchResponse(String content)
                    {
                        // A null body is treated as a connection failure and routed to
                        // onFetchFailed, which reports null and clears the field.
                        if (content != null)
                        {
                            try
                            {
                                try
                                {
                                    AppUpdateVersion version = new AppUpdateVersion(new JSONObject(content));
                                    // A missing callStatus or status throws JSONException into the
                                    // catch below, which reports null. Any status other than
                                    // SUCCESS_WITH_CONTENT also reports null.
                                    if (version.getJson().getJSONObject("callStatus").getString("status").equals("SUCCESS_WITH_CONTENT"))
                                    {
                                        if (onReceiveCallBack != null)
                                            onReceiveCallBack.onLatestVersionReceived(version);
                                    }
                                    else
                                    {
                                        if (onReceiveCallBack != null)
                                            onReceiveCallBack.onLatestVersionReceived(null);
                                    }
                                }
                                catch (JSONException ex)
                                {
                                    ex.printStackTrace();
                                    if (onReceiveCallBack != null)
                                        onReceiveCallBack.onLatestVersionReceived(null);
                                }
                            }
                            catch (Exception ex)
                            {
                                // The outer catch gets any other exception, such as one thrown
                                // from inside the callback. It is sent to Crashlytics and the
                                // callback is not called again.
                                ex.printStackTrace();
                                Crashlytics.logException(ex);
                            }
                        }
                        else
                            onFetchFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
                        // Reached after every branch of onFetchResponse. On the null-body path
                        // onFetchFailed has already cleared it, so clearing it twice has no
                        // further effect.
                        fetcher = null;
                    }

                    @Override
                    public void onFetchFailed(Fetcher.HttpStatusCode httpStatusCode)
                    {
                        if (onReceiveCallBack != null)
                            onReceiveCallBack.onLatestVersionReceived(null);
                        fetcher = null;
                    }
                }
        );
    }

    public static void cancelPending()
    {
        if (fetcher != null)
        {
            fetcher.cancel(true);
        }
        fetcher = null;
    }
}
