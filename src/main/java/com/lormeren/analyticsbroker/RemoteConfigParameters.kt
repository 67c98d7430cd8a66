/*
 * Reads the string values for the experiment and variant keys through AppEngine's
 * getStringRemoteConfig and writes each non-empty one into the caller's map under the same key.
 */
package com.lormeren.analyticsbroker

import com.lormeren.appengine.AppEngine

class RemoteConfigParameters {
    private val EXPERIENT_NAME = "experiment_name"
    private val VARIANT_NAME = "variant_name"

    fun addFirebaseRemoteConfigParameters(callbackParams: MutableMap<String, Any?>) {
        val experimentNameValue = AppEngine.instance().getStringRemoteConfig(EXPERIENT_NAME)
        val variantNameValue = AppEngine.instance().getStringRemoteConfig(VARIANT_NAME)
        // A null or empty value adds nothing, so any entry already in the map under that key is
        // left as it was.
        if (!experimentNameValue.isNullOrEmpty()) {
            callbackParams[EXPERIENT_NAME] = experimentNameValue
        }
        if (!variantNameValue.isNullOrEmpty()) {
            callbackParams[VARIANT_NAME] = variantNameValue
        }
    }
}
