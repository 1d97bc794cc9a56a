package com.minevio.masdk.bouncer.type

import com.apollographql.apollo3.api.ObjectType

/**
 * Holds an Apollo ObjectType descriptor for MobileUser, built from its name alone.
 */
class MobileUser {
    companion object {
        val type = ObjectType.Builder("MobileUser").build()
    }
}
