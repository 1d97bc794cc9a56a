package com.minevio.masdk.bouncer.type

import com.apollographql.apollo3.api.ObjectType

/**
 * Holds an Apollo ObjectType descriptor for VisitorGroup, built from its name alone.
 */
class VisitorGroup {
    companion object {
        val type = ObjectType.Builder("VisitorGroup").build()
    }
}
