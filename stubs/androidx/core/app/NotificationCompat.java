// Plain stand-in for androidx.core's NotificationCompat: its Builder builds a platform Notification on the given channel.
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class NotificationCompat {
	public static final int VISIBILITY_PUBLIC = Notification.VISIBILITY_PUBLIC;

	public static class Builder {
		private final Context context;
		private final String channelId;
		private final Notification.Builder builder;

		public Builder(Context context, String channelId) {
			this.context = context;
			this.channelId = channelId;
			this.builder = new Notification.Builder(context);
		}

		public Builder setVisibility(int visibility) { builder.setVisibility(visibility); return this; }
		public Builder setColor(int argb) { builder.setColor(argb); return this; }
		public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }
		public Builder setLargeIcon(Bitmap icon) { builder.setLargeIcon(icon); return this; }
		public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }
		public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }
		public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }
		public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
		public Builder setWhen(long when) { builder.setWhen(when); return this; }
		public Builder setDefaults(int defaults) { builder.setDefaults(defaults); return this; }

		/** On Android 8+ the channel is created (named after its id) when the app has not made it yet. */
		public Notification build() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationManager manager = context.getSystemService(NotificationManager.class);
				if (manager.getNotificationChannel(channelId) == null) {
					manager.createNotificationChannel(new NotificationChannel(channelId, channelId,
							NotificationManager.IMPORTANCE_DEFAULT));
				}
				builder.setChannelId(channelId);
			}
			return builder.build();
		}
	}
}
