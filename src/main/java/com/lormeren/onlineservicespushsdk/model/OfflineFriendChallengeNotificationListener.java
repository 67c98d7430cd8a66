/*
 * Supplies the tap action: each method receives the raw invite JSON and returns a PendingIntent,
 * or null.
 */
package com.lormeren.onlineservicespushsdk.model;

import android.app.PendingIntent;
import android.content.Context;

public interface OfflineFriendChallengeNotificationListener {
    PendingIntent loadChallengePendingIntent(Context context, String jsonString);
    PendingIntent loadInstallBroadcastPendingIntent(Context context, String jsonString);
}
