/*
 * Reads the deep link carried as the launching intent's data URI: the first path segment names the
 * feature, and the query string becomes a key-value map. clearDeepLinkData rebuilds that URI
 * without the listed query keys and writes it back to the intent. Since every method rereads
 * activity.getIntent().getData(), calling clearDeepLinkData first changes what the two getters
 * return afterwards.
 */
package com.lormeren.smartdeeplink;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DeepLinkHandler {

    private static final String TAG = "DeepLinkActivity";


    public static String getDeepLinkFeatureName(Activity activity) {
        Uri uri = activity.getIntent().getData();
        String featureName = "";
        if (uri != null) {
            List<String> params = uri.getPathSegments();
            if (params.size() > 0) {
                featureName = params.get(0);
                Log.d(TAG, "getDeepLinkFeatureName: DeepLink Feature: " + featureName);
            } else {
                Log.d(TAG, "getDeepLinkFeatureName: No such field on url");
            }
        } else {
            Log.w(TAG, "getDeepLinkFeatureName: There's no Deep Linking data");
        }
        return featureName;
    }

    public static HashMap<String, String> getDeepLinkParams(Activity activity) {
        HashMap<String, String> deepLinkParams = new HashMap<>();
        Uri uri = activity.getIntent().getData();
        if (uri != null) {
            Set<String> queryKeySet = uri.getQueryParameterNames();
            for (String key : queryKeySet) {
                // For a repeated key only the first value is kept, so ?a=1&a=2 maps a to 1.
                String value = uri.getQueryParameter(key);
                deepLinkParams.put(key, value);

                Log.d(TAG, String.format("getDeepLinkParams: [key: %s] [value: %s]", key, value));
            }
        } else {
            Log.w(TAG, "getDeepLinkParams: There's no Deep Linking data");
        }
        return deepLinkParams;
    }

    /**
     * Use this method to clear any key you should no longer keep in your Deep Link
     *
     * @param keysToBeCleared Pass an array with all keys that should be deleted from your Deep Link
     */
    public static void clearDeepLinkData(String[] keysToBeCleared, Activity activity) {
        Uri uri = activity.getIntent().getData();
        if (uri != null) {
            // clearQuery drops every parameter; the loop then re-adds only the kept keys, one
            // value each.
            Uri.Builder newUri = uri.buildUpon().clearQuery();

            List<String> keysToBeClearedList = Arrays.asList(keysToBeCleared);
            Set<String> queryKeySet = uri.getQueryParameterNames();
            for (String key : queryKeySet) {
                if (!keysToBeClearedList.contains(key)) {
                    newUri.appendQueryParameter(key, uri.getQueryParameter(key));
                }
            }

            // Resets intent Uri
            activity.getIntent().setData(newUri.build());
        }
    }

}
