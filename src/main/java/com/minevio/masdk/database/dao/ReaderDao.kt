/*
 * Room data access for readers: replacing saves, deletes by entity, and lookups by location,
 * serial number or readerId. The per-organisation queries return readers in one fixed state. They
 * link a reader to its organisation through location.vendorId matching reader.locationId, not
 * through location.locationId.
 */
package com.minevio.masdk.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.minevio.masdk.domain.Reader

@Dao
interface ReaderDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(reader: Reader)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(reader: List<Reader>)

    @Delete
    suspend fun delete(reader: Reader)

    @Delete
    suspend fun delete(readers: List<Reader>)

    @Query("select * from reader where locationId = :locationId")
    suspend fun readers(locationId: String?): List<Reader>

    /**
     * Returns at most one reader, or null when the serial number is unknown.
     */
    @Query("select * from reader where serialNumber = :serial limit 1")
    suspend fun readerBySerialNumber(serial: String): Reader?

    @Query("select * from reader where locationId = :locationId")
    fun readersLd(locationId: String?): LiveData<List<Reader>>

    @Query("SELECT * FROM reader WHERE readerId = :readerId")
    suspend fun reader(readerId: String?): Reader?

    @Query(
        "SELECT * FROM reader WHERE locationId IN (" +
                "SELECT vendorId FROM location WHERE organisationKey = :organisationKey) " +
                "AND state = 'SMARTI_NEW_READERS' ORDER BY name"
    )
    /**
     * Matches the stored state text exactly, so readers whose state column holds any other value
     * are left out.
     */
    suspend fun readersToBeUnassigned(organisationKey: String?): List<Reader>

    @Query(
        "SELECT * FROM reader WHERE locationId IN (" +
                "SELECT vendorId FROM location WHERE organisationKey = :organisationKey) " +
                "AND state = 'SMARTI_READER_ASSIGNED' ORDER BY name"
    )
    suspend fun readersToBeAssigned(organisationKey: String?): List<Reader>

    @Query(
        "SELECT * FROM reader WHERE locationId IN (" +
                "SELECT vendorId FROM location WHERE organisationKey = :organisationKey) " +
                "AND state = 'SMARTI_READER_CONFIGURED'"
    )
    /**
     * Unlike the two queries above, this one has no ORDER BY, so row order is whatever SQLite
     * returns.
     */
    suspend fun readersToBeConfigured(organisationKey: String?): List<Reader>
}
