package com.minevio.masdk.bouncer.type

import com.apollographql.apollo3.api.ObjectType

/**
 * Holds an Apollo ObjectType descriptor for Mutation, built from its name alone.
 */
class Mutation {
    companion object {
        val type = ObjectType.Builder("Mutation").build()
    }
}
