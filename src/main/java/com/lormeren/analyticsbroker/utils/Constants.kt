/*
 * Holds the string keys the analytics broker shares: event and experiment parameter names, Adjust
 * settings, session parameters and revenue event identifiers, as compile-time constants so every
 * caller and stored preference uses the same spelling.
 */
package com.lormeren.analyticsbroker.utils

internal object Constants {
    const val EVENT_COUNTER = "event_counter"
    const val VARIANT_NAME = "variant_name"
    const val EXPERIENT_NAME = "experiment_name"
    const val USER_GROUP = "user_group"
    const val SCHEMA_VERSION = "schema_version"

    // Adjust
    const val ADJUST_PREFIX = "adjust_prefix"
    const val APP_NAME = "app_name"
    const val APP_TAG = "app_tag"

    //Session
    const val PARAM_DATE_SESSION_BREAK = "param_date_session_break"
    /**
     * Both values name events rather than parameters, unlike the PARAM_ keys around them.
     */
    const val EVENT_SESSION_START  = "session_start"
    const val EVENT_SESSION_BREAK  = "session_break"
    /**
     * The value is camel-cased, unlike the snake_case values beside it, and anything stored or
     * sent under it depends on that exact spelling.
     */
    const val PARAM_SESSION_KEEP_ALIVE_TIMER_PARAM = "keepAliveTimerParam"
    const val PARAM_SESSION_KEEP_ALIVE_INTERVAL = "session_keep_alive_interval"
    const val PARAM_SESSION_STOP = "param_session_stop"
    const val PARAM_SESSION_START_SEND = "param_session_start_send"
    const val PARAM_TOTAL_SESSION_TIME = "total_session_time"
    const val PARAM_SESSION_TIME_CONFIG = "session_timeout"
    const val PARAM_SESSION_TIME = "session_time"
    const val PARAM_SESSION_NUMBER = "session_number"
    const val PARAM_SESSION_START_DATE_UTC = "session_start_date_utc"


    /**
     * Both values begin with send_revenue_ and differ only by purchase kind.
     */
    const val IAP_SUCCESS = "send_revenue_iap"
    const val SUBSCRIPTION = "send_revenue_subscription"
}
