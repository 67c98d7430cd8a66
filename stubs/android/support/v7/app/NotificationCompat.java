// Plain stand-in for appcompat-v7's NotificationCompat: its Builder is androidx.core's on a default channel.
package android.support.v7.app;

public class NotificationCompat extends androidx.core.app.NotificationCompat {
	public static class Builder extends androidx.core.app.NotificationCompat.Builder {
		public Builder(android.content.Context context) {
			super(context, "default");
		}
	}
}
