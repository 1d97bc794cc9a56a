package com.minevio.masdk.domain

import java.util.Date

/**
 * Only id and locationId are required; type defaults to "SIRIUS" when omitted.
 */
data class Reader(
    val id: String,
    val created: Date? = null,
    val locationId: String,
    val modified: Date? = null,
    val name: String? = null,
    val publicKey: String? = null,
    val type: String = "SIRIUS",
    val trash: Boolean = false,
    val trashed: Date? = null,
    val serialNumber: String? = null
)
