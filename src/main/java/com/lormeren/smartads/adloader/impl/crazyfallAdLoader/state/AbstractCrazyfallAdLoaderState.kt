/*
 * Base state for the crazyfall loader. It decides what to do with each received ad and rebuilds
 * the wrapped regular loader. handleOnAdReceived stores the ad and notifies the listener. If any
 * satisfaction policy accepts the ad, it moves to bestAdReadyState. Otherwise it recreates the
 * regular loader over the levels above the ad only. That loader is fetched at once for a pre-loop
 * cache response, or after the retry timer otherwise. reset and destroy both clear the loader back
 * to onState, and only destroy drops the listener.
 */
package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.networkAd.NetworkAd

internal abstract class AbstractCrazyfallAdLoaderState(
    val crazyLoader: CrazyfallAdLoader
) : CrazyfallState {

    override fun reset() {
        crazyLoader.logger.debug("Resetting ${crazyLoader.loaderLogIdentifier} with all networks")
        // After clearing, the loader is rebuilt over the full network list, and immediatelyLoad is
        // true because a null ad is passed.
        internalDestroy()
        recreateRegularLoader(null)
    }

    override fun destroy() {
        internalDestroy(destroyAdLoaderListener = true)
    }

    override fun onFailedToLoadAllTags() {
        crazyLoader.adLoaderListener?.onFailedToLoadAllTags()
    }

    fun handleOnAdReceived(
        networkAd: NetworkAd,
        loadMethod: AdLoaderListener.LoadMethod
    ) {

        crazyLoader.currentAd = networkAd
        val cacheResponse = loadMethod == AdLoaderListener.LoadMethod.PRE_LOOP_CACHE
        crazyLoader.adLoaderListener?.onAdLoaded(
            networkAd, loadMethod
        )

        val policies = crazyLoader.satisfactionPolicies

        // Check if at least one policy is met
        val policiesMet = policies.filter { it.isMet(networkAd) }

        // One met policy is enough to stop. With an empty policy list nothing is ever met, so the
        // loop keeps looking for a better ad.
        val stopCrazyfall = policiesMet.isNotEmpty()

        if (stopCrazyfall) {
            crazyLoader.logger.debug(
                "Stopping crazyfall. " +
                        "Policies met (${policiesMet.size}): ${policiesMet.map { it.description() }}",
                networkAd
            )
            crazyLoader.currentState = crazyLoader.bestAdReadyState
        } else {
            if (cacheResponse) {
                crazyLoader.currentState = crazyLoader.adReadyState
                // The current regular loader is destroyed before recreateRegularLoader replaces it
                // with one over fewer levels.
                crazyLoader.regularLoader.destroy()

                crazyLoader.logger.debug("Restarting loader immediately")

                // A non-null ad makes immediatelyLoad false, so the fetch on the next line is what
                // starts loading.
                recreateRegularLoader(crazyLoader.currentAd)
                crazyLoader.regularLoader.fetch()
            } else {
                crazyLoader.currentState = crazyLoader.waitForRetryState

                crazyLoader.regularLoader.destroy()
                // Here nothing fetches yet; the loader is only started once the retry timer
                // finishes.
                recreateRegularLoader(crazyLoader.currentAd)

                waitForTry()
            }
        }
    }

    private fun waitForTry() {
        runOnUIThread(this) {
            crazyLoader.retryTimer.reset()
            crazyLoader.logger.debug("Waiting ${crazyLoader.retryTimer.remainingToFinish / 1000} seconds before trying to load a better ad...")
            crazyLoader.retryTimer.listener =
                WaitForTryTimerListener(crazyLoader)
            crazyLoader.retryTimer.resume()
        }
    }

    override fun pause() {
        // NO-OP
    }

    override fun resume() {
        // NO-OP
    }

    override fun fetchAd() {
        // NO-OP
    }

    override fun onAdReceived(
        networkAd: NetworkAd,
        loadMethod: AdLoaderListener.LoadMethod
    ) {
        // NO-OP
    }

    // Keeps only the levels above the given ad, or all networks when there is none
    private fun recreateRegularLoader(networkAd: NetworkAd?) {
        // subList(0, level) leaves out the ad's own level and everything after it. For an ad at
        // level 3 it keeps indexes 0 to 2, and for level 0 it keeps an empty list.
        val networkAds = networkAd?.let { crazyLoader.networkAds.subList(0, it.level) }
            ?: crazyLoader.networkAds
        crazyLoader.createRegularLoader(
            networkAds,
            immediatelyLoad = networkAd == null
        )
    }

    private fun internalDestroy(destroyAdLoaderListener: Boolean = false) {
        crazyLoader.logger.debug("Destroying ${crazyLoader.loaderLogIdentifier}")
        crazyLoader.regularLoader.destroy()
        crazyLoader.retryTimer.reset()
        // Returns to onState and forgets the current ad, so a later reset starts from all
        // networks.
        crazyLoader.currentState = crazyLoader.onState
        crazyLoader.currentAd = null

        if (destroyAdLoaderListener) {
            crazyLoader.adLoaderListener = null
        }
    }
}
