package com.minevio.masdk.bouncer.type

import com.apollographql.apollo3.api.ObjectType

/**
 * Holds an Apollo ObjectType descriptor for Query, built from its name alone.
 */
class Query {
    companion object {
        val type = ObjectType.Builder("Query").build()
    }
}
