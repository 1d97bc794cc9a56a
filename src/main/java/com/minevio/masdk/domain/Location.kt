package com.minevio.masdk.domain

import java.util.Date

/**
 * Only id and organisationKey are required; name and both dates default to null.
 */
data class Location(
    val id: String,
    val name: String? = null,
    val created: Date? = null,
    val modified: Date? = null,
    val organisationKey:String
) {
    override fun toString(): String {
        return "Location(id=$id, name=$name, created=$created, modified=$modified, organisationKey=$organisationKey)"
    }
}
