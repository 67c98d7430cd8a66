// Plain stand-in for appcompat-v7's NotificationCompat: its Builder builds a platform Notification on a default channel.
package android.support.v7.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {
	public static class Builder {
		private static final String DEFAULT_CHANNEL_ID = "default";
		private final Context context;
		private final Notification.Builder builder;

		public Builder(Context context) {
			this.context = context;
			this.builder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }
		public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }
		public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }
		public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }
		public Builder setWhen(long when) { builder.setWhen(when); return this; }
		public Builder setDefaults(int defaults) { builder.setDefaults(defaults); return this; }
		public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }

		/** On Android 8+ the notification goes to a default channel, created here when missing. */
		public Notification build() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationManager manager = context.getSystemService(NotificationManager.class);
				if (manager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
					manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_ID,
							NotificationManager.IMPORTANCE_DEFAULT));
				}
				builder.setChannelId(DEFAULT_CHANNEL_ID);
			}
			return builder.build();
		}
	}
}
