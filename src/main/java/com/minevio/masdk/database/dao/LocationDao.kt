/*
 * Room data access for stored locations. It saves one or many rows, replacing any row with the
 * same primary key. It reads one location by locationId or all locations of an organisation, and
 * deletes by entity, by list or by organisation key.
 */
package com.minevio.masdk.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.minevio.masdk.domain.Location

@Dao
interface LocationDao {
    @Suppress("RoomWarnings.INSERTION_MEHTOD_RETURN_TYPE")
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(location: Location)

    @Suppress("RoomWarnings.INSERTION_MEHTOD_RETURN_TYPE")
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(locations: List<Location>)

    /**
     * Returns null when no row matches. A null locationId binds SQL NULL, which `=` never matches,
     * so it also yields null.
     */
    @Query("select * from location where locationId = :locationId limit 1")
    suspend fun location(locationId: String?): Location?

    @Query("select * from location where organisationKey = :organisationKey")
    suspend fun locations(organisationKey: String?): List<Location>

    @Delete
    suspend fun delete(location: Location)

    @Delete
    suspend fun delete(locations: List<Location>)

    @Query("DELETE FROM location WHERE organisationKey = :organisationKey")
    suspend fun delete(organisationKey: String?)
}
