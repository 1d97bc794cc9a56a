package com.minevio.masdk.domain

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * Only id and organisationKey are required; name and both dates default to null.
 */
@Entity(tableName = "location")
data class Location(
    @PrimaryKey @ColumnInfo(name = "locationId") val id: String,
    val name: String? = null,
    val created: Date? = null,
    val modified: Date? = null,
    val organisationKey:String
) {
    /**
     * The id that the readers' locationId is matched against in the reader and token queries.
     */
    var vendorId: String = id

    override fun toString(): String {
        return "Location(id=$id, name=$name, created=$created, modified=$modified, organisationKey=$organisationKey)"
    }
}
