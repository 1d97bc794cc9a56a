/*
 * Describes the GraphQL Float scalar as a custom scalar mapped to kotlin.Float.
 */
package com.minevio.masdk.bouncer.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLFloat {
    companion object {
        val type = CustomScalarType("Float", "kotlin.Float")
    }
}
