package com.galrelio.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Process-wide singleton holding the last known server version info. All persisted state lives in
 * the default SharedPreferences under the keys below.
 */
public enum AppUpdateManager
{
    INSTANCE;

    private static String LATEST_APP_VERSION_KEY 		= "latestAppVersionKey";
    private static String CURRENT_APP_VERSION_KEY 		= "currentAppVersionKey";
    private static String APP_HAS_BEEN_UDATED_KEY 		= "appHasBeenUpdatedKey";
    private static String LAST_DAY_UPDATE_POPUP_WAS_SHOWN = "lastDayUpdateBeenShownKey";

    /**
     * Starts as an empty JSON object, so before any fetch both version getters return 0 and both
     * required flags are false.
     */
    private AppUpdateVersion version = new AppUpdateVersion("{}");

    /**
     * Chamada para checar por uma nova versão do app.
     *
     * @param context Context atual da aplicação.
     */
    public void checkLatestVersion(final Context context)
    {
        // Get current app version code; -1 means it could not be read
        final int currentAppVesion = getCurrentVersion(context);
        // Skips both the update check and the fetch when the version code could not be read, since
        // getCurrentVersion returns -1 then.
        if (currentAppVesion > 0)
        {
            // Check if was a update
            checkAppHasBeenUpdated(context, currentAppVesion);
            // Get latest version of app
            AppVersionRequest.getLatestAppVersion(new IAppVersionRequestCallBack()
            {
                @Override
                public void onLatestVersionReceived(AppUpdateVersion version)
                {
                    if (version != null)
                    {
                        // Replaces the empty default only when the request answers, so until then
                        // every comparison uses version 0.
                        AppUpdateManager.this.version = version;
                        savedLatestVersion(context, version);
                    }
                    else // Load the last saved version
                    {
                        // On failure, falls back to the last stored response. With nothing stored,
                        // this ends as an empty version, so every check reports up to date.
                        AppUpdateManager.this.version = loadLatestVersion(context);
                    }
                }
            });
        }
    }

    /**
     * Compara a última versão da aplicação com a atual.
     *
     * @param context Contexto atual da aplicação.
     * @return Se a versão atual é a mais recente.
     */
    public boolean isLatestSPVersion(final Context context)
    {
        int currentAppVesion = getCurrentVersion(context);
        // With an empty version the target is 0, so any readable version code counts as latest. An
        // unreadable one (-1) never does.
        return (currentAppVesion >= version.getSPVersion());
    }

    /**
     * Compara a última versão da aplicação com a atual.
     *
     * @param context Contexto atual da aplicação.
     * @return Se a versão atual é a mais recente.
     */
    public boolean isLatestMPVersion(final Context context)
    {
        int currentAppVesion = getCurrentVersion(context);
        return (currentAppVesion >= version.getMPVersion());
    }

    public boolean isSPUpdateObrigatory()
    {
        return version.isSPRequiredUpdate();
    }

    public boolean isMPUpdateObrigatory()
    {
        return version.isMPRequiredUpdate();
    }
    
    public boolean hasAppBeenUpdated(final Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(APP_HAS_BEEN_UDATED_KEY, false);
    }

    /**
     * Clears the updated flag and records the running version code, so the next
     * checkAppHasBeenUpdated compares against it.
     */
    public void setUpdatedProcessed(final Context context)
    {
        setAppHasBeenUpdated(context, false);
        int currentAppVesion = getCurrentVersion(context);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(CURRENT_APP_VERSION_KEY, currentAppVesion);
        editor.apply();
    }

    public boolean isUpdatePopupShownToday(final Context context)
    {
        int today = getCurrentDayValue();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int lastDay = prefs.getInt(LAST_DAY_UPDATE_POPUP_WAS_SHOWN, 0);

        // A default of 0 means the popup was never shown. Using >= rather than == also covers a
        // stored day ahead of the clock.
        return lastDay >= today;
    }

    public void registerUpdatePopupShown(final Context context)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(LAST_DAY_UPDATE_POPUP_WAS_SHOWN, getCurrentDayValue());
        editor.apply();
    }

    /**
     * Compara a versão salva com a versão atual e marca se o app foi atualizado.
     *
     * @param context Contexto atual do apliativo.
     * @param actualCurrentVersionCode versão atual do app
     */
    private void checkAppHasBeenUpdated(final Context context, int actualCurrentVersionCode)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // avoid APP_HAS_BEEN_UDATED_KEY setted to true as a first installation is done.
        int saveCurrentVersion = prefs.getInt(CURRENT_APP_VERSION_KEY, 0);
        // 0 means no version was stored yet, so this is a first install: record the version
        // without flagging an update. After an update the stored code stays unchanged until
        // setUpdatedProcessed, so every check sets the flag again until then.
        if (saveCurrentVersion == 0)
        {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putInt(CURRENT_APP_VERSION_KEY, actualCurrentVersionCode);
            editor.apply();
        }
        else if (saveCurrentVersion != actualCurrentVersionCode)
        {
            setAppHasBeenUpdated(context, true);
        }
    }

    private void setAppHasBeenUpdated(final Context context, boolean updated)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(APP_HAS_BEEN_UDATED_KEY, updated);
        editor.apply();
    }

    /**
     * Stored as raw JSON text and parsed again by loadLatestVersion.
     */
    private void savedLatestVersion(final Context context, final AppUpdateVersion version)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(LATEST_APP_VERSION_KEY, version.toString());
        editor.apply();
    }

    private AppUpdateVersion loadLatestVersion(final Context context)
    {
        AppUpdateVersion vesion = null;
        try
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String jsonString = prefs.getString(LATEST_APP_VERSION_KEY, "");
            vesion = new AppUpdateVersion(jsonString);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            vesion = new AppUpdateVersion("{}");
        }
        return vesion;
    }

    /**
     * Recebe a versão atual do aplicativo.
     *
     * @param contex Contexto atual do apliativo.
     * @return a versão atua do app
     */
    private int getCurrentVersion(final Context contex)
    {
        // -1 marks an unreadable version code. checkLatestVersion skips all work on it.
        int currentVersion = -1;
        try
        {
            currentVersion = contex.getPackageManager().getPackageInfo(contex.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            ex.printStackTrace();
        }
        return currentVersion;
    }

    private int getCurrentDayValue()
    {
        Calendar c = Calendar.getInstance();
        // Packs the date into one increasing int, year * 1000 + day of year + 1. For example, day
        // 33 of year Y gives Y * 1000 + 34. Values stay ordered across years because a day never
        // exceeds 366.
        return (c.get(Calendar.YEAR) * 1000) + (c.get(Calendar.DAY_OF_YEAR) + 1);
    }
}
