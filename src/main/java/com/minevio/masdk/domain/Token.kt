/*
 * A token stored in the Room table "token", tied to an optional reader, with validity checks
 * against the current clock.
 */
package com.minevio.masdk.domain

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "token")
data class Token(
    @PrimaryKey val id: String,
    val readerId: String?,
    val created: Date? = null,
    val modified: Date? = null,
    val command: String? = null,
    val validFrom: Date? = null,
    val validTo: Date? = null,
    val optional: String? = null,
    val payload: String,
    @ColumnInfo(name = "interactionId") val interaction: String,
    val organisationKey: String

) {



    /**
     * A null validTo never expires; otherwise the token is expired once validTo is before now.
     */
    fun isExpired() = validTo?.let { it.time < Date().time } ?: false

    /**
     * A null bound counts as open; both bounds are inclusive.
     */
    fun isCurrentlyValid() = (validFrom == null || validFrom <= Date()) && (validTo == null || validTo >= Date())
}
