/*
 * Room type converters that store an Event as a Gson JSON string and rebuild it from that string;
 * neither direction accepts null.
 */
package com.minevio.masdk.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.minevio.masdk.domain.Event

class EventConverter {
    @TypeConverter
    fun toString(event: Event): String {
        return Gson().toJson(event)
    }

    @TypeConverter
    fun fromString(json: String): Event {
        return Gson().fromJson(json, Event::class.java)
    }
}
