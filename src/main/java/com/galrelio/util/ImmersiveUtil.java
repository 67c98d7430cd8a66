package com.galrelio.util;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Switches a window into or out of immersive full-screen mode by setting system UI flags on its
 * decor view. Both methods do nothing below KitKat.
 */
public class ImmersiveUtil
{
    public static void showSystemUI(Window window)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // SYSTEM_UI_FLAG_VISIBLE is 0, which clears every flag, bringing the bars back.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public static void hideSystemUI(Window window)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Hides the status and navigation bars. With the sticky flag, a swipe shows them for a
            // moment and they hide again on their own, without the app resetting the flags.
            int flags =
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            window.getDecorView().setSystemUiVisibility(flags);
        }
    }
}
