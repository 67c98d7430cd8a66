/*
 * Logs a guest in through a Facebook identity. It builds form parameters, sends them with a
 * Retainer, parses the reply into a LoginResponse and hands that to an ILoginCallback, or reports
 * a connection error message instead. The single INSTANCE keeps one Retainer field. Each login
 * cancels the previous request first, and the listener clears the field when its own request ends.
 */
package com.galrelio.multiplayer.rest;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.lormeren.currency.http.Fetcher;
import com.lormeren.currency.http.Retainer;
import com.lormeren.currency.http.UrlParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.buraco.R;
import com.galrelio.multiplayer.login.CryptoBusiness;
import com.galrelio.multiplayer.rest.callback.ILoginCallback;
import com.galrelio.multiplayer.rest.response.LoginResponse;
import com.galrelio.util.DeviceInfoHelper;
import com.galrelio.util.HostSettings;

public enum LoginFacebookRequest {

    INSTANCE;

    public static final int LOGIN_MUST_SEND_EMAIL_ERROR = 9;

    private static final String LOGIN_URL = HostSettings.resolve("https://www.cardportal.example/rest/mobile/guest/login/android/facebook");
    private static final Gson GSON = new GsonBuilder().create();
    /**
     * The login request currently in flight, or null. cancelPending reads it.
     */
    private Retainer retainer;

    public void login(final Context context, long androidGuestId, String facebookUserIdentifier,
                      String oauthToken, String overridenEmail, boolean isMerge,
                      final ILoginCallback callback) {

        // The earlier login is cancelled before the field is overwritten, so that request is not
        // left running untracked.
        cancelPending();
        final Retainer current = new Retainer();
        retainer = current;
        UrlParams params = new UrlParams();

        params.addParam("application", context.getResources().getString(R.string.application_id));
        params.addParam("facebookUserIdentifier", facebookUserIdentifier);
        params.addParam("oauthToken", oauthToken);
        params.addParam("affiliate", "72");
        params.addParam("androidVendorId", DeviceInfoHelper.INSTANCE.getVendorId(context));
        params.addParam("androidGuestId", "" + androidGuestId);
        params.addParam("isMerge", "" + isMerge);
        // The email override and its token are sent together, and only when an email is given. The
        // token is CryptoBusiness.hashText of that same email with a fixed salt.
        if (overridenEmail != null) {
            params.addParam("overridenEmail", overridenEmail);
            params.addParam("overridenEmailToken", CryptoBusiness.hashText(overridenEmail, "SALT_PLACEHOLDER"));
        }

        retainer.retain(LOGIN_URL, params.toString(), new Retainer.RetainerListener() {

            @Override
            public void onRetainResponse(String content) {

                if (content != null) {
                    // A body that fails to parse is logged and reported through onError. An exception
                    // from the callback itself is only logged.
                    LoginResponse loginResponse = null;
                    try {
                        loginResponse = GSON.fromJson(content,
                                LoginResponse.class);
                        callback.onResponseReceived(loginResponse);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                        if (loginResponse == null)
                            onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
                    }
                } else {
                    onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
                }
                // The field is cleared only while it still refers to this request. A login started
                // after this one has already replaced it and must stay cancellable.
                if (retainer == current) {
                    retainer = null;
                }
            }

            @Override
            public void onRetainFailed(Fetcher.HttpStatusCode httpStatusCode) {
                // The status code is ignored. The callback gets the app's connection_error string
                // resource, so it receives display text rather than an error code.
                callback.onError(context.getString(R.string.connection_error));
                if (retainer == current) {
                    retainer = null;
                }
            }
        });
    }

    public void cancelPending() {
        if (retainer != null) {
            retainer.cancel(true);
        }
        retainer = null;
    }
}
