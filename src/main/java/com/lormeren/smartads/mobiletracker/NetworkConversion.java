/*
 * Maps the fully qualified class name of an ad mediation adapter to a fixed upper-case network
 * label, and logs each name it receives through the shared information helper. Names are compared
 * by exact string equality, and some adapters, such as a banner and an interstitial variant, share
 * one label.
 */
package com.lormeren.smartads.mobiletracker;

import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.lormeren.smartads.mediation.AdColonyMediation;
import com.lormeren.smartads.mediation.CustomAppLovinBanner;
import com.lormeren.smartads.mediation.CustomAppLovinInter;
import com.lormeren.smartads.mediation.CustomChartboostInter;
import com.lormeren.smartads.mediation.CustomMillennialBanner;
import com.lormeren.smartads.mediation.CustomMillennialInter;
import com.lormeren.smartads.mediation.CustomMopubBanner;
import com.lormeren.smartads.mediation.CustomMopubInter;
import com.lormeren.smartads.mediation.SmartAdCustomAdxFullScreen;
import com.lormeren.smartads.mediation.SmartAdCustomAdxStandard;
import com.lormeren.smartads.mediation.SmartAdCustomVungle;

public class NetworkConversion {

	/**
	 * Returns null for null input, a network label for a recognised name, and "UNKNOWN" for any
	 * other string; for example, the name of CustomMopubInter yields "MOPUB".
	 */
	public static String convert(String networkClass) {
        // Logging runs before the null check, so a null name is logged as the text null.
        SmartAdsInformationHelper.instance().log(String.format("(%s) network class: %s", NetworkConversion.class.getName(), networkClass));
        String result;
        if (networkClass == null) {
            result = null;

        } else if (AdColonyMediation.class.getName().equals(networkClass)) {
            result = "AD_COLONY";

        } else if ("com.google.ads.mediation.facebook.FacebookAdapter".equals(networkClass)) {
            result = "AUDIENCE_NETWORK";

        } else if ("com.google.ads.mediation.flurry.FlurryAdapter".equals(networkClass)) {
            result = "FLURRY";

        } else if (CustomMopubBanner.class.getName().equals(networkClass) ||
                CustomMopubInter.class.getName().equals(networkClass)) {
            result = "MOPUB";
        } else if (CustomMillennialBanner.class.getName().equals(networkClass) ||
                CustomMillennialInter.class.getName().equals(networkClass)) {
            result = "MILLENNIAL_MEDIA";
        } else if (SmartAdCustomVungle.class.getName().equals(networkClass)) {
            result = "VUNGLE";
        } else if (SmartAdCustomAdxStandard.class.getName().equals(networkClass) ||
                SmartAdCustomAdxFullScreen.class.getName().equals(networkClass)) {
            result = "ADX";
        } else if (CustomChartboostInter.class.getName().equals(networkClass)) {
            result = "CHARTBOOST";
        } else if (CustomAppLovinBanner.class.getName().equals(networkClass) ||
                CustomAppLovinInter.class.getName().equals(networkClass)) {
            result = "APP_LOVIN";
        } else {
            result = "UNKNOWN";
        }

        return result;
    }

}
