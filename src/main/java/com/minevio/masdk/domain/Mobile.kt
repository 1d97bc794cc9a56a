/*
 * Holds one mobile's record: identity, timestamps, trash state, role, platform, push token and two
 * optional public keys.
 */
package com.minevio.masdk.domain

import java.util.Date

data class Mobile(
    val id: String,
    val created: Date? = null,
    val modified: Date? = null,
    val name: String,
    val publicKey: String? = null,
    val trash: Boolean = false,
    val trashed: Date? = null,
    val role: String,
    val platform: String,
    val pushToken: String? = null,
    val publicKeyXSalsa: String? = null
)
