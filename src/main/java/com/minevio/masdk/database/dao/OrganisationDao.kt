/*
 * Room data access for stored organisations, keyed by compoundKey: reads as a one-shot list or as
 * LiveData, lookup by key, and replacing inserts.
 */
package com.minevio.masdk.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.minevio.masdk.domain.Organisation

@Dao
interface OrganisationDao {
    /**
     * Room re-runs this query and emits a new list whenever the organisation table changes.
     */
    @Query("SELECT * FROM organisation")
    fun getOrganisationsLd(): LiveData<List<Organisation>>

    @Query("SELECT * FROM organisation")
    suspend fun getOrganisations(): List<Organisation>

    @Query("SELECT * FROM organisation WHERE compoundKey = :organisationKey")
    suspend fun get(organisationKey: String): Organisation?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(organisation: Organisation)

    /**
     * Same replacing insert as insert above, so either one adds a new row or overwrites an
     * existing one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(organisation: Organisation)

    @Delete
    suspend fun remove(organisation: Organisation)
}
