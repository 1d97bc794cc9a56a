package com.minevio.masdk.bouncer.type

import com.apollographql.apollo3.api.ObjectType

/**
 * Holds an Apollo ObjectType descriptor for MobileUserTenant, built from its name alone.
 */
class MobileUserTenant {
    companion object {
        val type = ObjectType.Builder("MobileUserTenant").build()
    }
}
