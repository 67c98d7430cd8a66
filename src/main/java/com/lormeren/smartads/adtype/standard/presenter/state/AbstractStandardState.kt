package com.lormeren.smartads.adtype.standard.presenter.state

import android.view.View
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.SmartStandardPosition
import com.lormeren.smartads.adtype.standard.presenter.OnExhibitionStandard
import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.networkAd.StandardNetworkAd

/**
 * Abstract implementation of [StandardState].
 * Defines default implementation of all interface's method that is invariant of the state.
 */
abstract class AbstractStandardState(
    val presenter: StandardPresenter
) : StandardState {

    // Basic methods

    /**
     * Updates the [OnExhibitionStandard] to be rendered by this presenter.
     *
     * It destroys the previously ready banner, if any, and updates
     * [StandardPresenter.readyNetworkAd] field but will not perform its exhibition.
     *
     * @param [networkAd] the [OnExhibitionStandard] to be rendered.
     */
    override fun updateNetworkAd(networkAd: OnExhibitionStandard) {
        // This block is already on the main thread, so destroyBanner runs inline and the old ad is
        // torn down before the new one replaces it in readyNetworkAd.
        AppEngine.instance().currentActivity.runOnUIThread {
            presenter.readyNetworkAd?.let { destroyBanner(it) }
            presenter.readyNetworkAd = networkAd
        }
    }

    /**
     * Updates [StandardPresenter.position] field to the provided [position].
     *
     * @param [position] the new value of [StandardPresenter.position] field.
     */
    override fun updatePosition(position: SmartStandardPosition) {
        presenter.position = position
    }

    /**
     * Updates [StandardPresenter.leftOffset] field to the provided [leftOffset] and
     * [StandardPresenter.offsetUnit] to the provided [offsetUnit].
     *
     * @property [leftOffset] the new value of [StandardPresenter.leftOffset] field.
     * @property [offsetUnit] the new value of [StandardPresenter.offsetUnit] field.
     */
    override fun updateOffset(leftOffset: Int, offsetUnit: SmartStandardPosition.OffsetUnit) {
        presenter.leftOffset = leftOffset
        presenter.offsetUnit = offsetUnit
    }

    /**
     * Destroys the ready network ad of the current presenter, hides its container view and
     * clears [StandardPresenter.readyNetworkAd].
     */
    override fun destroy() {
        AppEngine.instance().currentActivity.runOnUIThread {
            presenter.logger.debug("Destroying presenter")
            // The ad is destroyed and the container hidden before the field is cleared, so the old
            // reference stays reachable until teardown ends.
            presenter.readyNetworkAd?.let { destroyBanner(it) }
            presenter.containerView?.visibility = View.GONE
            presenter.readyNetworkAd = null
        }
    }

    // Configurable methods

    override fun enable() {
    }

    /**
     * These are no-op defaults. A concrete state overrides only the events it reacts to.
     */
    override fun onContainerBecameAvailable() {
    }

    override fun onContainerBecameUnavailable() {
    }

    override fun pause() {
    }

    override fun disable() {
    }

    override fun resume() {
    }

    override fun onAdOpened(networkAd: StandardNetworkAd) {
    }

    override fun onAdLeftApplication(networkAd: StandardNetworkAd) {
    }

    override fun onAdClosed(networkAd: StandardNetworkAd) {
    }

    // Common presentation operations

    /**
     * Utility function that sets visibility state of [StandardPresenter.containerView] field in a
     * thread-safe manner (running the change in UI thread).
     *
     * @param visible boolean that informs the new visibility state that is desired to set to
     */
    fun setContainerVisible(visible: Boolean) {
        AppEngine.instance().currentActivity.runOnUIThread {
            presenter.containerView?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Switches the presenter to the state [to] in the UI thread, running the optional
     * [executeBefore] and [executeAfter] around the change.
     */
    fun changeState(
        to: StandardState,
        executeBefore: (() -> Unit)? = null,
        executeAfter: (() -> Unit)? = null
    ) {
        AppEngine.instance().currentActivity.runOnUIThread {
            // executeBefore still sees the old state in presenter.state, and executeAfter sees the
            // new one. Both run in the same UI-thread pass as the swap.
            executeBefore?.invoke()
            presenter.state = to
            executeAfter?.invoke()
        }
    }

    /**
     * Utility function that destroys a given [OnExhibitionStandard] in a thread-safe manner
     * (running the change in UI thread).
     *
     * @param networkAd the network ad implementation to be destroyed.
     */
    private fun destroyBanner(networkAd: OnExhibitionStandard) {
        AppEngine.instance().currentActivity.runOnUIThread {
            // The ad's views are detached from the container before the ad itself is destroyed.
            presenter.containerView?.removeAllViews()
            networkAd.destroy()
        }
    }
}
