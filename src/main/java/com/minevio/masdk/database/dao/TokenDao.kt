/*
 * Room data access for tokens, each tied to a reader by readerId. Most queries reach an
 * organisation by joining token to reader and reader.locationId to location.vendorId. A token
 * whose reader or location row is missing is therefore never returned by them. Saves replace rows
 * with the same primary key.
 */
package com.minevio.masdk.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.minevio.masdk.domain.Token

@Dao
interface TokenDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(tokens: List<Token>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(token: Token)

    @Delete
    suspend fun delete(token: Token)

    @Delete
    suspend fun delete(tokens: List<Token>)

    @Query(
        "SELECT * FROM token t " +
                "INNER JOIN (SELECT readerId FROM reader r " +
                "INNER JOIN (SELECT vendorId FROM location l WHERE l.organisationKey = :organisationKey) l " +
                "ON l.vendorId = r.locationId) r " +
                "ON t.readerId = r.readerId"
    )
    /**
     * Inner joins keep only tokens of readers at locations of this organisation; an unknown key
     * yields an empty list.
     */
    suspend fun tokens(organisationKey: String): List<Token>

    @Query(
        "SELECT * FROM token t " +
                "INNER JOIN (SELECT r.readerId, l.organisationKey FROM reader r " +
                "INNER JOIN (SELECT vendorId, organisationKey FROM location l) l " +
                "ON l.vendorId = r.locationId WHERE r.readerId IN(:readerIds)) r " +
                "ON t.readerId = r.readerId"
    )
    /**
     * Not limited to one organisation, but the joins still drop tokens whose reader has no
     * matching location row.
     */
    suspend fun tokensByReaderIds(readerIds: Set<String>): List<Token>

    @Query(
        "SELECT * FROM token t " +
                "INNER JOIN (SELECT * FROM reader r " +
                "INNER JOIN (SELECT vendorId FROM location l WHERE l.organisationKey = :organisationKey) l " +
                "ON l.vendorId = r.locationId) r " +
                "ON t.readerId = r.readerId WHERE t.command = :command"
    )
    /**
     * Same join as tokens(organisationKey) plus an exact command match; a null command binds SQL
     * NULL and matches no row.
     */
    suspend fun tokensByOrganisationKey(
        organisationKey: String,
        command: String?
    ): List<Token>

    @Query(
        "SELECT * FROM token t " +
                "INNER JOIN (SELECT * FROM reader r " +
                "INNER JOIN (SELECT vendorId FROM location l WHERE l.organisationKey = :organisationKey) l " +
                "ON l.vendorId = r.locationId) r " +
                "ON t.readerId = r.readerId"
    )
    fun tokensLd(organisationKey: Long): LiveData<List<Token>>

    /**
     * Returns any one token with this command whose reader row exists, across all organisations,
     * or null when none does.
     */
    @Query("SELECT DISTINCT * FROM token t INNER JOIN reader r ON t.readerId = r.readerId WHERE t.command = :command LIMIT 1")
    suspend fun tokensByCommandExists(command: String?): Token?

    @Query(
        "SELECT * FROM token " +
                "WHERE readerId = :readerId AND command = :command"
    )
    suspend fun tokens(readerId: String, command: String): List<Token>

    /**
     * Narrows the reader-and-command match to the given interaction ids; unlike the join queries
     * it does not check that the reader is stored.
     */
    @Query(
        "SELECT * FROM token " +
                "WHERE readerId = :readerId AND command = :command " +
                "AND interactionId IN (:interactions)"
    )
    suspend fun tokens(
        readerId: String,
        command: String?,
        interactions: List<String>
    ): List<Token>

    /**
     * Deletes along the same reader-location-organisation path, so tokens of readers without a
     * matching location are kept.
     */
    @Query("DELETE FROM token WHERE readerId IN (SELECT readerId FROM reader WHERE locationId IN (SELECT vendorId FROM location WHERE organisationKey = :organisationKey))")
    suspend fun deleteFromOrganisation(organisationKey: String)
}
