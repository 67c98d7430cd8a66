package com.lormeren.onlineservicespushsdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lormeren.onlineservicespushsdk.model.OfflineFriendChallengeNotification;
import com.lormeren.onlineservicespushsdk.model.OfflineFriendChallengeNotificationListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    private OfflineFriendChallengeNotificationListener offlineFriendChallengeNotificationListener = new OfflineFriendChallengeNotificationListener() {
        @Override
        public PendingIntent loadChallengePendingIntent(Context context, String payload) {
            // Both intents have request code 0 and the same launch intent, and extras do not count
            // when PendingIntents are matched. Without this cancel, the existing immutable
            // PendingIntent would come back with the old payload.
            getChallengePendingIntent(context, payload).cancel();
            return getChallengePendingIntent(context, payload);
        }

        @Override
        public PendingIntent loadInstallBroadcastPendingIntent(Context context, String payload) {
            getInstallBroadcastPendingIntent(context, payload).cancel();
            return getInstallBroadcastPendingIntent(context, payload);
        }
    };

    /**
     * Show an offline friend challenge notification from the received message data
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The data map is expected to carry "inviteData" JSON and an "alert" text.
        super.onMessageReceived(remoteMessage);

        // Get data
        Map<String, String> params = remoteMessage.getData();

        OfflineFriendChallengeNotification offlineFriendChallengeNotification = new OfflineFriendChallengeNotification();
        offlineFriendChallengeNotification.generateNotification(
                getApplicationContext(),
                params,
                offlineFriendChallengeNotificationListener
        );
    }

    /**
     * Generate an intent to open the game when a player challenges a friend
     * @param context of the application
     * @param payload with facebook friend and deep link data
     * @return a PendingIntent
     */
    private PendingIntent getChallengePendingIntent(Context context, String payload) {
        // The package must declare a launcher activity, or this intent is null.
        Intent pIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        pIntent.putExtra("payload", payload);
        // If the game activity is already on top, it gets the payload through onNewIntent instead
        // of a new instance.
        pIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return loadPendingIntent(pIntent);
    }

    /**
     * Generate an intent to open the game from an Install Broadcast notification
     * @param context of the application
     * @param payload with facebook friend and deep link data
     * @return a PendingIntent
     */
    private PendingIntent getInstallBroadcastPendingIntent(Context context, String payload) {
        Intent pIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        pIntent.putExtra("payload", payload);
        pIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return loadPendingIntent(pIntent);
    }

    /**
     * All PendingIntents share request code 0, so only the newest payload stays valid.
     */
    private PendingIntent loadPendingIntent(Intent pIntent) {
        return PendingIntent.getActivity(
                getApplicationContext(),
                0,
                pIntent,
                PendingIntent.FLAG_IMMUTABLE
        );
    }

}
