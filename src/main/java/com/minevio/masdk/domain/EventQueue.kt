/*
 * Room row in table event_queue that pairs an Event with its organisation key and its last error
 * and last attempt time. An id of 0 lets Room generate the key, and created is stored in the
 * timestamp column.
 */
package com.minevio.masdk.domain

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "event_queue")
data class EventQueue(
    val event: Event,
    val organisationKey:String,
    var lastError:String?,
    var lastAttempt:Date?,
    @PrimaryKey(autoGenerate = true) val id:Int = 0,
    @ColumnInfo(name = "timestamp") val created: Date = Date()
    ) {
    override fun toString(): String {
        return "EventQueue(event=$event, organisationKey='$organisationKey', lastError=$lastError, lastAttempt=$lastAttempt, id=$id, created=$created)"
    }

}
