/*
 * Room type converters that map Date to epoch-millisecond Long and back, passing null through
 * unchanged.
 */
package com.minevio.masdk.database

import androidx.room.TypeConverter
import java.util.Date

class DataConverter {

    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        return value?.let { Date(it) }
    }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }
}
