package com.lormeren.smartads.log

import android.util.Log

/**
 * Writes to Logcat under the "SmartAds" tag, each line prefixed with the name of its user.
 */
class DefaultLogger(private val name: String?) : SmartAdsLogger {
    override fun verbose(message: String) {
        Log.v("SmartAds", "[$name] $message")
    }
}
