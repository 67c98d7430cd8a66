/*
 * Shared base for regular loader states that walk a level-ordered list of network ads. loadAd can
 * take the first ad already loaded in the list. Otherwise it records the requested ad as
 * loadingNetworkAd and asks it to load, and results come back through currentState callbacks.
 * handleOnAdReceived and handleOnAdFailed ignore any response whose tag and level differ from
 * loadingNetworkAd. They then either accept the ad or advance one level. After the last level they
 * notify the listener and start the retry timer. reset and destroy clear the loading and ready ads
 * and return to onState.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.networkAd.NetworkAd

internal abstract class AbstractAdLoaderState(
    protected val regularLoader: RegularAdLoader
) : RegularAdLoaderState {

    override fun reset() {
        regularLoader.logger.verbose("Resetting ${regularLoader.loaderLogIdentifier}")

        internalDestroy()
    }

    override fun destroy() {
        internalDestroy(destroyAdLoaderListener = true)
    }

    //region common methods among states
    protected fun loadAd(
        searchForCachedAd: Boolean = false,
        networkAd: NetworkAd
    ) {

        // All loading work, including the state callbacks it triggers, runs on the UI thread with
        // the current activity.
        runOnUIThread(AppEngine.instance().currentActivity) {

            var adLoaded: Boolean

            if (searchForCachedAd) {
                regularLoader.logger.debug("Searching for cached ad...")

                // try to show an ad from it's cache
                val cachedNetworkAd = regularLoader.networkAds.firstOrNull { it.isLoaded() }

                // if there's a cached ad, skip network and show it
                adLoaded = cachedNetworkAd != null
                // The cache scan follows list order, so the lowest index that is loaded wins.
                // fromLoop is false for this path and true for the already-loaded path below.
                if (adLoaded) {
                    cachedNetworkAd!!.also {
                        regularLoader.loadingNetworkAd = it
                        regularLoader.logger.verbose("Ad level ${it.level} is cached")
                        regularLoader.currentState.onAdReceivedFromCache(it, false)
                    }
                } else {
                    regularLoader.logger.verbose("No cached ad was found")
                }
            } else {
                adLoaded = false
            }

            if (!adLoaded) {
                // Set before loading so that the response passes isExpectedNetworkAd in the
                // handlers below.
                regularLoader.loadingNetworkAd = networkAd
                // ask the network for a new ad or pick it from its cache
                regularLoader.loadingNetworkAd?.also {
                    try {
                        regularLoader.logger.debug("Loading ad", it)

                        // A network that is not initialized is reported as an ordinary load
                        // failure, so the failure handling advances to the next level as it would
                        // for a network error.
                        if (!it.isInitialized()) {
                            regularLoader.currentState.onAdFailedToLoad(
                                it,
                                "Cannot load: ${it.getDefinedNetwork()} not initialized"
                            )
                        } else if (it.isLoaded()) {
                            regularLoader.logger.debug("Great! Ad already loaded")
                            regularLoader.currentState.onAdReceivedFromCache(it, true)
                        } else {
                            it.loadAd()
                        }
                    } catch (e: Exception) {
                        regularLoader.currentState.onAdFailedToLoad(
                            it,
                            e.toString()
                        )
                    }
                }
            }
        }
    }

    protected fun handleOnAdReceived(
        networkAd: NetworkAd,
        nextState: RegularAdLoaderState,
        nextAction: () -> Unit = {}
    ) {
        // A late response from a level that is no longer being loaded is only logged, and the
        // state stays unchanged.
        if (isExpectedNetworkAd(networkAd)) {
            regularLoader.also {
                it.readyNetworkAd = networkAd
                it.loadingNetworkAd = null

                it.logger.debug("A new ad was loaded", networkAd)

                it.currentState = nextState
                nextAction()
            }
        } else {
            regularLoader.logger.verbose(
                "Oops! I'm not expecting ad from ${networkAd.definedTag}. I'm expecting ${regularLoader.loadingNetworkAd?.definedTag}"
            )
        }
    }

    protected fun handleOnAdFailed(
        networkAd: NetworkAd,
        errorMessage: String,
        onShouldWaitNextState: RegularAdLoaderState,
        onShouldNotWaitNextState: RegularAdLoaderState,
        onShouldNotWaitNextAction: () -> Unit = {}
    ) {

        if (isExpectedNetworkAd(networkAd)) {
            regularLoader.logger.debug("Ad failed to load - [error = $errorMessage]", networkAd)

            // Waiting happens only when the failed ad is at the last index. With three networks, a
            // failure at level 2 waits, while a failure at level 0 or 1 moves on.
            if (shouldWait()) {
                regularLoader.also {

                    it.loadingNetworkAd = null
                    it.currentState = onShouldWaitNextState

                    // The listener hears about the failure of all tags before the retry wait
                    // begins.
                    it.adLoaderListener?.onFailedToLoadAllTags()

                    waitForRetry()
                }
            } else {
                // load next ad from next level
                regularLoader.also {
                    // The level is used as a list index, so level 0 failing selects networkAds[1].
                    // The caller's next action is expected to load it.
                    it.loadingNetworkAd = it.networkAds[networkAd.level + 1]
                    it.currentState = onShouldNotWaitNextState
                    onShouldNotWaitNextAction()
                }
            }
        } else {
            regularLoader.logger.verbose("Oops! I'm not expecting ad response from ${networkAd.definedTag}. I'm expecting ${regularLoader.loadingNetworkAd?.definedTag}")
        }
    }
    //endregion

    override fun fetchAd() {
        // NO-OP
    }

    override fun onAdFailedToLoad(
        networkAd: NetworkAd,
        errorMessage: String
    ) {
        // NO-OP
    }

    override fun onAdReceived(networkAd: NetworkAd) {
        // NO-OP
    }

    override fun onAdReceivedFromCache(
        networkAd: NetworkAd,
        fromLoop: Boolean
    ) {
        // NO-OP
    }

    override fun onRetryTimerFinished() {
        // NO-OP
    }

    override fun pause() {
        // NO-OP
    }

    override fun resume() {
        // NO-OP
    }

    //region private methods
    private fun shouldWait() =
        regularLoader.loadingNetworkAd?.let { it.level >= regularLoader.networkAds.size - 1 } ?: false

    /**
     * Both tag and level must match the ad currently being loaded.
     */
    private fun isExpectedNetworkAd(networkAd: NetworkAd) =
        networkAd.definedTag == regularLoader.loadingNetworkAd?.definedTag &&
                networkAd.level == regularLoader.loadingNetworkAd?.level

    private fun waitForRetry() {
        runOnUIThread(this) {
            regularLoader.also {
                // The timer is reset before remainingToFinish is read, so the log shows the full
                // wait. The new listener takes over when the timer finishes.
                it.retryTimer.reset()
                it.logger.debug("Waiting ${it.retryTimer.remainingToFinish / 1000} seconds before load ${it.loaderLogIdentifier} again...")
                it.retryTimer.listener = WaitForRetryTimerListener(it)
                it.retryTimer.resume()
            }
        }
    }

    private fun internalDestroy(destroyAdLoaderListener: Boolean = false) {
        regularLoader.also {
            it.logger.verbose("Destroying ${it.loaderLogIdentifier}")

            it.loadingNetworkAd = null
            it.readyNetworkAd = null
            it.retryTimer.reset()
            // Clearing both ads and returning to onState means any response still in flight will
            // fail isExpectedNetworkAd and be ignored.
            it.currentState = it.onState

            if (destroyAdLoaderListener) {
                it.adLoaderListener = null
            }
        }
    }
    //endregion
}
