/*
 * Sends an AppLovin MAX ad's paid revenue to Firebase Analytics as an ad impression event; the ad
 * type string appears only in the logs.
 */
package com.lormeren.smartads.analytics

import com.applovin.mediation.MaxAd
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import java.math.BigDecimal

object TrackAdRevenue {

    val logger: SmartAdsLogger = DefaultLogger(TrackAdRevenue::class.simpleName)

    fun sendTrackerRevenue(ad: MaxAd?, typeAd: String) {

        logger.verbose("Initial Ad Revenue Paid - $typeAd")
        // A null ad still sends the event: its string parameters become the text null through
        // toString, and the value parameter is left out.
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION) {
            param("ad_platform", "appLovin")
            param("ad_unit_name", ad?.adUnitId.toString())
            param("ad_format", ad?.format?.label.toString())
            param("ad_source", ad?.networkName.toString())
            // Going through BigDecimal keeps plain notation, so a revenue of 1.5E-5 is sent as
            // 0.000015.
            ad?.let { param(FirebaseAnalytics.Param.VALUE, BigDecimal(it.revenue.toString()).toPlainString()) }
            param(FirebaseAnalytics.Param.CURRENCY, "USD")
            logger.verbose("Finish Ad Revenue Paid - $typeAd ")
        }
    }
}
