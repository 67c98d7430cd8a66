/*
 * Turns the data map of a push message into a system notification. generateNotification reads the
 * "inviteData" JSON, parses it into OfflineFriendChallengeModel and checks its type against
 * NotificationType. It asks the listener for a PendingIntent built from the raw JSON and hands
 * everything to one of two show methods, which differ only in the notification id they receive.
 * Each show method registers the channel on API 26 and later, builds the notification from
 * resources named in PushConstants, downloads the sender's photo synchronously and posts the
 * result.
 */
package com.lormeren.onlineservicespushsdk.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lormeren.onlineservicespushsdk.AndroidUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class OfflineFriendChallengeNotification {

    private static final String TAG = "OffFriendChallengeNotif";

    /**
     * The two kinds use separate ids, so a challenge and an install broadcast can be visible at
     * the same time. Posting again with the same id replaces the earlier notification of that
     * kind, so at most one of each kind shows.
     */
    private final int OFFLINE_NOTIFICATION_ID = 57;
    private final int BROADCAST_NOTIFICATION_ID = 58;

    public OfflineFriendChallengeNotification() {
    }

    /**
     * If NotificationType recognizes the type but it matches neither branch below, nothing is
     * shown and nothing is logged.
     */
    public void generateNotification(Context context, Map<String, String> params,
                                     OfflineFriendChallengeNotificationListener offlineFriendChallengeNotificationListener) {
        String jsonString = params.get("inviteData");
        // A missing or empty "inviteData" entry goes to the error log at the bottom and produces
        // no notification.
        if (jsonString != null && !jsonString.isEmpty()) {
            Gson gson = new GsonBuilder().create();
            // Gson throws JsonSyntaxException on malformed JSON, and nothing here catches it, so
            // the exception reaches the caller.
            OfflineFriendChallengeModel offlineFriendChallengeModel = gson.fromJson(jsonString,
                    OfflineFriendChallengeModel.class);
            // Types that NotificationType does not recognize are logged together with the whole
            // data map and are then dropped.
            if (NotificationType.getType(offlineFriendChallengeModel.getType()) != null) {
                // The constant is compared first, so a null type string takes the else path
                // instead of throwing.
                if (NotificationType.CHALLENGE.getValue()
                        .equals(offlineFriendChallengeModel.getType())) {
                    String senderFacebookName = offlineFriendChallengeModel.getFacebookName();
                    // The raw JSON string, not the parsed model, is handed over, so the intent
                    // that opens the app can carry the invite data as an extra.
                    PendingIntent pendingIntent = offlineFriendChallengeNotificationListener
                            .loadChallengePendingIntent(context, jsonString);
                    // A fresh instance builds the notification; its ids are the same fixed values,
                    // so this behaves like calling the method on this object.
                    OfflineFriendChallengeNotification offlineFriendChallengeNotification =
                            new OfflineFriendChallengeNotification();
                    offlineFriendChallengeNotification.generateOfflineChallengeNotification(
                            context,
                            OFFLINE_NOTIFICATION_ID,
                            offlineFriendChallengeModel,
                            senderFacebookName,
                            params.get("alert"),
                            pendingIntent
                    );
                } else if (NotificationType.INSTALL_BROADCAST.getValue()
                        .equals(offlineFriendChallengeModel.getType())) {
                    String senderFacebookName = offlineFriendChallengeModel.getFacebookName();
                    PendingIntent pendingIntent = offlineFriendChallengeNotificationListener
                            .loadInstallBroadcastPendingIntent(context, jsonString);
                    OfflineFriendChallengeNotification offlineFriendChallengeNotification =
                            new OfflineFriendChallengeNotification();
                    offlineFriendChallengeNotification.generateInstallBroadcastNotification(
                            context,
                            BROADCAST_NOTIFICATION_ID,
                            offlineFriendChallengeModel,
                            senderFacebookName,
                            params.get("alert"),
                            pendingIntent
                    );
                }
            } else {
                Log.e(TAG, "Invalid notification type: " + params.toString());
            }
        } else {
            Log.e(TAG, "There's no invite data: " + params.toString());
        }
    }

    /**
     * Create and show the notification
     */
    public void generateOfflineChallengeNotification(Context context, int notificationId,
                                                     OfflineFriendChallengeModel offlineFriendChallengeModel,
                                                     String titleName, String text,
                                                     PendingIntent pendingIntent) {
        // On API 26 and later the channel must exist before notify, or the notification is not
        // shown. Creating a channel again with the same id keeps the user's settings, so this call
        // can run every time.
        this.createNotificationChannel(context);
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The photo is downloaded before the builder exists, so this call waits until the download
        // finishes or fails; a null bitmap just leaves out the large icon.
        NotificationCompat.Builder notification = defineNotification(context, titleName, text,
                loadFacebookFriendProfilePicture(offlineFriendChallengeModel.getFacebookPhotoUrl())
        );

        // Without a content intent, tapping the notification opens nothing.
        if (pendingIntent != null) {
            notification.setContentIntent(pendingIntent);
        }

        manager.notify(notificationId, notification.build());
    }

    /**
     * Create and show the notification
     */
    public void generateInstallBroadcastNotification(Context context, int notificationId,
                                                     OfflineFriendChallengeModel offlineFriendChallengeModel,
                                                     String titleName, String text,
                                                     PendingIntent pendingIntent) {
        // These are the same steps as the challenge path; generateNotification passes
        // BROADCAST_NOTIFICATION_ID here, so an install broadcast replaces only an earlier install
        // broadcast.
        this.createNotificationChannel(context);
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notification = defineNotification(context, titleName, text,
                loadFacebookFriendProfilePicture(offlineFriendChallengeModel.getFacebookPhotoUrl())
        );

        if (pendingIntent != null) {
            notification.setContentIntent(pendingIntent);
        }

        manager.notify(notificationId, notification.build());
    }

    /**
     * Gets notification parameters
     */
    private NotificationCompat.Builder defineNotification(Context context, String senderFacebookName, String text,
                                                          Bitmap facebookProfileImage) {

        // The icon name and color come from string resources that the host app must define. For an
        // unknown name, getIdentifier returns 0 and Context.getString(0) throws
        // Resources.NotFoundException.
        String iconName = AndroidUtils.getStringResourceByName(context,
                PushConstants.OFFILINE_FRIEND_CHALLENGE_NOTIFICATION_ICON_NAME_ID
        );
        // getDrawableId returns 0 when no drawable has that name, and the system rejects a
        // notification without a valid small icon.
        int smallNotificationIcon = AndroidUtils.getDrawableId(context, iconName);
        String iconColor = AndroidUtils.getStringResourceByName(context,
                PushConstants.OFFILINE_FRIEND_CHALLENGE_NOTIFICATION_ICON_COLOR_ID
        );
        // Color.parseColor accepts forms such as "#FF5722" or "#80FF5722" and throws
        // IllegalArgumentException on other text. The channel id is ignored below API 26.
        return new NotificationCompat.Builder(context, PushConstants.OFFLINE_FRIEND_CHALLENGE_NOTIFICATION_CHANNEL_ID)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setColor(Color.parseColor(iconColor))
                .setSmallIcon(smallNotificationIcon)
                .setContentTitle(senderFacebookName)
                .setContentText(text)
                .setLargeIcon(facebookProfileImage)
                .setAutoCancel(true);
    }

    /**
     * Download the profile picture of a facebook friend
     */
    private Bitmap loadFacebookFriendProfilePicture(String link) {
        Bitmap facebookProfileImage = null;
        if (link == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            link = link.replace("http:", "https:");
            URL url = new URL(link + "/?width=120&height=120");
            connection = (HttpURLConnection) url.openConnection();
            // try-with-resources closes the stream on every path. decodeStream returns null, with
            // no log entry, when the bytes are not an image.
            try (InputStream inputStream = connection.getInputStream()) {
                facebookProfileImage = BitmapFactory.decodeStream(inputStream);
            }
        } catch (IOException e) {
            // MalformedURLException is an IOException and lands here too; the bitmap stays null
            // and the notification is shown without a photo.
            Log.e(TAG, "It wasn't possible to load the friend picture on offline challenge notification.");
        } finally {
            if (connection != null) {
                // Runs on success and on failure, so the connection is always released once it has
                // been opened.
                connection.disconnect();
            }
        }
        return facebookProfileImage;
    }

    /**
     * Get notification channel parameters and register it into the system for API Level 26 (Android 8.0)
     */
    private void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26 (Android 8.0); older versions have nothing
        // to register.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = PushConstants.OFFLINE_FRIEND_CHALLENGE_NOTIFICATION_CHANNEL_ID;
            String name = AndroidUtils.getStringResourceByName(
                    context,
                    PushConstants.OFFLINE_FRIEND_CHALLENGE_NOTIFICATION_CHANNEL_NAME_ID
            );
            String description = AndroidUtils.getStringResourceByName(
                    context,
                    PushConstants.OFFLINE_FRIEND_CHALLENGE_NOTIFICATION_CHANNEL_DESCRIPTION_ID
            );
            // IMPORTANCE_HIGH allows heads-up display; once the channel exists, any change the
            // user makes to its importance wins over this value.
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            } else {
                Log.e("NotificationChannel", "Notification Manager is null");
            }
        }
    }
}
