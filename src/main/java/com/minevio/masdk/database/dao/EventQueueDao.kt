package com.minevio.masdk.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.minevio.masdk.domain.EventQueue

@Dao
interface EventQueueDao {
    /**
     * A failed resend saves the queued event again with its attempt recorded, so an existing id
     * is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(eventQueue: EventQueue)

    @Query("SELECT * FROM event_queue")
    suspend fun getAll(): List<EventQueue>

    @Delete
    suspend fun delete(eventQueue: EventQueue)

    /**
     * Rows with a timestamp strictly before time are removed; a row stamped exactly at time stays.
     */
    @Query("DELETE FROM event_queue WHERE timestamp < :time")
    suspend fun deleteOlderThan(time: Long)
}
