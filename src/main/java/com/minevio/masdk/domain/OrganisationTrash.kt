/*
 * Room row in the organisation_trash table, keyed by id alone, holding base URL, mobile id,
 * creation time and last try time.
 */
package com.minevio.masdk.domain

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "organisation_trash")
data class OrganisationTrash(
    @PrimaryKey val id: String,
    val baseUrl: String,
    val created: Date,
    val lastTry: Date,
    val mobileId: String,
    val name: String? = null
)
