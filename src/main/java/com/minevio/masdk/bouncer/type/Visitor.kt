package com.minevio.masdk.bouncer.type

import com.apollographql.apollo3.api.ObjectType

/**
 * Holds an Apollo ObjectType descriptor for Visitor, built from its name alone.
 */
class Visitor {
    companion object {
        val type = ObjectType.Builder("Visitor").build()
    }
}
