/*
 * Abstract base controller for standard ads. It builds network ads and an interceptable loader
 * from the tags and networks, passes each loaded ad to a subclass through onAdReady, and turns
 * presenter callbacks into impression and click events. Construction checks its inputs and picks
 * or creates a presenter. It then adds metrics interceptors when tags exist and posts
 * createLoadPlacement to the UI thread. enable and disable switch showAd and the presenter, and
 * destroy tears everything down on the UI thread. Revenue and the network name reported by network
 * ads are kept in fields and added to the next impression or click event.
 */
package com.lormeren.smartads.adtype.standard.controller

import android.app.Activity
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.SmartStandardPosition
import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.AdLoaderPlacement
import com.lormeren.smartads.adloader.RevenueListener
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.adloader.interceptor.InterceptableAdLoader
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.adtype.AdTypeController
import com.lormeren.smartads.adtype.AdTypeControllerListener
import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter
import com.lormeren.smartads.common.VerificationStandardAdapterCloseAd
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.common.sendEvent
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.PlacementLoaderModel
import com.lormeren.smartads.entity.PlacementMetricModel
import com.lormeren.smartads.entity.PlacementModel
import com.lormeren.smartads.entity.PlacementNetworkAdModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.helper.ControllerHelper
import com.lormeren.smartads.helper.CustomEventHelper
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.StandardNetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor
import java.util.ArrayList

/**
 * Either networks or placementNetworkAdModels must be non-empty, or init throws
 * IllegalArgumentException. bannerRefreshIntervalInSec is used only when the default presenter is
 * built, and the presenter and logger parameters let callers supply their own instances.
 */
internal abstract class StandardController(
    val activity: Activity?,
    val tags: List<String>?,
    val networks: List<String>?,
    override var placements: List<String>?,
    override val controllerListener: AdTypeControllerListener,
    private val eventDispatcher: EventDispatcher,
    val retryIntervalInSec: Int,
    bannerRefreshIntervalInSec: Int,
    val networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>? = null,
    val networkRequestTimeoutInSec: Int? = null,
    presenter: StandardPresenter? = null,
    loader: RegularAdLoader? = null,
    logger: SmartAdsLogger? = null,
    val placementsModel: ArrayList<PlacementModel>? = null,
    val placementLoaders: ArrayList<PlacementLoaderModel>? = null,
    val placementNetworkAdModels: ArrayList<PlacementNetworkAdModel>? = null,
    val placementMetricModels: ArrayList<PlacementMetricModel>? = null,
) : AdTypeController, AdLoaderPlacement {
    /**
     * Current loader. recreateLoaderAndFetch destroys it before replacing it, and it stays null
     * when createLoader returns null.
     */
    var loader: AdLoader? = null
    /**
     * Set as a side effect of createLoader, and only on its own-build path. destroy calls
     * selfDestroy on each entry.
     */
    var networkAds: List<NetworkAd>? = null
    override var triggerName: String? = null
    var placement: String? = null
    /**
     * Set by enable and cleared by disable. The posted block in init reads it to decide whether to
     * fetch straight after placements are created.
     */
    internal var showAd = false
    var isGlobalTag = false
    val logger: SmartAdsLogger = logger ?: DefaultLogger(javaClass.simpleName, AdTypeModel.STANDARD.logValue)
    override val adFormat = AdTypeModel.STANDARD.eventValue

    val presenter: StandardPresenter
    /**
     * Makes registerAdsTriggerStats run once per shown period. disable resets it only when showAd
     * was true, so the next impression after re-enabling registers again.
     */
    private var isOnePresentation = false
    /**
     * Stays null when tags is null. Both interceptor lists then stay null too, so createLoader
     * builds nothing unless a loader is passed in.
     */
    private var adLoaderMetrics: AdLoaderMetricsBuffer? = null

    /**
     * Last network name and revenue reported through NetWorkAdRevenue. They start as an empty
     * string and 0.0 until a network ad reports values.
     */
    private var networkName: String = ""
    private var adRevenueUsd: Double? = 0.0

    var adLoaderInterceptors: List<AdLoaderInterceptor>? = null
    var networkAdInterceptors: List<NetworkAdInterceptor>? = null

    init {
        if (networks.isNullOrEmpty() && placementNetworkAdModels.isNullOrEmpty()) {
            throw IllegalArgumentException("NetworkAd list must have at least one entry")
        }
        this.logger.verbose("Initializing ${javaClass.simpleName}")
        this.presenter = presenter
            ?: StandardPresenter(
                activity,
                bannerRefreshIntervalInSec,
                PresenterListener()
            )
        if (tags != null) {
            // The buffer is sized to the number of tags, for example 3 tags give
            // AdLoaderMetricsBuffer(3).
            adLoaderMetrics = AdLoaderMetricsBuffer(tags.size)
        }
        adLoaderMetrics?.let {
            adLoaderInterceptors = listOf(it)
            // One buffer instance is given to both the loader interceptors and the network ad
            // interceptors, so metrics from both levels go into the same buffer.
            networkAdInterceptors = ControllerHelper.buildNetworkAdInterceptorList(
                networkSelectionParams = AdTypeModel.STANDARD,
                networkRequestCounterConfigs = networkRequestCounterConfigs,
                networkRequestTimeoutInSec = networkRequestTimeoutInSec,
                adLoaderMetricsModules = listOf(it),
            )
        }

        // Shadows the constructor's activity parameter. The current AppEngine activity is used
        // only to post the block to the UI thread.
        val activity = AppEngine.instance().getCurrentActivity()

        // The block runs later on the UI thread, so it fetches only if enable has set showAd by
        // the time it runs.
        activity.runOnUIThread {
            createLoadPlacement()
            if (showAd) {
                requestLoaderToFetch()
            }
        }
    }

    /**
     * requestLoaderToFetch runs only on the change from hidden to shown, and before showAd is set.
     * presenter.enable runs on every call.
     */
    fun enable() {
        if (!showAd) {
            requestLoaderToFetch()
            showAd = true
        }
        presenter.enable()
    }

    /**
     * Only the flags and the presenter change here. The loader keeps running.
     */
    fun disable() {
        logger.debug("Requesting to disable standard")
        if (showAd) {
            showAd = false
            isOnePresentation = false
        }
        presenter.disable()
    }

    fun setPositionConstraint(position: SmartStandardPosition) {
        presenter.setPosition(position)
    }

    fun setOffset(leftOffset: Int, offsetUnit: SmartStandardPosition.OffsetUnit) {
        presenter.setOffset(leftOffset, offsetUnit)
    }

    /**
     * Only the presenter's activity is replaced. The constructor's activity property keeps its
     * value.
     */
    override fun setActivity(activity: Activity) {
        presenter.activity = activity
    }

    /**
     * Recreates the loader, destroying the last one if required.
     */
    internal fun recreateLoaderAndFetch(
        loader: RegularAdLoader? = null,
    ) {
        val activity = AppEngine.instance().getCurrentActivity()

        // On the UI thread, the old loader is destroyed, a new one is built, and fetch runs only
        // if createLoader returned a loader.
        activity.runOnUIThread {
            this.loader?.destroy()
            this.loader = createLoader(loader)
            this.loader?.fetch()
        }
    }

    /**
     * A passed RegularAdLoader is returned as it is, with no interceptors and no networkAds
     * update. Otherwise tags, networks and both interceptor lists must all be non-null, or the
     * result is null. Any exception is logged and also turns into null.
     */
    private fun createLoader(regularAdLoader: RegularAdLoader? = null): AdLoader? {
        return try {
            regularAdLoader ?: run {
                tags?.let {
                    (networks?.let { networkList ->
                        networkAdInterceptors?.let { networkAdInterceptors ->
                            adLoaderInterceptors?.let { loaderInterceptors ->
                                networkAds = ControllerHelper.createNetworkAds(
                                    adType = AdTypeModel.STANDARD,
                                    networkNames = networkList,
                                    tags = it,
                                    networkAdInterceptors = networkAdInterceptors,
                                    networkAdPresenterListener = presenter,
                                    revenueListener = NetWorkAdRevenue(),
                                )
                                // The RegularAdLoader is wrapped so loader interceptors see its
                                // calls. Its LoaderListener sends every loaded ad to onAdReady.
                                InterceptableAdLoader(
                                    adLoaderInterceptors = loaderInterceptors,
                                    adLoader = RegularAdLoader(
                                        networkAds!!,
                                        retryIntervalInSec,
                                        false,
                                        LoaderListener(),
                                        AdTypeModel.STANDARD
                                    )
                                )
                            }
                        }
                    })
                }
            }
        } catch (e: Exception) {
            logger.error(e.message.toString())
            e.printStackTrace()
            null
        }
    }

    override fun pause() {
        presenter.pause()
        // The presenter is paused first, then the loader if one exists. resume follows the same
        // order.
        loader?.pause()
    }

    override fun resume() {
        presenter.resume()
        loader?.resume()
    }

    override fun destroy() {
        val activity = AppEngine.instance().getCurrentActivity()

        // Teardown runs on the UI thread in this order: presenter, loader, placement metrics,
        // placement loaders, then each network ad.
        activity.runOnUIThread {
            logger.verbose("Destroying Standard structure (controller, presenter and loader)")
            presenter.destroy()
            loader?.destroy()
            destroyPlacementMetrics()
            destroyPlacementsLoaders()
            networkAds?.forEach {
                it.selfDestroy()
            }

        }
    }

    /**
     * Called through LoaderListener for every ad the loader reports as loaded, whatever the load
     * method.
     */
    abstract fun onAdReady(networkAd: NetworkAd)

    /**
     * The impression event is sent only while the presenter has an activity, and placement must be
     * non-null there because of the !! operators. Revenue is written as a plain decimal string,
     * for example 1.0E-4 becomes "0.00010", and a null revenue stays null.
     */
    open fun onAdStartPresentation(networkAd: StandardNetworkAd) {
        presenter.activity?.let {
            sendEvent(
                eventDispatcher,
                logger,
                "AdvertisingEvent_Impression",
                CustomEventHelper.buildImpressionParamMap(
                    adType = AdTypeModel.STANDARD,
                    placement = placement!!,
                    networkAd = networkAd,
                    adLoaderMetricsBuffer = getPlacementAdLoaderMetricsBuffer(placement!!),
                    revenueUsd = adRevenueUsd?.toBigDecimal()?.toPlainString(),
                    networkName = networkName,
                ),
            )
        }
        // Trigger stats are registered once until disable resets isOnePresentation. A null
        // triggerName or placement is sent as the string "null".
        if (!isOnePresentation) {
            isOnePresentation = true
            AppEngine.instance()
                .registerAdsTriggerStats(triggerName.toString(), placement.toString(), true)
        }
    }

    abstract fun onAdPresentationClose(networkAd: StandardNetworkAd)

    abstract fun onAdPresentationTimeFinish()

    /**
     * Sent only while the presenter has an activity. It includes the last stored networkName but
     * no revenue.
     */
    private fun onAdPresentationClick(networkAd: StandardNetworkAd) {
        presenter.activity?.let {
            sendEvent(
                eventDispatcher,
                logger,
                "AdvertisingEvent_Click",
                CustomEventHelper.buildClickParamMap(
                    adType = AdTypeModel.STANDARD,
                    placement = placement!!,
                    networkAd = networkAd,
                    networkName = networkName
                ),
            )
        }
    }

    private fun onAdLeaveApplication(networkAd: StandardNetworkAd) {}

    private fun onRevenueUsd(revenueUsd: Double?) {
        adRevenueUsd = revenueUsd
    }

    private fun onNetworkName(name: String) {
        networkName = name
    }

    inner class PresenterListener : StandardPresenter.StandardPresenterListener {
        override fun onAdStartPresentation(networkAd: StandardNetworkAd) {
            this@StandardController.onAdStartPresentation(networkAd)
        }

        override fun onAdLeaveApplication(networkAd: StandardNetworkAd) {
            this@StandardController.onAdLeaveApplication(networkAd)
        }

        override fun onAdPresentationClose(networkAd: StandardNetworkAd) {
            this@StandardController.onAdPresentationClose(networkAd)
        }

        override fun onAdPresentationTimeFinish() {
            this@StandardController.onAdPresentationTimeFinish()
        }

        /**
         * A revenue event is built from the values the presenter passes in and sent through the
         * listener-receiver form of sendEvent. The controller's stored adRevenueUsd and
         * networkName are not used here.
         */
        override fun trackAdRevenue(
            revenue: Double?,
            networkName: String?,
            adUnitId: String?,
            placement: String?,
        ) {
            val revenueParamMap: Map<String, Any?> = CustomEventHelper.buildTrackerRevenueParamMap(
                revenueUsd = revenue,
                placement = placement,
                networkName = networkName,
                adUnitId = adUnitId,
            )
            this.sendEvent(logger, eventDispatcher, revenueParamMap)
        }

        override fun onAdPresentationClick(networkAd: StandardNetworkAd) {
            this@StandardController.onAdPresentationClick(networkAd)
            // After the click event, the presentation is ended early when the network ad passes
            // the close-on-click validation.
            if (VerificationStandardAdapterCloseAd.validationAdCloseCLick(networkAd)) {
                this.onAdPresentationTimeFinish()
            }
        }
    }

    inner class LoaderListener : AdLoaderListener {
        override fun onAdLoaded(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
            onAdReady(networkAd)
        }

        /**
         * Failure of all tags is ignored, so nothing reaches subclasses. Any retry is left to the
         * loader.
         */
        override fun onFailedToLoadAllTags() {}
    }

    inner class NetWorkAdRevenue : RevenueListener {
        override fun requestRevenueUsd(adRevenueUsd: Double?) {
            onRevenueUsd(adRevenueUsd)
        }

        override fun requestNetworkName(networkName: String?) {
            // A null name becomes the string "null" through toString.
            onNetworkName(networkName.toString())
        }
    }
}
