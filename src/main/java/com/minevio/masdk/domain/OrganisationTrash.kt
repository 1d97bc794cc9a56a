package com.minevio.masdk.domain

import java.util.Date

/**
 * Unlike Organisation, created and lastTry are required here, and no compound key is derived.
 */
data class OrganisationTrash(
    val id: String,
    val baseUrl: String,
    val created: Date,
    val lastTry: Date,
    val mobileId: String,
    val name: String? = null
)
