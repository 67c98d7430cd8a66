/*
 * Reports the app's first recorded startup to a remote audit endpoint, keeping its state in the
 * default SharedPreferences under three keys: a startup time in seconds, a sent flag and a failure
 * count. registerAppStartup records the time and counters if none exist, then sends the device id,
 * that time, the failure count and the application id. A response whose isSuccess is true sets the
 * sent flag, after which calls do nothing. A reported failure or a null body adds one to the count
 * that the next attempt sends. The single enum constant makes this a process-wide singleton.
 */
package com.galrelio.installationStat;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.lormeren.currency.http.Fetcher;
import com.lormeren.currency.http.Retainer;
import com.lormeren.currency.http.UrlParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.buraco.R;
import com.galrelio.installationStat.response.InstallationStatResponse;
import com.galrelio.util.DeviceInfoHelper;
import com.galrelio.util.HostSettings;

public enum InstallationStatManager {
    INSTANCE;

    private static final String INSTALLATION_STAT_URL = HostSettings.resolve("http://www.cardgames.example/rest/mobile/audit/installation");
    private static final String INSTALLATION_RETRIES_KEY = "instRetryKey";
    private static final String INSTALLATION_DATE_KEY = "instDateKey";
    private static final String INSTALLATION_SENT_KEY = "instSentKey";
    /**
     * One Gson instance shared for parsing responses; Gson is thread-safe, so sharing it across
     * calls is fine.
     */
    private static final Gson gson = new GsonBuilder().create();
    
    /**
     * Should be called on every startup.
     * If app startup data is already sent, this will do nothing.
     * If not, will set (if needed) and send to server, counting a retry if a network error occurs.
     * @param context to access shared preferences.
     */
    public void registerAppStartup(Context context) {
        // Read on every call; once a success has set the flag, the method ends here with no
        // request.
        final boolean isInstallationDataSent = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(INSTALLATION_SENT_KEY, false);
        if (!isInstallationDataSent) {
            final long creationDate = PreferenceManager.getDefaultSharedPreferences(context).getLong(INSTALLATION_DATE_KEY, -1);
            // Any negative value, including the -1 default for an absent key, means no recorded
            // time. apply updates the in-memory preferences at once, so the read in
            // tryToSendInstallationData sees the new time.
            if (creationDate < 0) {
                createStartupData(context);
            }
            
            // Runs on each startup until a success, so every launch after a failure tries again.
            tryToSendInstallationData(context);
        }
    }
    
    private void tryToSendInstallationData(final Context context) {
        final Retainer retainer = new Retainer();
        final long installationTime = PreferenceManager.getDefaultSharedPreferences(context).getLong(INSTALLATION_DATE_KEY, -1);
        // Number of earlier failed attempts, e.g. after two failures the request carries
        // retries=2.
        final int retries = PreferenceManager.getDefaultSharedPreferences(context).getInt(INSTALLATION_RETRIES_KEY, 0);
        final UrlParams params = new UrlParams();
        params.addParam("deviceId", DeviceInfoHelper.INSTANCE.getDeviceIndentifier());
        // Concatenating with an empty string turns the numbers into text.
        params.addParam("date", "" + installationTime);
        params.addParam("retries", "" + retries);
        final String appId = context.getString(R.string.application_id);
        params.addParam("appId", appId);
        
        // The outcome is handled in the listener below, not by this method's return value.
        retainer.retain(INSTALLATION_STAT_URL, params.toString(), new Retainer.RetainerListener() {

            @Override
            public void onRetainResponse(String content) {
                // A null body is treated as a connection failure and adds to the retry count like
                // a reported failure.
                if (content != null) {
                    try {
                        final InstallationStatResponse response = gson.fromJson(content, InstallationStatResponse.class);
                        // Only a true isSuccess sets the flag. A false result leaves the flag and
                        // the count unchanged, so the next startup sends again with the same
                        // count.
                        if (response.isSuccess()) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                            editor.putBoolean(INSTALLATION_SENT_KEY, true);
                            editor.apply();
                        }
                    } catch (Exception ex) {
                        // Parse and other errors are printed and logged to Crashlytics but do not
                        // add to the retry count.
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }
                } else {
                    onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
                }
            }

            @Override
            public void onRetainFailed(Fetcher.HttpStatusCode httpStatusCode) {
                // Re-reads the stored count and stores it plus one, e.g. 2 becomes 3.
                int retries = PreferenceManager.getDefaultSharedPreferences(context).getInt(INSTALLATION_RETRIES_KEY, 0);
                retries++;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putInt(INSTALLATION_RETRIES_KEY, retries);
                editor.apply();
            }
        });
    
    }
    
    private void createStartupData(Context context) {
        // Whole seconds from integer division, e.g. 12345678 ms becomes 12345.
        final long installationTime = System.currentTimeMillis() / 1000;
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(INSTALLATION_DATE_KEY, installationTime);
        // The sent flag and retry count are reset together with the time, so a new record starts
        // unsent with no failures.
        editor.putBoolean(INSTALLATION_SENT_KEY, false);
        editor.putInt(INSTALLATION_RETRIES_KEY, 0);
        editor.apply();
    }
    
}
