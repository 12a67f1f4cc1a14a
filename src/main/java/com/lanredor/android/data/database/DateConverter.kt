package com.lanredor.android.data.database

import androidx.room.TypeConverter
import java.util.Date

/**
 * Dates are stored as milliseconds since the epoch, the unit of Date.time, so SQL can compare them
 * with System.currentTimeMillis() values.
 */
class DateConverter {
    @TypeConverter
    fun toTimestamp(date: Date?): Long? = date?.time

    @TypeConverter
    fun toDate(timestamp: Long?): Date? = timestamp?.let { Date(it) }
}
