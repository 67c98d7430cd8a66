/*
 * Posts a "Buraco" notification when an alarm broadcast set by GameNotificationManager arrives;
 * the extra key on the intent picks the message text and notification id, and tapping opens
 * MainMenu. Broadcasts without extras, or without either key, post nothing.
 */
package com.galrelio.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;

import com.galrelio.buraco.R;
import com.galrelio.menu.MainMenu;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Separate ids let both notices coexist and let the fill-matches notice cancel the new-match
	 * one.
	 */
	private static final int NOTIFICATION_NEW_MATCH_ID = 1;
	private static final int NOTIFICATION_FILL_MATCHES_ID = 2;

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);		
		// Set up the notification.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.pw_notification);
		builder.setContentTitle("Buraco");
		builder.setWhen(System.currentTimeMillis());
		// Uses the device's default light and sound settings; auto-cancel removes the notice once
		// tapped.
		builder.setDefaults(Notification.DEFAULT_LIGHTS| Notification.DEFAULT_SOUND);
		builder.setAutoCancel(true);

		Intent notificationIntent = new Intent(context, MainMenu.class);
		// If MainMenu is already in the task, activities above it are closed instead of stacking
		// another copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent contentIntent;

		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.containsKey(GameNotificationManager.NEW_MATCH_ALARM_KEY)) {
				contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
				builder.setContentIntent(contentIntent);
				builder.setContentText(context.getResources().getString(R.string.notification_one_match));
				mNM.notify(NOTIFICATION_NEW_MATCH_ID, builder.build());
			}
			else if (extras.containsKey(GameNotificationManager.FILL_MATCHES_ALARM_KEY)) {
				contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
				builder.setContentIntent(contentIntent);
				builder.setContentText(context.getResources().getString(R.string.notification_fill_macthes));
				mNM.notify(NOTIFICATION_FILL_MATCHES_ID, builder.build());
				// The fill-matches notice replaces any shown new-match notice in the tray.
				mNM.cancel(NOTIFICATION_NEW_MATCH_ID);
			}
		}	
	}
}
