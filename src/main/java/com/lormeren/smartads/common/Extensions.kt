/*
 * Shared stateless helpers for the ad code: they describe and branch on whether a network ad is
 * mediated, move work onto the Android main thread, look up container views by resource name, post
 * events through the event dispatcher, and do small value checks. The thread helpers post to the
 * main looper only when the caller is not already on it.
 */
package com.lormeren.smartads.common

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.jsonmodel.Permission
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * When the defined and requested networks are equal this yields e.g. [level = 1] [network = X]
 * [tag = T]; otherwise it prints all four network and tag values as mediation and mediated.
 */
internal fun NetworkAd.info() =
    ((if (definedNetwork == requestedNetwork)
        "[network = $definedNetwork] [tag = $definedTag]"
    else
        null) ?: run {
        "[mediation = $definedNetwork] [mediated = $requestedNetwork] [mediationTag = $definedTag] [mediatedTag = $requestedTag]"
    }).let { "[level = $level] $it" }

/**
 * Returns null for a mediated ad, so a null result can also come from a block that itself returns
 * null; asMediated mirrors this.
 */
internal inline fun <R> NetworkAd.asNotMediated(
    block: (NetworkAd) -> R
) = if (definedNetwork != requestedNetwork) null else block(this)

internal inline fun <R> NetworkAd.asMediated(
    block: (NetworkAd) -> R
) = if (definedNetwork == requestedNetwork) null else block(this)

internal fun Permission.consent() = when (this) {
    Permission.ON -> true
    else -> false
}

internal inline fun <T> T?.isNull(block: (T?) -> Unit) {
    if (this == null) {
        block(this)
    }
}

/**
 * On the main thread the code runs at once, before this returns; on any other thread it is queued
 * and runs later.
 */
internal fun Any.runOnUIThread(code: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        code()
    } else {
        Handler(Looper.getMainLooper()).post { code() }
    }
}

internal fun Any.runDelayed(code: () -> Unit, delayMillis: Long) {
    Handler(Looper.getMainLooper()).postDelayed({ code() }, delayMillis)
}

/**
 * Throws when no view has the named id or the view found is not a ViewGroup; hasViewWithName turns
 * that into false.
 */
@Throws(NoSuchFieldException::class)
internal fun Activity.findViewByName(name: String) =
    findViewById<View?>(resources.getIdentifier(name, "id", packageName))
        ?.run { this as? ViewGroup }
        ?: throw NoSuchFieldException("ViewGroup not found (missing ViewGroup with id: $name)")

internal fun Activity.hasViewWithName(name: String) =
    try {
        findViewByName(name)
        true
    } catch (e: NoSuchFieldException) {
        false
    }

internal fun Any.sendEvent(
    eventDispatcher: EventDispatcher,
    logger: SmartAdsLogger,
    eventType: String,
    eventMap: Map<String, Any?>
) {
    logger.debug("Sending event: $eventType, parameters: $eventMap")
    eventDispatcher.postEvent(eventType, this, eventMap)
}

internal fun Any.sendEvent(
    eventDispatcher: EventDispatcher,
    logger: Logger,
    eventType: String,
    eventMap: Map<String, Any?>
) {
    logger.debug("Sending event: $eventType, parameters: $eventMap")
    eventDispatcher.postEvent(eventType, this, eventMap)
}

internal fun Any.sendEvent(
    logger: SmartAdsLogger,
    eventDispatcher: EventDispatcher,
    eventMap: Map<String, Any?>
) {
    val eventType = "AdvertisingEvent_AdRevenue"
    logger.debug("Sending event: $eventType, parameters: $eventMap")
    eventDispatcher.postEvent(eventType, this, eventMap)
}

/**
 * Unlike the standard library version, the four-character text null also counts as empty.
 */
internal fun String?.isNullOrEmpty() = this == null || this.isEmpty() || this == "null"

internal fun String.replaceSinglePercent() = "(%)(?![(2),(3),(4),(5)]\\w)".toRegex().replace(this, "porcentagem")

internal fun Int.isNegative() = this < 0

internal fun Long.isNegative() = this < 0

internal fun Int.isPositive() = this > 0

internal fun Long.isPositive() = this > 0

internal fun Boolean.toInt() = if (this) 1 else 0
