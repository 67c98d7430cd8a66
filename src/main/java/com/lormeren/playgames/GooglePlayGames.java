/*
 * Wraps one GoogleApiClient for Play Games and Plus: sign-in and sign-out, leaderboard and
 * achievement screens, scores, events, and an account email with an OAuth token. Sign-in state is
 * persisted in default SharedPreferences and reloaded when the singleton is built. Connection work
 * is asynchronous: connect() stores the activity and a ConnectCallback in fields, the client later
 * reports to onConnected or onConnectionFailed, and those read the same fields. Resolution and
 * OAuth screens return through onActivityResult, which the host activity must forward. Writes made
 * while disconnected are queued in GPGCacheManager and flushed on the next connection.
 */
package com.lormeren.playgames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.Plus;

import java.io.IOException;

/**
 * Receives the client's connection callbacks itself, so onConnected and onConnectionFailed act on
 * whichever activity and callback the last connect-style call stored.
 */
public class GooglePlayGames
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Error codes passed to ConnectCallback.onFailed and CredentialsCallback.onFailed: 1 for
     * unexpected errors and misconfiguration, 2 for network, timeout, sign-in, license and token
     * IO failures, 3 when the user cancels or the connection is interrupted.
     */
    public static final int ERROR_CODE_LOGIN_ERROR         = 1;
    public static final int ERROR_CODE_LOGIN_FAILED        = 2;
    public static final int ERROR_CODE_LOGIN_USER_CANCELED = 3;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so they must
     * stay distinct from any other request codes the host activity uses.
     */
    public static final int RESOLUTION_REQUEST_CODE   = 50;
    public static final int LEADERBOARD_REQUEST_CODE  = 51;
    public static final int ACHIEVEMENTS_REQUEST_CODE = 52;
    public static final int PLUS_OAUTH_REQUEST_CODE   = 53;

    /**
     * Keys in the default SharedPreferences; INITIALIZED marks that defaults have been written
     * once.
     */
    private static final String INITIALIZED           = "initialized";
    private static final String PLAYER_SIGNED_OUT     = "player_signed_out";
    private static final String SHOULD_SHOW_TOP_POPUPS = "should_show_top_popups";

    /**
     * Set only by createInstance; instance() returns null until that has run.
     */
    private static GooglePlayGames instance = null;

    private Context appCtx;
    private SharedPreferences prefs;
    private GoogleApiClient apiClient;
    private GPGCacheManager cacheManager;
    /**
     * Persisted under PLAYER_SIGNED_OUT; while true, connect() does nothing and offline events are
     * discarded rather than queued.
     */
    private boolean playerSignedOut           = false;
    /**
     * True while a resolution screen started from onConnectionFailed is open, so a second failure
     * callback does not launch another one; cleared when the result comes back or starting the
     * screen fails.
     */
    private boolean resolvingConnectionFailure = false;
    private boolean shouldShowTopPopups         = false;
    /**
     * Not persisted, so the signed-in toast shows on the first connection of each instance rather
     * than once per install.
     */
    private boolean showFirstLoginMessage      = true;
    /**
     * Set once a resolution result carries the status that isInternetError checks for; afterwards
     * shouldConnect refuses to connect while no network is available. Nothing in this class clears
     * it.
     */
    private boolean preventConnectWithoutInternet = false;

    /**
     * Target for resolution screens and UI-thread callbacks in onConnectionFailed and
     * requestForResolution; replaced by every connect, signIn, show and credentials call.
     */
    private Activity currentActivity;
    /**
     * Callback for the connection attempt in progress; connect overwrites it, including with null,
     * and the wrapper callbacks reset it to null after delivering a result.
     */
    private ConnectCallback connectCallback;
    /**
     * Held while a token request may need the OAuth consent screen, so requestForOauthToken can
     * retry or fail against the same caller.
     */
    private CredentialsCallback credentialsCallback;

    /**
     * Loads persisted settings before building the client because the popup gravity given to the
     * builder comes from shouldShowTopPopups. The application context is kept so the singleton
     * holds no activity.
     */
    private GooglePlayGames(Context ctx) {
        log(getClass(), "constructor called");

        appCtx = ctx.getApplicationContext();
        prefs  = PreferenceManager.getDefaultSharedPreferences(appCtx);
        setupConfigs();

        Games.GamesOptions gOpts = Games.GamesOptions.builder()
                .setShowConnectingPopup(true)
                .build();

        // Requests the Games and Plus APIs with the scopes the Games calls and the credentials
        // request rely on; the connecting popup is enabled and placed at top or center from the
        // loaded setting.
        apiClient = new GoogleApiClient.Builder(appCtx)
                .addApi(Games.API, gOpts)
                .addScope(Games.SCOPE_GAMES)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .setGravityForPopups(shouldShowTopPopups ? Gravity.TOP : Gravity.CENTER)
                .build();

        // Queued offline writes live in their own private preferences file, separate from the
        // default preferences used for sign-in state.
        cacheManager = new GPGCacheManager(ctx.getSharedPreferences("events_cache_manager",
                Context.MODE_PRIVATE));
    }

    public static GooglePlayGames instance() {
        return instance;
    }

    /**
     * Creates the singleton on first call only; later calls ignore their context. Must run before
     * instance() is used.
     */
    public static void createInstance(Context ctx) {
        if (instance == null) {
            instance = new GooglePlayGames(ctx);
        }
    }

    /**
     * On first run writes the current defaults (not signed out, centered popups) and marks the
     * store initialized; on later runs reads both flags back.
     */
    private void setupConfigs() {
        boolean initialized = prefs.getBoolean(INITIALIZED, false);
        log(getClass(), "setupConfigs: initialized - %s, playerSignedOut - %s", initialized, playerSignedOut);
        if (!initialized) {
            saveConfigs();
        }
        else {
            playerSignedOut    = prefs.getBoolean(PLAYER_SIGNED_OUT, false);
            shouldShowTopPopups = prefs.getBoolean(SHOULD_SHOW_TOP_POPUPS, false);
        }
    }

    /**
     * Writes all three keys asynchronously with apply(); setGravityForPopups also calls it to
     * persist a gravity change.
     */
    private void saveConfigs() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(INITIALIZED, true);
        edit.putBoolean(PLAYER_SIGNED_OUT, playerSignedOut);
        edit.putBoolean(SHOULD_SHOW_TOP_POPUPS, shouldShowTopPopups);
        edit.apply();
    }

    public void connect(final Activity activity) {
        connect(activity, null);
    }

    /**
     * Stores the activity and callback before connecting so onConnected and onConnectionFailed can
     * report to them. If shouldConnect refuses, nothing happens and the callback is never invoked,
     * for example when the player signed out or the client is already connecting.
     */
    public void connect(final Activity activity, ConnectCallback callback) {
        currentActivity                = activity;
        connectCallback = callback;
        // Cleared here so a fresh request is not blocked by a resolution flag left over from an
        // earlier attempt.
        resolvingConnectionFailure     = false;
        log(getClass(), "connect()");
        log(getClass(), "playerSignedOut: %s - resolvingConnectionFailure: %s - apiClient.isConnected: %s - apiClient.isConnecting: %s",
                playerSignedOut, resolvingConnectionFailure, apiClient.isConnected(), apiClient.isConnecting()
        );
        if (shouldConnect()) {
            log(getClass(), "trying to connect...");

            apiClient.connect();
        }
    }

    /**
     * Connects only when the player has not signed out, no resolution is open, the client is idle,
     * and either the network is up or no resolution result has set preventConnectWithoutInternet.
     * Example: after a user cancels sign-in, playerSignedOut is true and this returns false until
     * signIn clears it.
     */
    private boolean shouldConnect() {
        return !playerSignedOut
                && !resolvingConnectionFailure
                && !apiClient.isConnected()
                && !apiClient.isConnecting()
                && (InternetStatus.isInternetAvailable(appCtx) || !preventConnectWithoutInternet);
    }

    /**
     * Disconnects without touching playerSignedOut, so a later connect() will reconnect; signOut,
     * by contrast, also persists the signed-out state.
     */
    public void disconnect() {
        log(getClass(), "disconnect()");
        if (apiClient.isConnected() || apiClient.isConnecting()) {
            log(getClass(), "trying to disconnect...");
            apiClient.disconnect();
        }
    }

    /**
     * Explicit sign-in: clears and persists the signed-out flag first so shouldConnect allows the
     * attempt, then connects with a wrapper callback that reports to the caller on the UI thread.
     */
    public void signIn(final Activity activity, final ConnectCallback callback) {
        currentActivity = activity;
        log(getClass(), "signIn()");
        if (playerSignedOut) {
            playerSignedOut = false;
            prefs.edit().putBoolean(PLAYER_SIGNED_OUT, playerSignedOut).apply();
        }

        connect(activity, new ConnectCallback() {
            @Override
            public void onSuccess() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onSuccess();
                    }
                });
                // Clears the stored callback so later reconnects do not report to this caller
                // again.
                connectCallback = null;
            }

            @Override
            public void onFailed(final int errorCode) {
                // Lets a later attempt start a new resolution after this one failed.
                resolvingConnectionFailure = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onFailed(errorCode);
                    }
                });
                connectCallback = null;
            }
        });
    }

    public void signOut() {
        signOut(false);
    }

    /**
     * alreadySignedOut is true when the Games screens return RESULT_RECONNECT_REQUIRED, so
     * Games.signOut is skipped and only the client is disconnected.
     */
    public void signOut(boolean alreadySignedOut) {
        log(getClass(), "signOut()");
        // Even when nothing is connected the flag is still persisted, so the next connect() does
        // nothing until signIn.
        if (playerSignedOut || !apiClient.isConnected()){
            log(getClass(), "already signed out, nothing will be done...");
            playerSignedOut = true;
            prefs.edit().putBoolean(PLAYER_SIGNED_OUT, playerSignedOut).apply();
            return;
        }

        if (!alreadySignedOut) Games.signOut(apiClient);

        apiClient.disconnect();
        playerSignedOut = true;
        prefs.edit().putBoolean(PLAYER_SIGNED_OUT, playerSignedOut).apply();

        log(getClass(), "trying to sign out...");
    }

    public boolean isConnected() {
        return apiClient.isConnected();
    }

    public boolean playerExplicitySignedOut() {
        return playerSignedOut;
    }

    /**
     * Applies the gravity to the live client and persists it so the next constructor passes the
     * same gravity to the builder.
     */
    public void setGravityForPopups(boolean shouldShowTopPopups) {
        this.shouldShowTopPopups = shouldShowTopPopups;
        Games.setGravityForPopups(apiClient, shouldShowTopPopups ? Gravity.TOP : Gravity.CENTER);
        saveConfigs();
    }

    /**
     * Exceptions from the Games call are printed and otherwise ignored.
     */
    public void setViewForPopups(View view) {
        try {
            Games.setViewForPopups(apiClient, view);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * If connected, opens the leaderboards screen with LEADERBOARD_REQUEST_CODE; otherwise
     * connects and, on success, calls itself again on the UI thread, now taking the connected
     * branch. A failed connection notifies no one.
     */
    public void showLeaderboards(final Activity activity) {
        currentActivity                = activity;
        resolvingConnectionFailure     = false;
        if (isConnected()) {
            log(getClass(), "showLeaderboards: presenting leaderboards UI...");
            currentActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(apiClient),
                    LEADERBOARD_REQUEST_CODE);
        } else {
            log(getClass(), "showLeaderboards: not connected...");
            connect(activity, new ConnectCallback() {
                @Override
                public void onSuccess() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLeaderboards(activity);
                        }
                    });
                    connectCallback = null;
                }

                @Override
                public void onFailed(int errorCode) {
                    resolvingConnectionFailure = false;
                    connectCallback = null;
                }
            });
        }
    }

    /**
     * Sends the increment immediately when connected; otherwise queues it unless the player has
     * signed out, in which case the event is discarded.
     */
    public void submitEvent(@NonNull String eventId, int value) {
        log(getClass(), "submitEvent(eventId: %s, value: %d)", eventId, value);
        if(isConnected()){
            log(getClass(), "submitEvent: isConnected() - sending right now");
            Games.Events.increment(apiClient, eventId, value);
            return;
        }

        if (!playerSignedOut) {
            log(getClass(), "submitEvent: not connected, caching event, eventId-%s, value-%d",
                    eventId, value);
            cacheManager.addObject(GPGCacheManager.ObjectType.EVENT, eventId, value);
        }
        else {
            log(getClass(), "submitEvent: playerSignedOut, not sending and not caching - eventId-%s, value-%d",
                    eventId, value);
        }
    }

    /**
     * Same flow as the valued overload with an increment of 1, but queues through the cache's
     * two-argument addObject.
     */
    public void submitEvent(@NonNull String eventId) {
        log(getClass(), "submitEvent(eventId: %s)", eventId);

        if(isConnected()){
            log(getClass(), "submitEvent: isConnected() - sending right now");
            Games.Events.increment(apiClient, eventId, 1);
            return;
        }

        if (!playerSignedOut) {
            log(getClass(), "submitEvent: not connected, caching event, eventId-%s", eventId);
            cacheManager.addObject(GPGCacheManager.ObjectType.EVENT, eventId);
        }
        else {
            log(getClass(), "submitEvent: playerSignedOut, not sending and not caching - eventId-%s", eventId);
        }
    }

    /**
     * Mirrors showLeaderboards for the achievements screen with ACHIEVEMENTS_REQUEST_CODE.
     */
    public void showAchievements(final Activity activity) {
        currentActivity                = activity;
        resolvingConnectionFailure     = false;
        if (isConnected()) {
            log(getClass(), "showAchievements: presenting achievements UI...");
            currentActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient),
                    ACHIEVEMENTS_REQUEST_CODE);
        } else {
            log(getClass(), "showAchievements: not connected...");
            connect(activity, new ConnectCallback() {
                @Override
                public void onSuccess() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAchievements(activity);
                        }
                    });

                    connectCallback = null;
                }

                @Override
                public void onFailed(int errorCode) {
                    resolvingConnectionFailure = false;
                    connectCallback = null;
                }
            });
        }
    }

    /**
     * Resolves the string resource to the board id, then submits or queues. Unlike submitEvent,
     * scores are queued even when the player has signed out.
     */
    public void submitScore(Activity activity, @StringRes int boardId, int score) {
        final String board = appCtx.getString(boardId);

        if (isConnected()) {
            log(getClass(),
                    "submitScore: submiting score: " + score + " for boardId: " + board);

            Games.Leaderboards.submitScore(apiClient, board, score);
        } else {
            log(getClass(), "submitScore: not connected...");
            log(getClass(),
                    "submitScore: caching score, board-" + board + ", score-" + score);
            cacheManager.addObject(GPGCacheManager.ObjectType.SCORE, board, score);
        }
    }

    /**
     * Unlocks now when connected, otherwise queues the id as an ACHIEVEMENT entry with no step
     * count.
     */
    public void unlockAchievement(Activity activity, @StringRes int achievementId) {
        final String ach = appCtx.getString(achievementId);

        if (isConnected()) {
            log(getClass(),
                    "addObject: unlocking achievement id: " + ach);

            Games.Achievements.unlock(apiClient, ach);
        } else {
            log(getClass(), "addObject: not connected...");
            log(getClass(),
                    "addObject: caching achievement, achievement id-" + ach);
            cacheManager.addObject(GPGCacheManager.ObjectType.ACHIEVEMENT, ach);
        }
    }

    /**
     * Increments by steps now when connected, or queues an ACHIEVEMENT entry carrying the step
     * count.
     */
    public void incrementAchievement(Activity activity, @StringRes int achievementId, int steps) {
        final String ach = appCtx.getString(achievementId);

        if (isConnected()) {
            log(getClass(),
                    "addObject: incrementing " + steps + " steps for achievement id: " + ach);

            Games.Achievements.increment(apiClient, ach, steps);
        } else {
            log(getClass(), "addObject: not connected...");
            log(getClass(),
                    "addObject: caching achievement, achievement id-" + ach + ", steps-" + steps);
            cacheManager.addObject(GPGCacheManager.ObjectType.ACHIEVEMENT, ach, steps);
        }
    }

    /**
     * Single-step shorthand routed through the three-argument overload.
     */
    public void incrementAchievement(Activity activity, @StringRes int achievementId) {
        incrementAchievement(activity, achievementId, 1);
    }

    /**
     * Runs on each successful connection: shows the signed-in toast once per instance, flushes
     * queued writes through the now-connected client, then reports success to the stored callback.
     */
    @Override
    public void onConnected(Bundle bundle) {
        log(getClass(), "onConnected: " + bundle);

        if(showFirstLoginMessage) {
            Toast.makeText(appCtx, R.string.play_signed_in, Toast.LENGTH_LONG).show();
            showFirstLoginMessage = false;
        }

        // Flushing first means queued scores and events are published before the caller's success
        // handler runs.
        cacheManager.publishPendingObjects(apiClient);
        if (connectCallback != null) connectCallback.onSuccess();
    }

    /**
     * Ensures a connection via signIn, then fetches the account name and an OAuth token off the
     * calling thread and delivers them on the UI thread. Calling it clears an explicit sign-out,
     * because signIn resets that flag.
     */
    public void requestSignedUserCredentials(final Activity activity, final CredentialsCallback callback) {
        currentActivity = activity;
        if (!isConnected()) {
            signIn(activity, new ConnectCallback() {
                @Override
                public void onSuccess() {
                    // Runs again now that the client is connected, so this time the else branch
                    // fetches the credentials.
                    requestSignedUserCredentials(activity, callback);
                    connectCallback = null;
                }

                @Override
                public void onFailed(final int errorCode) {
                    resolvingConnectionFailure = false;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) callback.onFailed(errorCode);
                        }
                    });
                    connectCallback = null;
                }
            });
        } else {
            // Kept so requestForOauthToken can resume this request if consent is needed.
            credentialsCallback = callback;
            // getAccountName and getToken block, so they run on AsyncTask's background executor
            // rather than the calling thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String userEmail = null;
                    try {
                        log(getClass(), "onConnect Plus API getting account name!");
                        // If this throws, userEmail stays null and getToken below is still called
                        // with it.
                        userEmail = Plus.AccountApi.getAccountName(apiClient);
                        log(getClass(), "onConnect Plus API getAccountName: " + userEmail);
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        log(getClass(), "onConnect GoogleAuthUtil getting Oauth Token!");
                        // Requests a token for the profile and email scopes of the account found
                        // above.
                        final String token = GoogleAuthUtil.getToken(appCtx, userEmail,
                                "oauth2:profile email");
                        log(getClass(), "onConnect GoogleAuthUtil getToken: " + (token != null ? "received" : "null"));
                        final String email = userEmail;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) callback.onSuccess(email, token);
                            }
                        });
                    } catch (UserRecoverableAuthException ex) {
                        // Consent is needed: the intent from the exception is launched with
                        // PLUS_OAUTH_REQUEST_CODE and the callback is not called yet.
                        ex.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.startActivityForResult(ex.getIntent(), PLUS_OAUTH_REQUEST_CODE);
                            }
                        });
                        // Returns before clearing credentialsCallback so requestForOauthToken can
                        // still retry or report to it.
                        return;

                    } catch (IOException ex) {
                        // IO failures while fetching the token are reported as
                        // ERROR_CODE_LOGIN_FAILED.
                        ex.printStackTrace();
                        if (callback != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailed(ERROR_CODE_LOGIN_FAILED);
                                }
                            });
                        }
                    } catch (GoogleAuthException ex) {
                        // Non-recoverable auth errors, and in the last catch any other exception,
                        // are reported as ERROR_CODE_LOGIN_ERROR.
                        ex.printStackTrace();
                        if (callback != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailed(ERROR_CODE_LOGIN_ERROR);
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (callback != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailed(ERROR_CODE_LOGIN_ERROR);
                                }
                            });
                        }
                    }

                    // Reached after success or a reported failure; only the consent path above
                    // keeps the callback.
                    credentialsCallback = null;
                }
            });
        }
    }

    /**
     * Either starts the resolution screen the result offers, or maps the failure to one of the
     * ERROR_CODE values and reports it on the UI thread. Skipped entirely while a resolution is
     * already open, so those failures reach no callback.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        log(getClass(), "onConnectionFailed: " + connectionResult.toString());

        if (!resolvingConnectionFailure) {
            if (connectionResult.hasResolution()) {
                log(getClass(), "onConnectionFailed: trying resolution...");
                try {
                    // Set before starting so a failure callback arriving while the screen opens is
                    // ignored; requestForResolution clears it when the result returns.
                    resolvingConnectionFailure = true;
                    connectionResult.startResolutionForResult(currentActivity, RESOLUTION_REQUEST_CODE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                    // Starting the screen failed, so the flag is cleared to allow another attempt
                    // and the failure is reported as an error.
                    resolvingConnectionFailure = false;
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (connectCallback != null) connectCallback.onFailed(ERROR_CODE_LOGIN_ERROR);
                        }
                    });
                }
            } else {
                log(getClass(), "onConnectionFailed: no resolution, showing error...");
                resolvingConnectionFailure = false;
                Crashlytics.logException(new GPGLoginErrorException(connectionResult.toString()));
                // Final so the UI-thread Runnable below can capture it.
                final int error;
                // Example: TIMEOUT maps to ERROR_CODE_LOGIN_FAILED (2), CANCELED to
                // ERROR_CODE_LOGIN_USER_CANCELED (3), and any code not listed here to
                // ERROR_CODE_LOGIN_ERROR (1).
                if (connectionResult.getErrorCode() == ConnectionResult.CANCELED
                        || connectionResult.getErrorCode() == ConnectionResult.INTERRUPTED) {
                    error = ERROR_CODE_LOGIN_USER_CANCELED;
                } else if (connectionResult.getErrorCode() == ConnectionResult.NETWORK_ERROR
                        || connectionResult.getErrorCode() == ConnectionResult.TIMEOUT) {
                    error = ERROR_CODE_LOGIN_FAILED;
                } else {
                    error = ERROR_CODE_LOGIN_ERROR;
                }

                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (connectCallback != null) connectCallback.onFailed(error);
                    }
                });
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        log(getClass(), "onConnectionSuspended: " + cause);
    }

    /**
     * Must be called from the host activity's onActivityResult for resolution, leaderboard,
     * achievement and OAuth results to take effect; other request codes are only logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final String extras = (data != null && data.getExtras() != null) ? data.getExtras().toString() : "null";
        log(getClass(), "onActivityResult: code - " + requestCode +
                ", result - " + resultCode + ", intent - " + extras);

        // Checked before dispatch so that a reconnect triggered by requestForResolution already
        // sees the flag.
        if (isInternetError(requestCode, resultCode, data)) {
            preventConnectWithoutInternet = true;
        }

        switch (requestCode) {
            case RESOLUTION_REQUEST_CODE:
                requestForResolution(resultCode, data);
                break;
            case LEADERBOARD_REQUEST_CODE:
                requestForLeaderboards(resultCode, data);
                break;
            case ACHIEVEMENTS_REQUEST_CODE:
                requestForAchievements(resultCode, data);
                break;
            case PLUS_OAUTH_REQUEST_CODE:
                requestForOauthToken(resultCode, data);
                break;
            default:
                log(getClass(), "onActivityResult: unknown request code...");
                break;
        }
    }

    /**
     * Handles the result of the screen started in onConnectionFailed. RESULT_OK retries the
     * connection with the same callback; a cancel persists the signed-out state; other results
     * report an error code without changing state.
     */
    void requestForResolution(int resultCode, Intent data) {
        resolvingConnectionFailure = false; // Indicate resolution is complete

        switch (resultCode) {
            case Activity.RESULT_OK:
                log(getClass(), "onActivityResult: result_ok");
                // Reuses connectCallback so the original caller still hears the outcome of the
                // retry.
                connect(currentActivity, connectCallback); // Try to sign in one more time
                break;

            case Activity.RESULT_CANCELED: // the user canceled the sign in
                log(getClass(), "onActivityResult: result_canceled");

                // Persisted so later connect() calls do nothing until the player signs in
                // explicitly.
                playerSignedOut = true;
                prefs.edit().putBoolean(PLAYER_SIGNED_OUT, playerSignedOut).apply();
                log(getClass(), "onActivityResult: remembering that the user canceled the sign in");
                if (connectCallback != null) connectCallback.onFailed(ERROR_CODE_LOGIN_USER_CANCELED);

                break;

            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED://GOOGLE PLAY SERVICES APP - sign in failed
                log(getClass(), "onActivityResult: sign in failed...");
                if (connectCallback != null) connectCallback.onFailed(ERROR_CODE_LOGIN_FAILED);
                break;

            case GamesActivityResultCodes.RESULT_LICENSE_FAILED://GOOGLE PLAY SERVICES APP - License failed
                log(getClass(), "onActivityResult: license failed...");
                if (connectCallback != null) connectCallback.onFailed(ERROR_CODE_LOGIN_FAILED);
                break;

            case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                log(getClass(), "onActivityResult: app misconfigured...");
                if (connectCallback != null) connectCallback.onFailed(ERROR_CODE_LOGIN_ERROR);
                break;

            default:
                // Unknown result codes are logged with the Play Services availability error string
                // and reported as ERROR_CODE_LOGIN_ERROR.
                int errorCode      = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(currentActivity);
                String error = GoogleApiAvailability.getInstance().getErrorString(errorCode);

                log(getClass(), "onActivityResult: error - " + error);
                if (connectCallback != null) connectCallback.onFailed(ERROR_CODE_LOGIN_ERROR);
                break;
        }
    }

    /**
     * On RESULT_RECONNECT_REQUIRED, records a sign-out through signOut(true), which disconnects
     * without calling Games.signOut.
     */
    void requestForAchievements(int resultCode, Intent data){
        log(getClass(), "requestForAchievements(" + resultCode + ", " + data + ")");
        if(resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED){
            signOut(true);
        }
    }

    /**
     * Same handling as requestForAchievements, for the leaderboards screen.
     */
    void requestForLeaderboards(int resultCode, Intent data){
        log(getClass(), "requestForLeaderboards(" + resultCode + ", " + data + ")");
        if(resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED){
            signOut(true);
        }
    }

    /**
     * Result of the OAuth consent screen. RESULT_OK retries the credentials request with the saved
     * callback; any other result reports ERROR_CODE_LOGIN_USER_CANCELED and drops the callback.
     */
    void requestForOauthToken(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            log(getClass(), "Oauth token intent extras: " + data.getExtras());
            // The retry's own background fetch clears credentialsCallback when it finishes.
            requestSignedUserCredentials(currentActivity, credentialsCallback);
        } else {
            log(getClass(), "requestForOauthToken result: " + resultCode);
            if (credentialsCallback != null) credentialsCallback.onFailed(ERROR_CODE_LOGIN_USER_CANCELED);
            credentialsCallback = null;
        }
    }

    /**
     * True only for a resolution result whose extras carry a Status parcelable under the key
     * "status" with status code 4; any other request code, or a missing intent, extras or status,
     * gives false.
     */
    public static boolean isInternetError(int requestCode, int resultCode, Intent data) {
        boolean result = false;

        if (RESOLUTION_REQUEST_CODE == requestCode && data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                Status status = extras.getParcelable("status");
                result = status != null && 4 == status.getStatusCode();
            }
        }

        return result;
    }

    /**
     * Prints to standard output; args are applied to format first, and the result is prefixed with
     * the class.
     */
    static void log(Class cls, String format, Object... args) {
        System.out.println(String.format("%s - %s", cls, String.format(format, args)));
    }

    /**
     * Results for connection attempts; onFailed receives one of the ERROR_CODE constants.
     */
    public interface ConnectCallback {
        void onSuccess();
        void onFailed(int errorCode);
    }

    /**
     * Results for requestSignedUserCredentials; onSuccess is always delivered through
     * runOnUiThread, with email possibly null if the account name lookup failed.
     */
    public interface CredentialsCallback {
        void onSuccess(String email, String token);
        void onFailed(int errorCode);
    }
}
