// Plain stand-in for androidx.core's NotificationCompat: its Builder builds a platform Notification on the given channel.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class NotificationCompat {
	public static final int VISIBILITY_PUBLIC = Notification.VISIBILITY_PUBLIC;

	public static class Builder {
		private final Notification.Builder builder;

		public Builder(Context context, String channelId) {
			this.builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, channelId)
					: new Notification.Builder(context);
		}

		/**
		 * Calls go straight to the platform builder with no SDK check, unlike androidx, which
		 * skips what older Android lacks; setVisibility and setColor need Android 5.
		 */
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

		public Notification build() {
			return builder.build();
		}
	}
}
