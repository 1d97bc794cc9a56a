/*
 * Room data access for organisation_trash rows: list all, add, and delete.
 */
package com.minevio.masdk.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.minevio.masdk.domain.OrganisationTrash

@Dao
interface OrganisationTrashDao {
    @Query("select * from organisation_trash")
    suspend fun items(): List<OrganisationTrash>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(organisation: OrganisationTrash)

    /**
     * Runs as a replacing insert, not an UPDATE, so a row that is not yet stored is added rather
     * than ignored.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(organisation: OrganisationTrash)

    @Delete
    suspend fun delete(organisation: OrganisationTrash)
}
