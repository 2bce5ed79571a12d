package com.welredor.android.common.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates as the SDK's servers and the query script write them: ISO-8601 in UTC with milliseconds.
 */
object DateAdapter {
    private const val PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    private fun format() = SimpleDateFormat(PATTERN, Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    @JvmStatic
    fun toDateString(date: Date): String = format().format(date)

    @JvmStatic
    fun fromDateString(date: String): Date = format().parse(date)!!

    @ToJson
    fun toJson(date: Date): String = toDateString(date)

    @FromJson
    fun fromJson(date: String): Date = fromDateString(date)
}
