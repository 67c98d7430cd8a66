/*
 * Gathers device details: physical screen diagonal, a device identifier, a hashed vendor id, a
 * telephony-based tablet check and the first Google account name that looks like an email. init
 * starts a background thread that stores the advertising id in a volatile field. Until that
 * arrives, or if it fails, getDeviceIndentifier falls back to the hardware serial and getVendorId
 * to the serial plus the account email. Those two methods can therefore return different values
 * depending on whether they run before or after the thread finishes.
 */
package com.galrelio.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.galrelio.multiplayer.login.CryptoBusiness;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum DeviceInfoHelper
{
    INSTANCE;

    public static final int TABLET_MIN_SCREEN_INCHES = 8;

    /**
     * An empty string means the advertising id is not yet known or its lookup failed. Volatile
     * makes the background thread's write visible to callers on other threads.
     */
    private volatile String advertisementId = "";


    public void init(Context context)
    {
        getAdvertisementId(context);
    }



    /**
     * Divides each pixel dimension by its dpi to get inches, then takes the diagonal. For example,
     * 1080x1920 px at 420 dpi gives 2.57 by 4.57 in, about 5.2 in. Any exception returns 0.
     */
    public double getDeviceScreenSize(Activity activity)
    {
        double screenSize = 0;

        try
        {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            double x = dm.widthPixels / dm.xdpi;
            double y = dm.heightPixels / dm.ydpi;
            screenSize = Math.sqrt(x * x + y * y);
        }
        catch (Exception e)
        {

        }

        return screenSize;
    }

    public String getDeviceScreenSizeString(Activity activity)
    {
        // Builds text such as "1080x1920 ( 5.2 in)". If an exception occurs after the first
        // append, only the pixel part is returned; if it occurs earlier, the result is empty.
        StringBuffer returnStringBuffer = new StringBuffer();

        try
        {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            returnStringBuffer.append(dm.widthPixels + "x" + dm.heightPixels);
            double x = dm.widthPixels / dm.xdpi;
            double y = dm.heightPixels / dm.ydpi;
            double screenInches = Math.sqrt(x * x + y * y);
            returnStringBuffer.append(String.format(" ( %.1f in)", screenInches));


        }
        catch (Exception e)
        {

        }

        return returnStringBuffer.toString();
    }

    public String getDeviceIndentifier()
    {

        String UUID;
        // Prefers the advertising id; otherwise uses the serial, which can itself be empty.
        if (!advertisementId.isEmpty())
            UUID = advertisementId;
        else
            UUID = getDeviceIndentifierSerial();

        return UUID;
    }

    public boolean isTablet(Context context)
    {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE means no telephony radio. Screen size plays no part here.
        return manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
    }

    public String getDeviceUserEmail(Context context)
    {
        String userEmail = null;
        // Returns the first Google account whose name matches the email pattern, or null when no
        // account does.
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        for (Account account : accounts)
        {
            if (isEmailValid(account.name))
            {
                userEmail = account.name;
                break;
            }
        }

        return userEmail;
    }

    public String getVendorId(Context context)
    {
        String vendorId;
        if (!advertisementId.isEmpty())
        {
            vendorId = CryptoBusiness.hashText(advertisementId);
        }
        else
        {
            // When getDeviceUserEmail returns null, string concatenation appends the literal text
            // "null" before hashing.
            String deviceIdPlusDefaultUserEmail = INSTANCE.getDeviceIndentifier() + INSTANCE.getDeviceUserEmail(context);
            vendorId = CryptoBusiness.hashText(deviceIdPlusDefaultUserEmail);
        }

        return vendorId;
    }

    private boolean isEmailValid(final String emailAddress)
    {
        String expression = "\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b";
        CharSequence inputStr = emailAddress;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.matches();
    }

    private String getDeviceIndentifierSerial()
    {
        // Build.SERIAL, or empty when it is missing or "unknown"
        String serial = "";

        // Build.SERIAL exists from API 9; below that the result stays empty.
        if (Build.VERSION.SDK_INT >= 9)
        {
            serial = Build.SERIAL;

            if (serial.length() == 0 || serial.equals("unknown"))
                serial = "";
        }

        return serial;
    }

    private void getAdvertisementId(final Context context)
    {
        // getAdvertisingIdInfo blocks and must not run on the main thread, hence the worker
        // thread. Only a successful lookup writes the field; each of the three caught failures is
        // logged and leaves it empty.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                try
                {
                    com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    Log.d("DeviceInfoHelper", "Adv ID: " + adInfo.getId());
                    advertisementId = adInfo.getId();
                }
                catch (IOException e)
                {
                    Log.d("DeviceInfoHelper", "IOException: " + e.getLocalizedMessage());
                }
                catch (GooglePlayServicesNotAvailableException e)
                {
                    Log.d("DeviceInfoHelper", "GooglePlayServicesNotAvailableException: " + e.getLocalizedMessage());
                }
                catch (GooglePlayServicesRepairableException e)
                {
                    Log.d("DeviceInfoHelper", "GooglePlayServicesRepairableException: " + e.getLocalizedMessage());
                }
            }
        }).start();
    }
}
