/*
 * Keeps per-trigger occurrence counts for three kinds of event, Ads, Analytics and Unregistered,
 * each as a JSON array in SharedPreferenceHandler under its own key. Each register call reads the
 * stored array and finds the entry with the same trigger. It then either raises that entry's qty
 * or appends the new item with qty 1, and writes the whole array back through an add or update
 * helper. getTriggerStats reads all three arrays back. setListAnalytics and setListAds only seed a
 * key that is still empty.
 */
package com.lormeren.appengine.triggerdebug

import com.lormeren.appengine.triggerdebug.model.Ads
import com.lormeren.appengine.triggerdebug.model.Analytics
import com.lormeren.appengine.triggerdebug.model.TriggerStats
import com.lormeren.appengine.triggerdebug.model.Unregistered
import com.lormeren.appengine.utils.SharedPreferenceHandler
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal object ManagerTriggerDebug {
    /**
     * These slots are set while a register call searches and are reset to null once it finishes,
     * so each call starts from null. Because they live on the object, calls that overlap share
     * them.
     */
    private var itemUnregistered: Unregistered? = null
    private var itemAds: Ads? = null
    private var itemAnalytics: Analytics? = null

    /**
     * Appends item and rewrites the full array under the analytics key, so the list passed in must
     * already hold every other stored entry.
     */
    private fun addAnalyticsItem(list: ArrayList<Analytics>, item: Analytics) {
        list.add(item)
        val shared = SharedPreferenceHandler.newInstance()
        shared.saveStr("list_stats_analytics", Gson().toJson(list))
    }

    /**
     * Raising qty, for example from 2 to 3, and then appending moves a matched entry to the end of
     * the array. A stored entry whose qty is null throws at the !! here.
     */
    private fun updateAnalyticsItem(list: ArrayList<Analytics>, item: Analytics) {
        item.qty = item.qty!! + 1
        list.add(item)
        val shared = SharedPreferenceHandler.newInstance()
        shared.saveStr("list_stats_analytics", Gson().toJson(list))
    }

    /**
     * An empty stored string starts a fresh array. Example: with [x:2, y:1] stored, registering x
     * saves [y:1, x:3], and registering z saves [x:2, y:1, z:1]. On a match the stored entry is
     * kept and the passed object is not saved.
     */
    fun registerAnalytics(analytics: Analytics) {
        val shared = SharedPreferenceHandler.newInstance()
        val json = shared.getStr("list_stats_analytics")
        if (json.isEmpty()) {
            val list = ArrayList<Analytics>()
            analytics.qty = 1
            addAnalyticsItem(list, analytics)
        } else {
            val arrayAnalyticsType = object : TypeToken<ArrayList<Analytics>>() {}.type
            val list = Gson().fromJson<ArrayList<Analytics>>(json, arrayAnalyticsType)
            // Triggers compare case-sensitively, and if several entries share a trigger, the last
            // one seen is kept as the match.
            list.forEach { v ->
                if (v.trigger.equals(
                        other = analytics.trigger,
                        ignoreCase = false
                    )
                ) itemAnalytics = v
            }

            if (itemAnalytics != null) {
                // Removing before re-appending keeps the matched entry from being stored twice.
                list.remove(itemAnalytics)
                itemAnalytics?.let {
                    updateAnalyticsItem(list, it)
                }
                itemAnalytics = null
            } else {
                analytics.qty = 1
                addAnalyticsItem(list, analytics)
            }
        }
    }

    private fun addAdsItem(list: ArrayList<Ads>, item: Ads) {
        list.add(item)
        val shared = SharedPreferenceHandler.newInstance()
        shared.saveStr("list_stats_ads", Gson().toJson(list))
    }

    private fun updateAdsItem(list: ArrayList<Ads>, item: Ads) {
        item.qty = item.qty!! + 1
        list.add(item)
        val shared = SharedPreferenceHandler.newInstance()
        shared.saveStr("list_stats_ads", Gson().toJson(list))
    }

    /**
     * Uses the same read, match, count and save steps as registerAnalytics, but on the ads key.
     */
    fun registerAds(ads: Ads) {
        val shared = SharedPreferenceHandler.newInstance()
        val json = shared.getStr("list_stats_ads")
        if (json.isEmpty()) {
            val list = ArrayList<Ads>()
            ads.qty = 1
            addAdsItem(list, ads)
        } else {
            val arrayAdsType = object : TypeToken<ArrayList<Ads>>() {}.type
            val list = Gson().fromJson<ArrayList<Ads>>(json, arrayAdsType)
            list.forEach { v ->
                if (v.trigger.equals(
                        other = ads.trigger,
                        ignoreCase = false
                    )
                ) itemAds = v
            }

            if (itemAds != null) {
                list.remove(itemAds)
                itemAds?.let {
                    updateAdsItem(list, it)
                }
                itemAds = null
            } else {
                ads.qty = 1
                addAdsItem(list, ads)
            }
        }
    }

    private fun addUnregisterItem(list: ArrayList<Unregistered>, item: Unregistered) {
        list.add(item)
        val shared = SharedPreferenceHandler.newInstance()
        shared.saveStr("list_stats_unregistered", Gson().toJson(list))
    }

    private fun updateUnregisterItem(list: ArrayList<Unregistered>, item: Unregistered) {
        item.qty = item.qty!! + 1
        list.add(item)
        val shared = SharedPreferenceHandler.newInstance()
        shared.saveStr("list_stats_unregistered", Gson().toJson(list))
    }

    /**
     * Uses the same read, match, count and save steps as registerAnalytics, but on the
     * unregistered key.
     */
    fun registerUnregister(unregistered: Unregistered) {
        val shared = SharedPreferenceHandler.newInstance()
        val json = shared.getStr("list_stats_unregistered")
        if (json.isEmpty()) {
            val list = ArrayList<Unregistered>()
            unregistered.qty = 1
            addUnregisterItem(list, unregistered)
        } else {
            val arrayUnregisteredType = object : TypeToken<ArrayList<Unregistered>>() {}.type
            val list = Gson().fromJson<ArrayList<Unregistered>>(json, arrayUnregisteredType)
            list.forEach { v ->
                if (v.trigger.equals(
                        other = unregistered.trigger,
                        ignoreCase = false
                    )
                ) itemUnregistered = v
            }

            if (itemUnregistered != null) {
                list.remove(itemUnregistered)
                itemUnregistered?.let {
                    updateUnregisterItem(list, it)
                }
                itemUnregistered = null
            } else {
                unregistered.qty = 1
                addUnregisterItem(list, unregistered)
            }
        }
    }

    /**
     * A key that is still empty gives an empty list without parsing, and one Gson instance parses
     * all three keys.
     */
    fun getTriggerStats(): TriggerStats {
        var listAds: List<Ads> = listOf()
        var listUnregistered: List<Unregistered> = listOf()
        var listAnalytics: List<Analytics> = listOf()

        val shared = SharedPreferenceHandler.newInstance()
        var json = shared.getStr("list_stats_ads")

        val mainGson = Gson()
        val arrayAdsType = object : TypeToken<ArrayList<Ads>>() {}.type
        if (json.isNotEmpty()) {
            listAds = mainGson.fromJson<ArrayList<Ads>>(json, arrayAdsType)
        }

        json = shared.getStr("list_stats_unregistered")
        val arrayUnregisteredType = object : TypeToken<ArrayList<Unregistered>>() {}.type
        if (json.isNotEmpty()) {
            listUnregistered = mainGson.fromJson(json, arrayUnregisteredType)
        }

        json = shared.getStr("list_stats_analytics")
        val arrayAnalyticsType = object : TypeToken<ArrayList<Analytics>>() {}.type
        if (json.isNotEmpty()) {
            listAnalytics = mainGson.fromJson(json, arrayAnalyticsType)
        }

        return TriggerStats(
            listAds = listAds,
            listAnalytics = listAnalytics,
            listUnregisteredOccurrences = listUnregistered
        )
    }

    /**
     * Seeds the analytics array only while its key is empty, so recorded counts are not
     * overwritten. The list is stored as given, with whatever qty values it carries.
     */
    fun setListAnalytics(analyticsList: ArrayList<Analytics>) {
        val pref = SharedPreferenceHandler.newInstance()

        if (pref.getStr("list_stats_analytics").isEmpty())
            registerTriggersAnalytics(analyticsList)
    }

    private fun registerTriggersAnalytics(analyticsList: ArrayList<Analytics>) {
        val shared = SharedPreferenceHandler.newInstance()
        val json = Gson().toJson(analyticsList)
        shared.saveStr("list_stats_analytics", json)
    }

    /**
     * Follows the same seed-once rule as setListAnalytics, for the ads key.
     */
    fun setListAds(listAds: ArrayList<Ads>) {
        val pref = SharedPreferenceHandler.newInstance()
        if (pref.getStr("list_stats_ads").isEmpty())
            registerTriggersAds(listAds)
    }

    private fun registerTriggersAds(listAds: ArrayList<Ads>) {
        val shared = SharedPreferenceHandler.newInstance()
        val json = Gson().toJson(listAds)
        shared.saveStr("list_stats_ads", json)
    }
}
