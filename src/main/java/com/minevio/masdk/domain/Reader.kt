package com.minevio.masdk.domain

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * Only id and locationId are required; type defaults to "SIRIUS" when omitted. state is the
 * assignment state the backend gives (SMARTI_NEW_READERS, SMARTI_READER_ASSIGNED,
 * SMARTI_READER_CONFIGURED).
 */
@Entity(tableName = "reader")
data class Reader(
    @PrimaryKey @ColumnInfo(name = "readerId") val id: String,
    val created: Date? = null,
    val locationId: String,
    val modified: Date? = null,
    val name: String? = null,
    val publicKey: String? = null,
    val type: String = "SIRIUS",
    val trash: Boolean = false,
    val trashed: Date? = null,
    val serialNumber: String? = null,
    val state: String? = null
)
