/*
 * Keeps a per-event counter in shared preferences, keyed by the event name and stored as a decimal
 * string. Both counting methods read the stored value, add one and write it back while holding the
 * object's lock, so concurrent calls in this process do not lose increments.
 * getValueEventCountName also returns the new count. A separate in-memory flag, set and read
 * through setEventCount and getEventCount, lives alongside it.
 */
package com.lormeren.analyticsbroker.utils

import com.lormeren.appengine.AppEngine

internal object ManagerEventCount {
    private var eventCount: Boolean? = true
    /**
     * AppEngine.instance() is called when this object is first accessed.
     */
    private val sharedPreferenceHandler = SharedPreferenceHandler.newInstance(AppEngine.instance().applicationContext)

    @Synchronized
    fun getValueEventCountName(triggerEvent: String): Int {
        val eventCountN: String = sharedPreferenceHandler.getStr(triggerEvent)

        // A missing key reads as an empty string, so the first call stores and returns 1; a stored
        // 4 becomes 5.
        if (eventCountN.isEmpty()) {
            updateValueEventCountName(triggerEvent, 1)
            return 1
        }else{
            // toInt throws NumberFormatException if the stored text is not an integer.
            val valueEventName = eventCountN.toInt()
            val count = valueEventName + 1
            updateValueEventCountName(triggerEvent, count)
            return count
        }
    }

    @Synchronized
    fun incrementEventCounterForTrigger(triggerEvent: String) {
        val eventCountN: String = sharedPreferenceHandler.getStr(triggerEvent)

        if (eventCountN.isEmpty()) {
            updateValueEventCountName(triggerEvent, 1)
        }else{
            val valueEventName = eventCountN.toInt()
            val count = valueEventName + 1
            updateValueEventCountName(triggerEvent, count)
        }
    }

    @Synchronized
    private fun updateValueEventCountName(triggerEvent: String, count: Int) {
        sharedPreferenceHandler.saveStr(triggerEvent, count.toString())
    }


    fun setEventCount(isEventCount: Boolean) {
        eventCount = isEventCount
    }

    fun getEventCount(): Boolean? {
        return eventCount
    }
}
