/*
 * Keeps the player's account data and two VIP expiry dates in the default SharedPreferences of the
 * given Context. The VIP setters turn a yyyyMMdd string into an int of year * 1000 + day of year,
 * and isVip compares those ints with today's encoded date, removing any entry that has lapsed.
 * User name and email are also cached in fields, which logout clears along with the stored keys. A
 * nonzero stored guest ID marks a guest, and setting a player ID removes it.
 */
package com.galrelio.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public enum GalrelioPlayerManager {
    INSTANCE;

    //Email and UserName Cache
    private String userName;
    /**
     * Null means not loaded yet; the getters fill these fields from preferences on first use.
     */
    private String userEmail;

    private final static String SAVED_MP_VIP_EXPIRE_DATE_KEY = "mpSavedLoginVipKey";
    private final static String SAVED_USERNAME_KEY = "mpSavedUsernameKey";
    private final static String SAVED_PLAYER_ID_KEY = "mpSavedPlayerIdKey";
    private final static String SAVED_EMAIL_KEY = "mpSavedEmailKey";
    private final static String SAVED_GUEST_ID_KEY = "mpSavedGuestIdKey";

    private final static String SAVED_SP_VIP_EXPIRE_DATE_KEY = "spSavedVipKey";

    /**
     * Days added to today when the end date is null or cannot be parsed.
     */
    private final static int DEFAULT_VIP_PERIOD = 30;

    public void setMPVipWithEndDate(String yyyymmdd, Context context) {
        Calendar calendar = Calendar.getInstance();
        // A null date grants DEFAULT_VIP_PERIOD days from now, and a parse failure does the same
        // after resetting the calendar.
        if(yyyymmdd == null) {
            calendar.add(Calendar.DAY_OF_YEAR, DEFAULT_VIP_PERIOD);
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                // Parsed in the device's default time zone; only the calendar day survives the
                // encoding below.
                calendar.setTime(sdf.parse(yyyymmdd));
            } catch (Exception e) {
                e.printStackTrace();
                calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, DEFAULT_VIP_PERIOD);
            }
        }

        final int year = calendar.get(Calendar.YEAR);
        final int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        // Example: day 45 of year Y is stored as Y * 1000 + 45; since day of year stays below
        // 1000, any later year encodes higher.
        final int savedExpireDate = year * 1000 + dayOfYear;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(SAVED_MP_VIP_EXPIRE_DATE_KEY, savedExpireDate);
        // apply writes to disk asynchronously, while reads through the same preferences see the
        // new value right away.
        editor.apply();
    }

    /**
     * Same steps as setMPVipWithEndDate but writes SAVED_SP_VIP_EXPIRE_DATE_KEY, so the two VIP
     * periods are stored and expire independently.
     */
    public void setSPVipWithEndDate(String yyyymmdd, Context context) {
        Calendar calendar = Calendar.getInstance();
        if(yyyymmdd == null) {
            calendar.add(Calendar.DAY_OF_YEAR, DEFAULT_VIP_PERIOD);
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                calendar.setTime(sdf.parse(yyyymmdd));
            } catch (Exception e) {
                e.printStackTrace();
                calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, DEFAULT_VIP_PERIOD);
            }
        }

        final int year = calendar.get(Calendar.YEAR);
        final int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        final int savedExpireDate = year * 1000 + dayOfYear;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(SAVED_SP_VIP_EXPIRE_DATE_KEY, savedExpireDate);
        editor.apply();
    }

    public void setMPVipExpired(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(SAVED_MP_VIP_EXPIRE_DATE_KEY);
        editor.apply();
    }

    public void setSPVipExpired(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(SAVED_SP_VIP_EXPIRE_DATE_KEY);
        editor.apply();
    }

    public boolean isVip(Context context) {
        // Both checks run before the OR, so a lapsed entry is removed even while the other one is
        // still valid.
        final boolean isVIPInSP = isVipInSP(context);
        if(!isVIPInSP)
            setSPVipExpired(context);

        final boolean isVipInMP = isVipInMP(context);
        if(!isVipInMP)
            setMPVipExpired(context);

        return isVIPInSP || isVipInMP;
    }

    public void logout(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The SP VIP date is not removed here, so it outlasts logout.
        editor.remove(SAVED_MP_VIP_EXPIRE_DATE_KEY);
        editor.remove(SAVED_PLAYER_ID_KEY);
        editor.remove(SAVED_USERNAME_KEY);
        editor.remove(SAVED_EMAIL_KEY);
        editor.remove(SAVED_GUEST_ID_KEY);
        editor.apply();

        userEmail = null;
        userName = null;
    }

    private boolean isVipInSP(Context context) {
        final Calendar today = Calendar.getInstance();
        final int todayDateValue = getDateValue(today);
        final int savedExpireDate = PreferenceManager.getDefaultSharedPreferences(context).getInt(SAVED_SP_VIP_EXPIRE_DATE_KEY, 0);
        // The comparison is strict: with a stored Y * 1000 + 45 and today also Y * 1000 + 45 the
        // result is false, so VIP ends on the stored day. A missing key reads as 0 and never
        // passes.
        return savedExpireDate > todayDateValue;
    }

    private boolean isVipInMP(Context context) {
        final Calendar today = Calendar.getInstance();
        final int todayDateValue = getDateValue(today);
        final int savedExpireDate = PreferenceManager.getDefaultSharedPreferences(context).getInt(SAVED_MP_VIP_EXPIRE_DATE_KEY, 0);

        return savedExpireDate > todayDateValue;
    }

    // Encodes a date as year * 1000 + day of year so dates compare as plain ints
    private int getDateValue(Calendar futureCalendar) {
        final int year = futureCalendar.get(Calendar.YEAR);
        final int dayOfYear = futureCalendar.get(Calendar.DAY_OF_YEAR);
        return year * 1000 + dayOfYear;
    }

    public String getPlayerId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SAVED_PLAYER_ID_KEY, null);
    }

    public void setPlayerId(String playerId, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(SAVED_PLAYER_ID_KEY, playerId);
        // Storing a player ID also removes the guest ID, so isGuestUser then returns false.
        editor.remove(SAVED_GUEST_ID_KEY);
        editor.apply();
    }

    public void setUserName(String userName, Context context) {
        this.userName = userName;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(SAVED_USERNAME_KEY, userName);
        editor.apply();
    }

    public String getUserName(Context context) {
        if (userName == null) {
            // The default is a single space rather than null, so after the first read the field
            // stays filled and preferences are not read again until logout or setUserName replaces
            // it.
            userName = PreferenceManager.getDefaultSharedPreferences(context).getString(SAVED_USERNAME_KEY, " ");
        }

        return userName;
    }

    public void setUserEmail(String userEmail, Context context) {
        this.userEmail = userEmail;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(SAVED_EMAIL_KEY, userEmail);
        editor.apply();
    }

    public String getUserEmail(Context context) {
        if (userEmail == null) {
            userEmail = PreferenceManager.getDefaultSharedPreferences(context).getString(SAVED_EMAIL_KEY, " ");
        }

        return userEmail;
    }

    public void setGuestId(Context context, long guestId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(SAVED_GUEST_ID_KEY, guestId);
        editor.apply();
    }

    public long getGuestId(Context context) {
        // A result of 0 means no guest ID is stored, so isGuestUser counts a stored ID of 0 as not
        // a guest.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(SAVED_GUEST_ID_KEY, 0);
    }

    public void removeGuestId(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(SAVED_GUEST_ID_KEY);
        editor.apply();
    }

    public boolean isGuestUser(Context context) {
        return getGuestId(context) != 0;
    }
}
