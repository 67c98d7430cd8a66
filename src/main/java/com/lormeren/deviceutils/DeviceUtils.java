/*
 * Static helpers that report which network transports are connected, the app's heap figures, a
 * cached battery temperature, whether a package is installed, and that share plain text. The four
 * connection checks all go through isConnectionTypeActive, which uses per-network capabilities on
 * API 23 and later and legacy network types before that. startBatteryTemperatureListener must run
 * before getBatteryTemperature gives anything but 0, since only its receiver writes the shared
 * batteryTemperature field. The batteryReceiver field guards against registering twice.
 */
package com.lormeren.deviceutils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;

public class DeviceUtils {

    private static final String TAG = DeviceUtils.class.getSimpleName();

    /**
     * Degrees Celsius, written only by the battery receiver; stays 0 until a broadcast with a
     * positive temperature arrives.
     */
    private static float batteryTemperature = 0f;

    private static BroadcastReceiver batteryReceiver;

    public static boolean isMobileInternetConnectionActive(final Context context) {
        return isConnectionTypeActive(context, NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    public static boolean isWifiInternetConnectionActive(final Context context) {
        return isConnectionTypeActive(context, NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static boolean isVPNConnectionActive(final Context context) {
        return isConnectionTypeActive(context, NetworkCapabilities.TRANSPORT_VPN);
    }

    public static boolean isBluetoothConnectionActive(final Context context) {
        return isConnectionTypeActive(context, NetworkCapabilities.TRANSPORT_BLUETOOTH);
    }

    /**
     * Bytes free within the heap the runtime has currently allocated, not the maximum heap it may
     * grow to.
     */
    public static long getFreeAppMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    public static long getTotalAppMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    public static void startBatteryTemperatureListener(final Activity activity) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // A second call returns here, so only one receiver is ever registered and later activities
        // reuse it.
        if (batteryReceiver != null) {
            return;
        }
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra is in tenths of a degree Celsius, so 315 becomes 31.5f. A missing or
                // zero value falls back to 0 and is ignored, keeping the last reading.
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                if (temperature > 0) {
                    DeviceUtils.batteryTemperature = temperature / 10f;
                }
            }
        };
        // Registered on the application context so the receiver is not tied to this activity's
        // lifetime. ACTION_BATTERY_CHANGED is sticky, so the current value arrives right after
        // registration.
        activity.getApplicationContext().registerReceiver(batteryReceiver, filter);
    }

    public static float getBatteryTemperature() {
        return DeviceUtils.batteryTemperature;
    }

    private static boolean isConnectionTypeActive(final Context context, final int connectionType) {
        ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

        if (connectivityManager == null) {
            return false;
        }

        // On API 23 and later, any connected network carrying the transport counts, so a VPN over
        // Wi-Fi reports both VPN and Wi-Fi as active.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network[] allNetworks = connectivityManager.getAllNetworks();
            for (int i = 0; i < allNetworks.length; i++) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(allNetworks[i]);
                if (networkCapabilities != null && networkCapabilities.hasTransport(connectionType))
                    return true;
            }
            return false;
        }
        // Maps the capability transport to the matching legacy ConnectivityManager type. Every
        // public caller passes one of the four cases, so the -1 default is not reached from this
        // class.
        int transport = -1;
        switch (connectionType) {
            case NetworkCapabilities.TRANSPORT_CELLULAR:
                transport = ConnectivityManager.TYPE_MOBILE;
                break;
            case NetworkCapabilities.TRANSPORT_WIFI:
                transport = ConnectivityManager.TYPE_WIFI;
                break;
            case NetworkCapabilities.TRANSPORT_VPN:
                transport = ConnectivityManager.TYPE_VPN;
                break;
            case NetworkCapabilities.TRANSPORT_BLUETOOTH:
                transport = ConnectivityManager.TYPE_BLUETOOTH;
                break;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getNetworkInfo(transport);
        // A missing NetworkInfo for that type is treated as not connected.
        return activeNetworkInfo != null ? activeNetworkInfo.isConnected() : false;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 only checks existence; NameNotFoundException is the not-installed signal.
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static void shareTextToApp(final Activity activity, String selectedApp, String message) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
        // An empty package opens the system chooser instead; a null selectedApp throws
        // NullPointerException here.
        if (!selectedApp.isEmpty()) {
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sharingIntent.setPackage(selectedApp);
            activity.startActivity(sharingIntent);
        } else {
            activity.startActivity(Intent.createChooser(sharingIntent, "Enviar via"));
        }
    }
}
