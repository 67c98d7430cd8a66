/*
 * Loads AppLovin MAX native ads through a MaxNativeAdLoader, then styles the rendered view and
 * places it in a new FrameLayout that goes to a NativeAdViewGroup. reset() builds the loader and
 * attaches the listeners. loadAd() requests an ad into a freshly inflated MaxNativeAdView.
 * NativeAdListener either stores the returned ad and view and notifies adLoaderListener, or
 * reports the failure and schedules a retry with exponential backoff. presentNativeAd() reads the
 * theme and the per-orientation position, design and size from a SmartAd into shared fields, and
 * then the advanced layout methods apply them. Because the loader exists only after reset(),
 * reset() has to run before loadAd() does anything.
 */
package com.lormeren.smartads.adtype.nativead.network

import android.app.Activity
import android.content.res.Configuration
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.applovin.sdk.AppLovinSdk
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.R
import com.lormeren.smartads.adloader.RevenueListener
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.nativead.callback.NativeAdViewGroup
import com.lormeren.smartads.adtype.nativead.utils.CustomViewAdvance
import com.lormeren.smartads.adtype.nativead.utils.NativeThemeView
import com.lormeren.smartads.adtype.nativead.view.RoundRectCornerImageView
import com.lormeren.smartads.analytics.TrackAdRevenue
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.nativead.Ad
import com.lormeren.smartads.entity.nativead.Design
import com.lormeren.smartads.entity.nativead.NativeAdTheme
import com.lormeren.smartads.entity.nativead.Position
import com.lormeren.smartads.entity.nativead.Size
import com.lormeren.smartads.entity.nativead.SmartAd
import com.lormeren.smartads.entity.nativead.theme.text.AdTextView
import com.lormeren.smartads.entity.nativead.theme.view.AdView
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.helper.UtilDimension
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import java.io.UnsupportedEncodingException
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Forwards its constructor arguments to AbstractNativeAdNetworkAd and tags the ad with
 * NetworkModel.APPLOVIN. createNativeAdLoader also registers this instance as the loader's
 * MaxAdRevenueListener, so paid-revenue events arrive in onAdRevenuePaid.
 */
class AppLovinNativeAdNetworkAd(
    level: Int,
    adUnitId: String,
    viewerListener: NetworkAdViewerListener,
    placementName: String?,
    revenueListener: RevenueListener
) : AbstractNativeAdNetworkAd(
    level,
    adUnitId,
    NetworkModel.APPLOVIN,
    viewerListener,
    revenueListener,
    placementName
),
    MaxAdRevenueListener {
    /**
     * The tag is the class's simple name plus the native ad log value, and this instance is passed
     * in as the NetworkAd the log lines refer to.
     */
    private val logger: NetworkAdLogger =
        NetworkAdLogger(
            AppLovinNativeAdNetworkAd::class.java.simpleName,
            AdTypeModel.NATIVE_AD.logValue,
            this as NetworkAd
        )

    /**
     * Only createNativeAdLoader assigns this. Until reset() has run it stays null, so every
     * nativeAdLoader?. call, including the scheduled retries, does nothing.
     */
    private var nativeAdLoader: MaxNativeAdLoader? = null

    /**
     * Holds the ad from the latest successful load, and isLoaded() depends only on it being
     * non-null. Before it is replaced or dropped, it is handed to nativeAdLoader.destroy.
     */
    private var loadedNativeAd: MaxAd? = null
    /**
     * This is the view MAX rendered the ad into, as passed to onNativeAdLoaded. The layout methods
     * look up child views by id in it and move it into a new frame on each presentation.
     */
    private var nativeView: MaxNativeAdView? = null
    private var nativeAdContainerView: ViewGroup? = null

    /**
     * Holds per-component styling copied from NativeAdTheme by setThemeLayout and applied through
     * NativeThemeView.setThemeView. resetNativeValue clears these fields at the start of every
     * presentNativeAd.
     */
    private var backgroundView: AdView? = null
    private var adAttibutionView: AdView? = null
    private var adIconView: AdView? = null
    private var adTitleView: AdView? = null
    private var adBodyView: AdView? = null
    private var adImageView: AdView? = null
    private var adButtonView: AdView? = null

    /**
     * Holds text styling for the same components. adButtonText.uppercased also decides whether the
     * call-to-action button is all caps.
     */
    private var adAttibutionText: AdTextView? = null
    private var adTitleText: AdTextView? = null
    private var adBodyText: AdTextView? = null
    private var adButtonText: AdTextView? = null

    /**
     * Holds the per-component layout from the chosen orientation's Design, filled by setDesignView
     * inside setPosition and passed to CustomViewAdvance.setDesignComponent in customViewAdvance.
     */
    private var adAttribution: Ad? = null
    private var adIcon: Ad? = null
    private var adTitle: Ad? = null
    private var adBody: Ad? = null
    private var adMedia: Ad? = null
    private var adButton: Ad? = null

    /**
     * These are set only when the chosen orientation format has both a position and a size.
     * setContainerNativeAd reads size to resize the container.
     */
    private var position: Position? = null
    private var size: Size? = null

    /**
     * Kept as a Double so it can feed Double.pow directly when the backoff delay is computed.
     */
    private var retryAttempt = 0.0
    private var isLoadFirst = false

    private val SMALL_NATIVE_AD = "small"
    private val MEDIUM_NATIVE_AD = "medium"
    private val ADVANCED_NATIVE_AD = "advanced"
    /**
     * Holds the "size" entry of the placement map from the last presentNativeAd. It picks the
     * layout branch and the NativeAdViewGroup callback.
     */
    private var typeNative: String = ""

    /**
     * Holds the container width and height in px, defaulting to 355 dp by 230 dp.
     * setContainerNativeAd overwrites them from the configured size, and onListenerShowNativeAd
     * passes them on for the advanced type.
     */
    private var with = UtilDimension.convertPxFromDp(355f)
    private var height = UtilDimension.convertPxFromDp(230f)

    /**
     * Holds the screen offset of the ad frame. setPosition resets it to 0 and fills it from the
     * orientation format; it is applied to the frame and forwarded to showNativeAdViewGroup.
     */
    var x = 0f
    var y = 0f

    /**
     * zoneId is the "zone" entry decoded from definedTag, and definedTagMax is the value used as
     * the MAX ad unit id when the loader is built.
     */
    private var zoneId: String? = null
    private var definedTagMax: String? = null

    /**
     * If decoding throws UnsupportedEncodingException, the error is logged and zoneId stays null.
     * In that case, and when the decoded map has no "zone" key, definedTagMax falls back to
     * definedTag unchanged.
     */
    init {
        logger.verbose("Creating AppLovinNativeAdNetworkAd")
        try {
            val queryTemp = URLHelper.decodeQueryString(definedTag)
            zoneId = queryTemp["zone"]
        } catch (e: UnsupportedEncodingException) {
            logger.error("Could not decode 'zone' correctly: $definedTag")
        }
        definedTagMax = if (zoneId != null) zoneId else definedTag
    }

    /**
     * Inflates a new view for every request. The binder maps the title, body, icon, media
     * container and call-to-action ids in the layout so MAX can fill them. AdTypeManager must hold
     * an activity, or the !! throws a NullPointerException.
     */
    private fun createNativeAdView(): MaxNativeAdView {
        val binder = MaxNativeAdViewBinder.Builder(R.layout.native_ads_app_lovin_advanced)
            .setTitleTextViewId(R.id.title_text_view)
            .setBodyTextViewId(R.id.body_text_view)
            .setIconImageViewId(R.id.icon_image_view)
            .setMediaContentViewGroupId(R.id.media_view_container)
            .setCallToActionButtonId(R.id.cta_button)
            .build()
        return MaxNativeAdView(binder, AdTypeManager.getInstance()!!.activity)
    }

    /**
     * Declared inner so it can read and write the outer ad's state. createNativeAdLoader attaches
     * a fresh instance each time it runs.
     */
    private inner class NativeAdListener : MaxNativeAdListener() {
        override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, nativeAd: MaxAd) {
            // Frees the previous ad before loadedNativeAd is overwritten below, so only the newest
            // loaded ad is kept alive.
            if (loadedNativeAd != null && nativeAdLoader != null) {
                nativeAdLoader?.destroy(loadedNativeAd)
            }
            val finalRevenue = nativeAd.revenue
            // Passes the revenue of the just-loaded ad to revenueListener at load time, and also
            // the network name when MAX provides one.
            revenueListener?.requestRevenueUsd(nativeAd.revenue)
            nativeAd.networkName?.let { revenueListener?.requestNetworkName(it) }

            // A success resets the backoff, so the next failure waits 2 s again.
            isLoadFirst = true
            retryAttempt = 0.0
            loadedNativeAd = nativeAd
            nativeView = nativeAdView
            logger.verbose(
                "[DBG][NAT][APPLOVIN] didLoadAd " +
                        " [adUnitIdentifier:" + nativeAd.adUnitId + "] " +
                        "[networkName:" + nativeAd.networkName + "] " +
                        " [networkPlacement:" + nativeAd.networkPlacement + "]" +
                        " [creativeId: " + nativeAd.creativeId + "]"
            )

            // Reads the property once so the null check and the call use the same reference.
            val adLoaderListener = adLoaderListener
            adLoaderListener?.onNetworkFinishLoadAd(this@AppLovinNativeAdNetworkAd)
        }

        override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
            logger.verbose(
                LOG_FAIL,
                "Load error [code = ${error.code}.code] , [ message = ${error.message}]"
            )
            // Reports the failure before scheduling a retry. toAdRequestError maps the code and
            // throws for a null code.
            val adLoaderListener = adLoaderListener
            adLoaderListener?.onNetworkFailedLoadAd(
                this@AppLovinNativeAdNetworkAd,
                toAdRequestError(error.code)
            )
            // The counter goes up before the delay is computed, so failures wait 2 s, 4 s, 8 s, 16
            // s, 32 s and then 64 s (2^6). The cap keeps later retries at 64 s. This counter
            // is reset to zero when an ad loads.
            retryAttempt++
            val delayMillis = TimeUnit.SECONDS
                .toMillis(2.0.pow(retryAttempt.coerceAtMost(6.0)).toLong())

            // Both branches post the same reload after delayMillis and differ only in the log
            // text. Each retry inflates a new ad view. Handler() binds to the looper of the thread
            // delivering this callback, and the reload uses whatever loader is current when the
            // delay expires.
            if (loadedNativeAd != null) {
                val handler = Handler()
                handler.postDelayed({
                    nativeAdLoader?.loadAd(createNativeAdView())
                    logger.error(" Tentando pegar um ad apos onAdFailedToLoad loadAd")
                }, delayMillis)
            } else {
                val handler = Handler()
                handler.postDelayed({
                    nativeAdLoader?.loadAd(createNativeAdView())
                    logger.error("Tentando pegar um ad apos, view destruida , onAdFailedToLoad loadAd")
                }, delayMillis)
            }
        }

        /**
         * Clicks are forwarded to adViewerListener so the caller can count them.
         */
        override fun onNativeAdClicked(nativeAd: MaxAd) {
            logger.verbose(LOG_CLICK)
            val adViewerListener = adViewerListener
            adViewerListener?.onNetworkAdClicked(this@AppLovinNativeAdNetworkAd)
        }
    }

    /**
     * If the SDK is not initialized, this only logs, and no retry is scheduled. AdTypeManager must
     * supply an activity, or activity!! throws. Any held ad is destroyed before the new request,
     * and an exception from loadAd is swallowed, logged only when AppEngine reports an intranet
     * build.
     */
    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        val activity = AdTypeManager.getInstance()?.activity

        val isSdkReady = AppLovinSdk.getInstance(activity!!).isInitialized
        if (isSdkReady) {
            if (loadedNativeAd != null && nativeAdLoader != null) {
                nativeAdLoader?.destroy(loadedNativeAd)
            }
            try {
                nativeAdLoader?.loadAd(createNativeAdView())
            } catch (e: Exception) {
                if (AppEngine.instance().getIsIntranet()) {
                    logger.verbose(e.message.toString())
                }
            }
        } else {
            logger.verbose("AppLovin Max not inicialized")
        }
    }

    /**
     * Always returns true; SDK readiness is checked in loadAd instead.
     */
    override fun isInitialized(): Boolean {
        return true
    }

    override fun presentAd() {

    }

    /**
     * The current ad is destroyed and a fresh loader is built with its listeners. loadedNativeAd
     * is cleared, so isLoaded() returns false until a new ad loads.
     */
    override fun reset() {
        logger.verbose("reset")
        selfDestroy()
        // The old ad is destroyed through the old loader first. createNativeAdLoader then destroys
        // that loader itself and builds a replacement with fresh listeners.
        createNativeAdLoader()
    }

    /**
     * Releases the loaded ad but keeps the loader, so a later loadAd can reuse it. The reference
     * is dropped even when the loader is null.
     */
    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        if (loadedNativeAd != null && nativeAdLoader != null) {
            nativeAdLoader?.destroy(loadedNativeAd)
        }
        loadedNativeAd = null
    }

    /**
     * Becomes false after selfDestroy(), reset() or cleanAdNative.
     */
    override fun isLoaded(): Boolean {
        return loadedNativeAd != null
    }

    /**
     * Called because createNativeAdLoader registers this as the revenue listener. Revenue goes to
     * revenueListener, to TrackAdRevenue tagged "native", and to adViewerListener with the network
     * name, unit id and placement as strings.
     */
    override fun onAdRevenuePaid(ad: MaxAd) {
        logger.verbose("onAdRevenuePaid ${ad.revenue}")
        revenueListener?.requestRevenueUsd(ad.revenue)
        TrackAdRevenue.sendTrackerRevenue(ad, "native")
        adViewerListener?.trackAdRevenue(
            ad.revenue,
            ad.networkName.toString(),
            ad.adUnitId.toString(),
            ad.networkPlacement.toString()
        )
    }

    /**
     * Precondition: placementMap must hold a String under "size", because a missing or non-String
     * value makes the cast throw. Only "advanced" renders. "medium" and "small" only log, and any
     * other value does nothing. With no loaded ad, errorGeneric reports AD_ERROR to the viewer
     * listener.
     */
    fun presentNativeAd(
        smartAd: SmartAd?,
        placementMap: Map<String, Any?>, nativeAdViewGroup: NativeAdViewGroup
    ) {
        // Clears the theme, design, position and size from the previous presentation, so a SmartAd
        // without them does not inherit old values.
        resetNativeValue()
        logger.verbose(LOG_PRESENT)

        if (loadedNativeAd != null) {
            x = 0f
            y = 0f

            setThemeLayout(smartAd?.smartAdsModel?.nativeAdTheme)

            // Fills x, y, the component designs and the container size that customViewAdvance
            // later reads.
            setPosition(smartAd)

            typeNative = placementMap["size"] as String
            val context = AdTypeManager.getInstance()?.activity?.applicationContext


            if (typeNative == ADVANCED_NATIVE_AD) {
                logger.verbose(ADVANCED_NATIVE_AD)
                // loadedNativeAd was checked just above, so errorGeneric runs here only if the ad
                // was cleared in between.
                loadedNativeAd?.let { infoNativeAd(it, nativeAdViewGroup) } ?: errorGeneric()

            } else if (typeNative == MEDIUM_NATIVE_AD) {
                logger.verbose(MEDIUM_NATIVE_AD)
                logger.verbose("not supported for this version ad native type $MEDIUM_NATIVE_AD ")

            } else if (typeNative == SMALL_NATIVE_AD) {
                logger.verbose(SMALL_NATIVE_AD)
                logger.verbose("not supported for this version ad native type $SMALL_NATIVE_AD ")

            }
        } else errorGeneric()
    }

    /**
     * Lays out a 370 by 350 dp container with fixed component sizes, each given as px strings
     * together with a fixed numeric pair. It then adds the MAX media view and wraps nativeView in
     * a new frame placed at x and y.
     */
    private fun infoNativeMedium(ad: MaxAd, nativeAdViewGroup: NativeAdViewGroup) {
        nativeView?.let {

            // All components share one Position with null coordinates, so only the Size and the
            // numeric arguments place each part.
            val positionRef = Position(null,null)

            // Entire Ad Container
            val positionEntire: Position? = Position("0", "0")
            val sizeEntire: Size? = Size(UtilDimension.convertPxFromDp(370f).toString(), UtilDimension.convertPxFromDp(350f).toString())
            CustomViewAdvance.setDesignComponent(Ad(positionEntire, sizeEntire), it.findViewById(R.id.container_native_ad_app_lovin), 0f, 0f)
            NativeThemeView.setThemeView(it.findViewById(R.id.container_native_ad_app_lovin), backgroundView, null)

            // Ad Attribution
            val sizeAdAttribution = Size(UtilDimension.convertPxFromDp(19f).toString(), UtilDimension.convertPxFromDp(14f).toString())
            val attributionDesign = Ad(positionRef, sizeAdAttribution)
            CustomViewAdvance.setDesignComponent(null, it.findViewById(R.id.ad_attribution), 8f, 4f)

            // Attachment: icon
            val sizeIcon = Size(UtilDimension.convertPxFromDp(53f).toString(), UtilDimension.convertPxFromDp(53f).toString())
            val iconDesign = Ad(positionRef, sizeIcon)
            CustomViewAdvance.setDesignComponent(iconDesign, it.findViewById(R.id.icon_image_view), 15f, 23f)

            // Attachment: title
            val sizeTitle = Size(UtilDimension.convertPxFromDp(260f).toString(), UtilDimension.convertPxFromDp(20f).toString())
            val titleDesign = Ad(positionRef, sizeTitle)
            CustomViewAdvance.setDesignComponent(titleDesign, it.findViewById(R.id.title_text_view), 91f, 23f)
            NativeThemeView.setThemeView(it.findViewById(R.id.title_text_view), adTitleView, adTitleText)

            // Attachment: body
            val sizeBody = Size(UtilDimension.convertPxFromDp(260f).toString(), UtilDimension.convertPxFromDp(28f).toString())
            val bodyDesign = Ad(positionRef, sizeBody)
            CustomViewAdvance.setDesignComponent(bodyDesign, it.findViewById(R.id.body_text_view), 91f, 48f)
            NativeThemeView.setThemeView(it.findViewById(R.id.body_text_view), adBodyView, adBodyText)

            // Attachment: media view
            val sizeMedia = Size(UtilDimension.convertPxFromDp(330f).toString(), UtilDimension.convertPxFromDp(154f).toString())
            val mediaDesign = Ad(positionRef, sizeMedia)
            CustomViewAdvance.setDesignComponent(mediaDesign, it.findViewById(R.id.media_view_container), 15f, 90f)

            val nativeAd: MaxNativeAd? = ad.nativeAd
            if (nativeAd != null) {
                val mediaView: View? = nativeAd.mediaView
                // The media view is added only when the ad supplies one; otherwise the container
                // stays empty.
                if (mediaView != null) it.findViewById<FrameLayout>(R.id.media_view_container).addView(mediaView)
            }

            // Attachment: button
            val sizeCallToAction = Size(UtilDimension.convertPxFromDp(330f).toString(), UtilDimension.convertPxFromDp(62f).toString())
            val buttonDesign = Ad(positionRef, sizeCallToAction)
            CustomViewAdvance.setDesignComponent(buttonDesign, it.findViewById(R.id.cta_button), 15f, 260f)
            NativeThemeView.setThemeView(it.findViewById(R.id.cta_button), adButtonView, adButtonText)
        }

        // If there is no activity, frameParent is null and nothing is shown, although the styling
        // above has already been applied.
        val frameParent = AdTypeManager.getInstance()?.activity?.let { createFrameView(it) }

        // Set ad view parent
        if (frameParent != null) {
            if (frameParent.parent != null) {
                frameParent.removeView(nativeView)
            }
            frameParent.addView(nativeView)
        }

        // Set position of view
        frameParent?.x = x
        frameParent?.y = y
        // Raises the frame above sibling views; customViewAdvance gives the inner container the
        // same elevation.
        frameParent?.elevation = 7f

        logger.verbose("Show View")
        frameParent?.let { onListenerShowNativeAd(it, nativeAdViewGroup) }
    }

    /**
     * Builds a 355 by 91 dp strip with the icon and text on the left and a 79 by 50 dp button at
     * the pair 268, 30. Unlike the medium layout, frame creation sits inside nativeView?.let, so
     * nothing is created when nativeView is null.
     */
    private fun infoNativeSmall(ad: MaxAd, nativeAdViewGroup: NativeAdViewGroup) {

        logger.verbose("Load view NativeAd")
        nativeView?.let {

            val positionRef = Position(null,null)

            // Entire ad container
            val sizeEntire: Size? = Size(UtilDimension.convertPxFromDp(355f).toString(), UtilDimension.convertPxFromDp(91f).toString())
            CustomViewAdvance.setDesignComponent(Ad(positionRef, sizeEntire), it.findViewById(R.id.container_native_ad_app_lovin), 0f, 0f)
            NativeThemeView.setThemeView(it.findViewById(R.id.container_native_ad_app_lovin), backgroundView, null)

            // Icon
            val sizeIcon = Size(UtilDimension.convertPxFromDp(53f).toString(), UtilDimension.convertPxFromDp(53f).toString())
            val iconDesign = Ad(positionRef, sizeIcon)

            // Ad attribution
            val sizeAdAttribution = Size(UtilDimension.convertPxFromDp(19f).toString(), UtilDimension.convertPxFromDp(14f).toString())
            val sponsoredIcon = Ad(positionRef, sizeAdAttribution)
            CustomViewAdvance.setDesignComponent(sponsoredIcon, it.findViewById(R.id.ad_attribution), 6f, 7f)
            CustomViewAdvance.setDesignComponent(iconDesign, it.findViewById(R.id.icon_image_view), 6f, 30f)

            // Attachment: title
            val sizeTitle = Size(UtilDimension.convertPxFromDp(164f).toString(), UtilDimension.convertPxFromDp(16f).toString())
            val titleDesign = Ad(positionRef, sizeTitle)
            CustomViewAdvance.setDesignComponent(titleDesign, it.findViewById(R.id.title_text_view), 67f, 29f)
            NativeThemeView.setThemeView(it.findViewById(R.id.title_text_view), adTitleView, adTitleText)

            // Attachment: body
            val sizeBody = Size(UtilDimension.convertPxFromDp(191f).toString(), UtilDimension.convertPxFromDp(28f).toString())
            val bodyDesign = Ad(positionRef, sizeBody)
            CustomViewAdvance.setDesignComponent(bodyDesign, it.findViewById(R.id.body_text_view), 67f, 55f)
            NativeThemeView.setThemeView(it.findViewById(R.id.body_text_view), adBodyView, adBodyText)

            // Attachment: call to action button
            val sizeCallToAction = Size(UtilDimension.convertPxFromDp(79f).toString(), UtilDimension.convertPxFromDp(50f).toString())
            val buttonDesign = Ad(positionRef, sizeCallToAction)
            CustomViewAdvance.setDesignComponent(buttonDesign, it.findViewById(R.id.cta_button), 268f, 30f)
            NativeThemeView.setThemeView(it.findViewById(R.id.cta_button), adButtonView, adButtonText)

            val frameParent = AdTypeManager.getInstance()?.activity?.let { activity ->
                createFrameView(
                    activity
                )
            }

            // Set ad view parent
            if (frameParent != null) {
                if (frameParent.parent != null && frameParent != null) {
                    frameParent.removeView(nativeView as View)
                }
                frameParent.addView(nativeView as View)
            }

            // Set position of view
            frameParent?.x = x
            frameParent?.y = y
            frameParent?.elevation = 7f

            logger.verbose("Show View")
            // The frame is handed off only when an activity existed to build it.
            frameParent?.let { onListenerShowNativeAd(it as View, nativeAdViewGroup) }
        }
    }

    /**
     * Fills and styles the advanced layout inside nativeView, then passes it to customViewAdvance
     * for sizing and placement. When nativeView is null, nothing is shown and no error is
     * reported.
     */
    private fun infoNativeAd(ad: MaxAd, nativeAdViewGroup: NativeAdViewGroup) {

        logger.verbose("Load view NativeAd")
        nativeView?.let {

            /** back-color customization */
            if (typeNative == ADVANCED_NATIVE_AD) {
                if (backgroundView != null && backgroundView?.backgroundColor != null) {
                    if (it.findViewById<View>(R.id.container_native_ad_app_lovin) != null) {
                        NativeThemeView.setThemeView(
                            it.findViewById(R.id.container_native_ad_app_lovin),
                            backgroundView,
                            null
                        )
                    }
                }
            }
            /** other-customizations */
            if (ad.nativeAd != null && ad.nativeAd?.callToAction != null) {
                // The ad's text replaces the layout text only when non-null; otherwise the
                // inflated default remains. The title and body below follow the same rule.
                it.findViewById<Button>(R.id.cta_button).text = ad.nativeAd?.callToAction
            }
            // Attachment: Call to action button customization
            NativeThemeView.setThemeView(it.findViewById(R.id.cta_button), adButtonView, adButtonText)
            // All caps applies only when uppercased is present and true, so a null value counts as
            // false.
            it.findViewById<Button>(R.id.cta_button).isAllCaps = adButtonText?.uppercased != null && adButtonText?.uppercased!!
            /** end-other-customizations   */

            // Attachment: Title customization
            if (ad.nativeAd != null && ad.nativeAd?.title != null) {
                it.findViewById<TextView>(R.id.title_text_view).text = ad.nativeAd?.title
            }
            NativeThemeView.setThemeView(it.findViewById(R.id.title_text_view), adTitleView, adTitleText)

            // Attachment: description customization
            if (ad.nativeAd != null && ad.nativeAd?.body != null) {
                it.findViewById<TextView>(R.id.body_text_view).text = ad.nativeAd?.body
            }
            NativeThemeView.setThemeView(it.findViewById(R.id.body_text_view), adBodyView, adBodyText)

            // Attachment: Image view
            if (ad.nativeAd != null && ad.nativeAd?.icon != null && ad.nativeAd?.icon?.uri != null) {
                it.findViewById<RoundRectCornerImageView>(R.id.icon_image_view)
                    .setImageURI(ad.nativeAd?.icon?.uri)
            } else if (ad.nativeAd != null && ad.nativeAd?.mainImage != null && ad.nativeAd?.mainImage?.uri != null) {
                it.findViewById<RoundRectCornerImageView>(R.id.icon_image_view)
                    .setImageURI(ad.nativeAd?.mainImage?.uri)
            }
            // cornerRadius is compared as a string, so only the exact text "0.0" is skipped. For
            // example, "12.5" leads to setonDraw(12.5f), and "0" still calls setonDraw(0f).
            if (adImageView?.cornerRadius != null && adImageView?.cornerRadius != "0.0") {
                if (adImageView != null && adImageView?.cornerRadius != null) {
                    adImageView?.cornerRadius?.let { cornerRadius ->
                        it.findViewById<RoundRectCornerImageView>(R.id.icon_image_view)
                            .setonDraw(cornerRadius.toFloat())
                    }
                }
            }

            // Attachment: Ad attribution text customization
            NativeThemeView.setThemeView(
                it.findViewById(R.id.ad_attribution),
                adAttibutionView,
                adAttibutionText
            )

            // Attachment: Media view
            if (it.findViewById<FrameLayout>(R.id.media_view_container).childCount > 0) {
                it.findViewById<FrameLayout>(R.id.media_view_container).removeAllViews()
            }
            // Adds the ad's media view only when one exists, so an ad without media leaves the
            // container empty.
            ad.nativeAd?.mediaView?.let { mediaView ->
                it.findViewById<FrameLayout>(R.id.media_view_container).addView(mediaView)
            }


            customViewAdvance(it, ad, nativeAdViewGroup)
        }
    }

    /**
     * Sizes the container and places each component using the Design values set by setPosition
     * plus fixed numeric pairs. It then moves nativeView into a new FrameLayout at x and y and
     * hands that frame to the NativeAdViewGroup. The ad argument is used only for logging.
     */
    private fun customViewAdvance(
        nativeView: MaxNativeAdView,
        ad: MaxAd?,
        nativeAdViewGroup: NativeAdViewGroup
    ) {
        logger.verbose("Custom layout native Advance")

        if (ad != null) {
            logger.verbose("Ad not null")
        } else {
            logger.verbose("Ad null")
        }

        // Creates a new frame per call. If no activity is available, frameParent is null: styling
        // still happens, but nothing is shown.
        val frameParent = AdTypeManager.getInstance()?.activity?.let { createFrameView(it) }

        // Set position of view
        frameParent?.x = x
        frameParent?.y = y

        logger.verbose("Custom layout native Advance position Y send: $y positio X : $x")

        // Container
        setContainerNativeAd(nativeView)

        // Attachment: media view
        if (nativeView.findViewById<View>(R.id.media_view_container) != null) {
            // adMedia and the other designs may be null when the orientation format has no design;
            // they are passed through unchanged.
            CustomViewAdvance.setDesignComponent(
                adMedia,
                nativeView.findViewById(R.id.media_view_container),
                8f,
                27f
            )
        }

        // Attachment: image view
        if (nativeView.findViewById<View>(R.id.icon_image_view) != null) {
            CustomViewAdvance.setDesignComponent(
                adIcon,
                nativeView.findViewById(R.id.icon_image_view),
                6f,
                169f
            )
        }

        // Attachment: Title
        if (nativeView.findViewById<View>(R.id.title_text_view) != null) {
            CustomViewAdvance.setDesignComponent(
                adTitle,
                nativeView.findViewById(R.id.title_text_view),
                67f,
                168f
            )
        }

        // Attachment: Body
        if (nativeView.findViewById<View>(R.id.body_text_view) != null) {
            CustomViewAdvance.setDesignComponent(
                adBody,
                nativeView.findViewById(R.id.body_text_view),
                67f,
                194f
            )
        }

        // Attachment: Call to action button
        if (nativeView.findViewById<View>(R.id.cta_button) != null) {
            CustomViewAdvance.setDesignComponent(
                adButton,
                nativeView.findViewById(R.id.cta_button),
                268f,
                169f
            )
        }

        // Lifts the container so it matches the elevation used for the frames in the other
        // layouts.
        nativeView.findViewById<RelativeLayout>(R.id.container_native_ad_app_lovin).elevation = 7f

        logger.verbose("Finish Custom layout native Advance")
        logger.verbose("Show View")

        // nativeView is detached from the frame of a previous presentation first, because adding a
        // view that already has a parent throws IllegalStateException.
        if (frameParent != null) {
            if (frameParent.parent != null) {
                (frameParent.parent as ViewGroup).removeView(frameParent)
            }
            (nativeView.parent as? ViewGroup)?.removeView(nativeView)
            frameParent.addView(nativeView)
        }

        // The new frame goes to the callback only when an activity was available to build it.
        frameParent?.let { onListenerShowNativeAd(it, nativeAdViewGroup) }
    }

    /**
     * Reports a generic AD_ERROR presentation failure to adViewerListener. presentNativeAd calls
     * it when no ad is loaded.
     */
    private fun errorGeneric() {
        val adPresentationError = NetworkAdPresentationError(
            NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR, "not found "
        )

        adViewerListener?.onNetworkAdError(this@AppLovinNativeAdNetworkAd, adPresentationError)
    }

    /**
     * Applies the configured size to the container layout params and stores it in with and height.
     * The size values must parse as floats, or toFloat throws NumberFormatException.
     */
    private fun setContainerNativeAd(adView: View) {

        // Returns early when size is null or both of its dimensions are null, so the 355 by 230 dp
        // defaults remain.
        if (size?.height == null && size?.width == null) {
            return
        }

        val nativeContainer = if (adView.findViewById<View>(R.id.container_native_ad_app_lovin) != null) adView.findViewById<RelativeLayout>(R.id.container_native_ad_app_lovin) else null
        var layoutParams: ViewGroup.LayoutParams? = null

        if (nativeContainer !== null) {
            layoutParams = nativeContainer.layoutParams
        }

        // For example, a width of "355.6" sets with to 355.6f and the layout width to 356 px,
        // because roundToInt rounds to the nearest integer.
        if (size?.width != null) {
            size?.width?.let { width ->
                with = width.toFloat()
                layoutParams?.width = width.toFloat().roundToInt()
            }
        }

        if (size?.height != null) {
            size?.height?.let {height ->
               this@AppLovinNativeAdNetworkAd.height = height.toFloat()
               layoutParams?.height = height.toFloat().roundToInt()
            }
        }

        // Reassigning the layout params makes the view request a new layout with the changed size.
        // If the container is missing, only with and height change.
        if (adView.findViewById<View>(R.id.container_native_ad_app_lovin) != null) {
            adView.findViewById<RelativeLayout>(R.id.container_native_ad_app_lovin)?.layoutParams = layoutParams
        }
        adView.findViewById<RelativeLayout>(R.id.container_native_ad_app_lovin)?.layoutParams = layoutParams
    }

    /**
     * Destroys any previous loader, then builds one for definedTagMax. Both listeners are
     * registered before any loadAd can use the loader, and an activity is required by the !!.
     */
    private fun createNativeAdLoader() {
        nativeAdLoader?.destroy()
        nativeAdLoader = MaxNativeAdLoader(definedTagMax, AdTypeManager.getInstance()!!.activity)
        nativeAdLoader!!.setRevenueListener(this)
        nativeAdLoader?.setNativeAdListener(NativeAdListener())
    }

    /**
     * Callers pass only the code, so for codes other than 204 and -22 the message is the default
     * errorMessage.
     */
    private fun toAdRequestError(
        errorCode: Int?,
        errorMessage: String? = ""
    ): NetworkAdRequestError {
        return when (errorCode) {
            // A null code throws IllegalArgumentException instead of being mapped to an error
            // type.
            null -> throw IllegalArgumentException(
                String.format(
                    "Could not parse errorCode: %s",
                    errorCode
                )
            )

            // No fill
            204 -> {
                NetworkAdRequestError(
                    NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL,
                    "NO_FILL"
                )
            }

            -22 -> {
                NetworkAdRequestError(
                    NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                    "Error code: $errorCode , message:AppLovinSDK not initialized"
                )
            }

            else -> {
                NetworkAdRequestError(
                    NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                    errorMessage.toString()
                )
            }
        }
    }

    // Auxiliary methods
    private fun createFrameView(activity: Activity): FrameLayout {
        // Builds a new wrap_content FrameLayout per call; callers set its position and elevation.
        val frameParent = FrameLayout(activity)
        frameParent.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return frameParent
    }

    /**
     * A null theme sets every theme field to null.
     */
    private fun setThemeLayout(nativeAdTheme: NativeAdTheme?) {
        this.backgroundView = nativeAdTheme?.backgroundView
        this.adAttibutionView = nativeAdTheme?.adAttibutionView
        this.adIconView = nativeAdTheme?.adIconView
        this.adTitleView = nativeAdTheme?.adTitleView
        this.adBodyView = nativeAdTheme?.adBodyView
        this.adImageView = nativeAdTheme?.adImageView
        this.adButtonView = nativeAdTheme?.adButtonView

        this.adAttibutionText = nativeAdTheme?.adAttibutionText
        this.adTitleText = nativeAdTheme?.adTitleText
        this.adBodyText = nativeAdTheme?.adBodyText
        this.adButtonText = nativeAdTheme?.adButtonText
    }

    /**
     * A null design sets all six component designs to null.
     */
    private fun setDesignView(design: Design?) {
        this.adAttribution = design?.adAttribution
        this.adIcon = design?.adIcon
        this.adTitle = design?.adTitle
        this.adBody = design?.adBody
        this.adMedia = design?.adMedia
        this.adButton = design?.adButton
    }

    /**
     * Called only when both the position and the size are present.
     */
    private fun setInfoNativeContainer(paramPosition: Position, paramSize: Size) {
        this.position = paramPosition
        this.size = paramSize
    }

    /**
     * In landscape it prefers landScapeRight, then landScapeLeft, then portrait. In portrait it
     * prefers portrait, then portraitUpsideDown. For any other orientation, or with no
     * configuration, only the x and y from portrait are read. Whenever no format matches, x and y
     * stay 0 and the design and size stay null.
     */
    private fun setPosition(smartAd: SmartAd?) {
        this.x = 0f
        this.y = 0f

        val config = AdTypeManager.getInstance()?.activity?.resources?.configuration

        if (config != null && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape mode.
            if (smartAd?.smartAdsModel?.nativeAdFormat?.landScapeRight != null) {

                smartAd.smartAdsModel?.nativeAdFormat?.landScapeRight?.position?.x?.let {
                    this.x = it.toFloat()
                }
                smartAd.smartAdsModel?.nativeAdFormat?.landScapeRight?.position?.y?.let {
                    this.y = it.toFloat()
                }
                smartAd.smartAdsModel?.nativeAdFormat?.landScapeRight?.design?.let {
                    this.setDesignView(it)

                }
                // The container size is stored only when the format has both a position and a
                // size. Otherwise it stays null from resetNativeValue and the default dimensions
                // are used.
                smartAd.smartAdsModel?.nativeAdFormat?.landScapeRight?.let {
                    val itPosition = it.position
                    val itSize = it.size
                    if (itPosition != null && itSize != null) {
                        setInfoNativeContainer(itPosition, itSize)
                    }
                }

            } else if (smartAd?.smartAdsModel?.nativeAdFormat?.landScapeLeft != null) {

                smartAd.smartAdsModel?.nativeAdFormat?.landScapeLeft?.position?.x?.let {
                    this.x = it.toFloat()
                }
                smartAd.smartAdsModel?.nativeAdFormat?.landScapeLeft?.position?.y?.let {
                    this.y = it.toFloat()
                }
                smartAd.smartAdsModel?.nativeAdFormat?.landScapeLeft?.design?.let {
                    this.setDesignView(it)
                }

                smartAd.smartAdsModel?.nativeAdFormat?.landScapeLeft?.let {
                    val itPosition = it.position
                    val itSize = it.size
                    if (itPosition != null && itSize != null) {
                        setInfoNativeContainer(itPosition, itSize)
                    }
                }
            } else if (smartAd?.smartAdsModel?.nativeAdFormat?.portrait != null) {
                // Portrait x y > excepcional  test > caso esteja em landscape e nao tenha um landscape customizado mas tenha no portrait , particularidade
                smartAd.smartAdsModel?.nativeAdFormat?.portrait?.position?.x?.let {
                    this.x = it.toFloat()
                }
                smartAd.smartAdsModel?.nativeAdFormat?.portrait?.position?.y?.let {
                    this.y = it.toFloat()
                }
                smartAd.smartAdsModel?.nativeAdFormat?.portrait?.design?.let {
                    this.setDesignView(it)
                }
                smartAd.smartAdsModel?.nativeAdFormat?.portrait?.let {
                    val itPosition = it.position
                    val itSize = it.size
                    if (itPosition != null && itSize != null) {
                        setInfoNativeContainer(itPosition, itSize)
                    }
                }
            }
        } else if (config != null && config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait mode.
            if (smartAd?.smartAdsModel?.nativeAdFormat?.portrait != null) {

                smartAd.smartAdsModel?.nativeAdFormat?.portrait?.position?.x?.let {
                    this.x = it.toFloat()
                }
                smartAd.smartAdsModel?.nativeAdFormat?.portrait?.position?.y?.let {
                    this.y = it.toFloat()
                }
                smartAd.smartAdsModel?.nativeAdFormat?.portrait?.design?.let {
                    this.setDesignView(it)
                }
                smartAd.smartAdsModel?.nativeAdFormat?.portrait?.let {
                    val itPosition = it.position
                    val itSize = it.size
                    if (itPosition != null && itSize != null) {
                        setInfoNativeContainer(itPosition, itSize)
                    }
                }

            } else if (smartAd?.smartAdsModel?.nativeAdFormat?.portraitUpsideDown != null) {

                smartAd.smartAdsModel?.nativeAdFormat?.portraitUpsideDown?.position?.x?.let {
                    this.x = it.toFloat()
                }
                smartAd.smartAdsModel?.nativeAdFormat?.portraitUpsideDown?.position?.y?.let {
                    this.y = it.toFloat()
                }

                smartAd.smartAdsModel?.nativeAdFormat?.portraitUpsideDown?.design?.let {
                    this.setDesignView(it)
                }

                smartAd.smartAdsModel?.nativeAdFormat?.portraitUpsideDown?.let {
                    val itPosition = it.position
                    val itSize = it.size
                    if (itPosition != null && itSize != null) {
                        setInfoNativeContainer(itPosition, itSize)
                    }
                }
            }
        } else {

            // In this fallback no design or container size is set, so customViewAdvance places
            // components with null designs.
            if (smartAd?.smartAdsModel?.nativeAdFormat?.portrait != null
                && smartAd.smartAdsModel?.nativeAdFormat?.portrait?.position?.x != null
            ) {
                smartAd.smartAdsModel?.nativeAdFormat?.portrait?.position?.x?.let {
                    this.x = it.toFloat()
                }
            }

            if (smartAd?.smartAdsModel?.nativeAdFormat?.portrait != null
                && smartAd.smartAdsModel?.nativeAdFormat?.portrait?.position?.y != null
            ) {
                smartAd.smartAdsModel?.nativeAdFormat?.portrait?.position?.y?.let {
                    this.y = it.toFloat()
                }
            }

        }
    }

    /**
     * x and y are not cleared here because setPosition resets them on every presentation.
     */
    private fun resetNativeValue() {

        this.backgroundView = null
        this.adAttibutionView = null
        this.adIconView = null
        this.adTitleView = null
        this.adBodyView = null
        this.adImageView = null
        this.adButtonView = null

        this.adAttibutionText = null
        this.adTitleText = null
        this.adBodyText = null
        this.adButtonText = null

        this.adAttribution = null
        this.adIcon = null
        this.adTitle = null
        this.adBody = null
        this.adMedia = null
        this.adButton = null

        this.position = null
        this.size = null
    }

    /**
     * The type is matched ignoring case. Note that y is passed before x in the
     * showNativeAdViewGroup arguments. Any other type goes to showNative with the view only.
     */
    private fun onListenerShowNativeAd(view: View, nativeAdViewGroup: NativeAdViewGroup?) {
        if (typeNative.equals(ADVANCED_NATIVE_AD, ignoreCase = true)) {
            nativeAdViewGroup?.showNativeAdViewGroup(view, with, height, y, x, typeNative)
        } else {
            nativeAdViewGroup?.showNative(view)
        }
    }

    /**
     * Behaves like selfDestroy: it frees the ad and keeps the loader, so isLoaded() becomes false
     * while loadAd can still reuse the loader.
     */
    fun cleanAdNative() {
        logger.verbose("destroy adNative")

        if (loadedNativeAd != null && nativeAdLoader != null) {
            nativeAdLoader?.destroy(loadedNativeAd)
        }
        loadedNativeAd = null
    }
}
