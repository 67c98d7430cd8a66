/*
 * Sends account requests (email login, registration, username check and change, avatar change and
 * password reset) and passes each raw reply body to an IRestResponse. A reply with a body gives
 * onReceive(true, body); a failure or a reply with no body gives onReceive(false, ""). The
 * INSTANCE holds at most one request in a Retainer field and one in a Fetcher field. Every method
 * starts with cancelPending, which cancels both, so starting any request abandons whichever one
 * was still running. The username check alone uses the Fetcher and puts its arguments in the URL
 * path instead of form parameters.
 */
package com.galrelio.multiplayer.rest;

import android.content.Context;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.lormeren.currency.http.Fetcher;
import com.lormeren.currency.http.Retainer;
import com.lormeren.currency.http.UrlParams;
import com.galrelio.buraco.R;
import com.galrelio.multiplayer.login.CryptoBusiness;
import com.galrelio.util.DeviceInfoHelper;
import com.galrelio.util.HostSettings;

public enum RestRequestsManager {

    INSTANCE;

    final static String URL_LOGIN_GALRELIO = HostSettings.resolve("https://www.cardportal.example/rest/mobile/login/galrelio/v1");
    final static String URL_LOGIN_FACEBOOK = HostSettings.resolve("https://www.cardportal.example/rest/mobile/login/facebook/v1");
    final static String URL_REGISTER = HostSettings.resolve("https://www.cardportal.example/rest/mobile/register/new/v1");
    final static String URL_CHECK_USERNAME = HostSettings.resolve("https://www.cardportal.example/rest/mobile/profile/username/verify/");
    final static String URL_CHANGE_USERNAME = HostSettings.resolve("https://www.cardportal.example/rest/mobile/profile/username/change");
    final static String URL_CHANGE_AVATAR = HostSettings.resolve("https://www.cardportal.example/rest/mobile/profile/avatar/change");
    final static String URL_FORGOT_PASSWORD = HostSettings.resolve("https://www.cardportal.example/rest/mobile/mail/forgotpassword");

    /**
     * Holds only the username-check request, which is the one call made through Fetcher.
     */
    private Fetcher fetcher;
    /**
     * Holds the form-parameter request in flight for every other method. It is null once that
     * request ends or is cancelled.
     */
    private Retainer retainer;

    public void doLoginGalrelio(Context context, String pEmail, String pPwd, final IRestResponse onReceiveCallBack) {

        // Both fields are cancelled here, so a login started during a pending registration or
        // username check stops that request too.
        cancelPending();
        final Retainer current = new Retainer();
        retainer = current;
        UrlParams params = new UrlParams();
        params.addParam("email", pEmail);
        params.addParam("password", pPwd);
        params.addParam("deviceId", DeviceInfoHelper.INSTANCE.getDeviceIndentifier());
        params.addParam("application", context.getString(R.string.application_id));
        retainer.retain(URL_LOGIN_GALRELIO, params.toString(), new Retainer.RetainerListener() {

            @Override
            public void onRetainResponse(String content) {

                if (content != null) {
                    // An exception thrown by the caller's callback is logged to the console and
                    // Crashlytics instead of escaping the listener, so the field is still cleared
                    // below.
                    try {
                        onReceiveCallBack.onReceive(true, content);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }
                } else {
                    onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
                }
                // If a newer request replaced the field while this one was running, the field is
                // left alone. Clearing it would make the newer request impossible to cancel.
                if (retainer == current) {
                    retainer = null;
                }
            }

            @Override
            public void onRetainFailed(Fetcher.HttpStatusCode httpStatusCode) {
                // The status code is dropped, so callers only ever see false and an empty body on
                // failure.
                onReceiveCallBack.onReceive(false, "");
                if (retainer == current) {
                    retainer = null;
                }
            }
        });
    }

    public void doRegisterNewUser(Context context, String pEmail, String pPwd, Integer affiliate,
                                  Integer tag, Integer subtag,
                                  final IRestResponse onReceiveCallBack) {
        cancelPending();
        final Retainer current = new Retainer();
        retainer = current;

        String registrationHashed = CryptoBusiness.hashText(pEmail + "|" + pPwd, "SALT_PLACEHOLDER");

        UrlParams params = new UrlParams();
        params.addParam("email", pEmail);
        params.addParam("password", pPwd);
        params.addParam("deviceId", DeviceInfoHelper.INSTANCE.getDeviceIndentifier());
        params.addParam("application", context.getString(R.string.application_id));
        params.addParam("registerToken", registrationHashed);

        // A null affiliate falls back to the fixed value "72". Otherwise its decimal text is sent,
        // so 5 becomes "5".
        if (affiliate == null) {
            params.addParam("affiliate", "72");
        } else {
            params.addParam("affiliate", "" + affiliate);
        }

        // Tag and subtag are optional and are left out of the parameters entirely when null.
        if (tag != null) {
            params.addParam("tag", "" + tag);
        }

        if (subtag != null) {
            params.addParam("subtag", "" + subtag);
        }
        params.addParam("deviceId", DeviceInfoHelper.INSTANCE.getDeviceIndentifier());

        retainer.retain(URL_REGISTER, params.toString(), new Retainer.RetainerListener() {

            @Override
            public void onRetainResponse(String content) {

                if (content != null) {
                    try {
                        onReceiveCallBack.onReceive(true, content);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }
                } else {
                    // A reply with no body is sent down the failure path, so the callback sees
                    // (false, "") rather than (true, null).
                    onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
                }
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

    public void checkUsername(String pUsername, String authToken,
                              final IRestResponse onReceiveCallBack) {

        cancelPending();
        // cancelPending has just emptied both fields, so this Fetcher becomes the only tracked
        // request.
        fetcher = new Fetcher();

        // Username and auth token are percent-encoded and appended as path segments, e.g.
        // ".../verify/bob/abc" for "bob" and "abc".
        fetcher.fetch(URL_CHECK_USERNAME + Uri.encode(pUsername) + "/" + Uri.encode(authToken), new Fetcher.FetcherListener() {

            @Override
            public void onFetchResponse(String content) {

                if (content != null) {
                    try {
                        onReceiveCallBack.onReceive(true, content);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }
                } else {
                    onFetchFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
                }
                // The field is cleared once the check ends, on success here and on failure in
                // onFetchFailed.
                fetcher = null;
            }

            @Override
            public void onFetchFailed(Fetcher.HttpStatusCode httpStatusCode) {
                onReceiveCallBack.onReceive(false, "");
                fetcher = null;
            }
        });
    }

    public void doChangeUsername(String pUserID, String pUsername, String authToken,
                                 final IRestResponse onReceiveCallBack) {

        cancelPending();
        final Retainer current = new Retainer();
        retainer = current;

        UrlParams params = new UrlParams();
        // The new username travels as a form parameter together with the user id and token, not in
        // the path as in checkUsername.
        params.addParam("newUsername", pUsername);
        params.addParam("userId", pUserID);
        params.addParam("authToken", authToken);

        retainer.retain(URL_CHANGE_USERNAME, params.toString(), new Retainer.RetainerListener() {

            @Override
            public void onRetainResponse(String content) {

                if (content != null) {
                    try {
                        onReceiveCallBack.onReceive(true, content);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }
                } else {
                    onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
                }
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

    public void doChangeAvatar(String pUserID, int pAvatar, String authToken,
                               final IRestResponse onReceiveCallBack) {

        cancelPending();
        final Retainer current = new Retainer();
        retainer = current;

        UrlParams params = new UrlParams();
        // The avatar number is sent as its decimal text, so 12 becomes "12".
        params.addParam("newAvatar", "" + pAvatar);
        params.addParam("userId", pUserID);
        params.addParam("authToken", authToken);

        retainer.retain(URL_CHANGE_AVATAR, params.toString(), new Retainer.RetainerListener() {

            @Override
            public void onRetainResponse(String content) {

                if (content != null) {
                    try {
                        onReceiveCallBack.onReceive(true, content);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }
                } else {
                    onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
                }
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

    public void forgotPassword(String pEmail, final IRestResponse onReceiveCallBack) {

        cancelPending();
        final Retainer current = new Retainer();
        retainer = current;

        UrlParams params = new UrlParams();
        // The reset request carries only the email, with no user id or auth token.
        params.addParam("email", "" + pEmail);

        retainer.retain(URL_FORGOT_PASSWORD, params.toString(), new Retainer.RetainerListener() {

            @Override
            public void onRetainResponse(String content) {

                if (content != null) {
                    try {
                        onReceiveCallBack.onReceive(true, content);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }
                } else {
                    onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
                }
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

    /**
     * Both pending requests are cancelled with cancel(true) and then forgotten. With nothing
     * pending, this only leaves both fields null.
     */
    public void cancelPending() {
        if (fetcher != null) {
            fetcher.cancel(true);
        }
        if (retainer != null) {
            retainer.cancel(true);
        }
        fetcher = null;
        retainer = null;
    }
}
