package com.lormeren.smartads.log

/**
 * The SmartAds library's log.
 */
interface SmartAdsLogger {
    fun verbose(message: String)
}
