/*
 * Builds date strings from the current clock and compares day strings. dateNowAction output can be
 * fed back to updateDateCount, which parses both arguments with the same yyyy-MM-dd pattern, so
 * only whole days are compared. Every call creates its own SimpleDateFormat, so no formatter is
 * shared between threads.
 */
package com.lormeren.analyticsbroker.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

internal object DateUtils {
    private const val pattern = "yyyy-MM-dd'T'HH:mm:ss"
    private const val patternDate = "yyyy-MM-dd"

     /**
      * Locale.US keeps the digits ASCII on any device; the result carries no zone and is in device
      * local time.
      */
     fun registerTimeStamp(): String {
        val sdf = SimpleDateFormat(pattern , Locale.US)
        return sdf.format(Date())

    }
    /**
     * Returns true only when dateSave is a later day than dateAction: day 2 against day 1 gives
     * true, the same day gives false. Throws ParseException for text not in yyyy-MM-dd form.
     */
    @Throws(ParseException::class)
    fun updateDateCount(dateAction: String, dateSave: String): Boolean {
        val dataActionFrm = SimpleDateFormat(patternDate, Locale.getDefault())
        val cal1: Calendar = Calendar.getInstance()
        val cal2: Calendar = Calendar.getInstance()
        val dateAction: Date = dataActionFrm.parse(dateAction)
        val dateSave: Date = dataActionFrm.parse(dateSave)
        cal1.time = dateAction
        cal2.time = dateSave

        return cal2.after(cal1)

    }
    fun dateNowAction(): String {
        return SimpleDateFormat(patternDate, Locale.getDefault()).format(Date())
    }

    fun getDateNowParam() : String {
        val dateNow = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        return dateNow.replace(Regex("-0300"), "").replace("T"," ")
    }

    /**
     * Expects the yyyy-MM-dd HH:mm:ss form and throws ParseException for anything else.
     */
    fun getConvertStringDateSessionDate(value: String) : Date {
        val converterParam = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return converterParam.parse(value)
    }
}
