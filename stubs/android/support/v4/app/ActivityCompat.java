// Plain stand-in for support-v4's ActivityCompat: permission requests go to the platform Activity.
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;

public class ActivityCompat {
	/** Below Android 6 permissions are granted at install, so there is nothing to ask. */
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			activity.requestPermissions(permissions, requestCode);
		}
	}
}
