/*
 * Builds readable strings for durations, expiry times and dates, mostly from string resources
 * formatted with the default locale. formatExpiry measures the whole seconds left until a Date and
 * passes them to formatDuration. The short and time-left variants format a raw second count using
 * fixed cut-offs. isExpired and formatExpiry both compare against the current system clock.
 */
package com.lanredor.android.utils

import android.content.Context
import com.lanredor.android.R
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.floor

object TimeFormatter {

    private const val DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    private const val DATE_PATTERN = "yyyy-MM-dd"

    fun formatDuration(seconds: Long, context: Context): String {
        // Negative input throws IllegalArgumentException.
        require(seconds >= 0)

        val daySeconds = 86400
        val hourSeconds = 3600
        val minuteSeconds = 60

        // Splits the input into whole days, hours and minutes and drops leftover seconds: 90061 s
        // gives 1 day, 1 hour and 1 minute.
        val days = floor(seconds.toDouble() / daySeconds).toLong()
        val hours = (floor((seconds - (days * daySeconds)).toDouble() / hourSeconds) % 24).toLong()
        val minutes = (floor((seconds - (days * daySeconds) - (hours * hourSeconds)).toDouble() / minuteSeconds) % minuteSeconds).toLong()

        return with(Locale.getDefault()) {
            // Precision falls as the span grows. Two or more days show days only, and one day adds
            // hours. Three or more hours show hours only, and one to two hours add minutes. Under
            // an hour shows minutes only, so 59 s reads as 0 minutes.
            if (days >= 2) {
                String.format(this, context.getString(R.string.time_days), days)
            } else if (days >= 1) {
                String.format(this, context.getString(R.string.time_day), days) + ", " + String.format(this, context.getString(R.string.time_hr), hours)
            } else if (hours >= 3) {
                String.format(this, context.getString(R.string.time_hr), hours)
            } else if (hours >= 1) {
                String.format(this, context.getString(R.string.time_hr), hours) + ", " + String.format(this, context.getString(R.string.time_min), minutes)
            } else {
                String.format(this, context.getString(R.string.time_min), minutes)
            }
        }
    }

    fun formatExpiry(expires: Date, context: Context): String {
        // Integer division truncates toward zero, so an expiry less than a second away already
        // counts as expired.
        val diff = (expires.time - System.currentTimeMillis()) / 1000
        return if (diff <= 0) context.getString(R.string.expired) else formatDuration(diff, context)
    }

    fun isExpired(expires: Date?): Boolean {
        // Null means no expiry and is never expired. An expiry equal to the current time already
        // counts as expired.
        return expires != null && expires.time <= System.currentTimeMillis()
    }

    /**
     * 45 gives "45s", 125 gives "02m" and 3725 gives "01H:02m". Zero or negative gives "00m".
     */
    fun formatShortDuration(seconds: Long): String = when {
        seconds <= 0 -> "00m"
        seconds < 60 -> "%02ds".format(Locale.getDefault(), seconds % 60)
        seconds < 3600 -> "%02dm".format(Locale.getDefault(), seconds / 60)
        else -> "%02dH:%02dm".format(Locale.getDefault(), seconds / 3600, (seconds % 3600) / 60)
    }

    fun formatTimeLeft(seconds: Long, context: Context): String = when {
        // This branch returns a fixed literal instead of a resource. The other branches pass
        // seconds, minutes, or hours plus leftover minutes to resource formats, using the same
        // cut-offs as formatShortDuration.
        seconds <= 0 -> "00min"
        seconds < 60 ->
            String.format(Locale.getDefault(), context.getString(R.string.time_left_for_s), seconds % 60)
        seconds < 3600 ->
            String.format(Locale.getDefault(), context.getString(R.string.time_left_for_m), seconds / 60)
        else ->
            String.format(Locale.getDefault(), context.getString(R.string.time_left_for_h), seconds / 3600, (seconds % 3600) / 60)
    }

    fun formatDate(date: Date): String {
        // The check runs in UTC, and milliseconds are ignored.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.time = date
        // Only an instant at exactly midnight on the first of January UTC shows the year number
        // alone.
        if (calendar.get(Calendar.MONTH) == 0 &&
            calendar.get(Calendar.DAY_OF_MONTH) == 1 &&
            calendar.get(Calendar.HOUR_OF_DAY) == 0 &&
            calendar.get(Calendar.MINUTE) == 0 &&
            calendar.get(Calendar.SECOND) == 0
            ) {
            return calendar.get(Calendar.YEAR).toString()
        }
        // Other dates use the default time zone, so the day shown can differ from the UTC day
        // checked above.
        return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date)
    }
}
