/*
 * Describes the GraphQL Boolean scalar as a custom scalar mapped to kotlin.Boolean.
 */
package com.minevio.masdk.bouncer.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLBoolean {
    companion object {
        val type = CustomScalarType("Boolean", "kotlin.Boolean")
    }
}
