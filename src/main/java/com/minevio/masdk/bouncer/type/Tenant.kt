package com.minevio.masdk.bouncer.type

import com.apollographql.apollo3.api.ObjectType

/**
 * Holds an Apollo ObjectType descriptor for Tenant, built from its name alone.
 */
class Tenant {
    companion object {
        val type = ObjectType.Builder("Tenant").build()
    }
}
