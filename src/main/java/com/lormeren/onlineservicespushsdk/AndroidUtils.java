package com.lormeren.onlineservicespushsdk;

import android.content.Context;

public class AndroidUtils {

    /**
     * This function retrieves the ID from the name
     * of a Drawable that is available on the project
     */
    public static int getDrawableId(Context context, String drawableIdName) {
        // Returns 0 when the package has no drawable by that name.
        return context.getResources().getIdentifier(drawableIdName, "drawable",
                context.getPackageName());
    }

    /**
     * This function retrieves the value from the name
     * of a String that is available on the project
     */
    public static String getStringResourceByName(Context context, String aString) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(aString, "string", packageName);
        // An unknown name gives resId 0, and getString then throws Resources.NotFoundException.
        return context.getString(resId);
    }
}
