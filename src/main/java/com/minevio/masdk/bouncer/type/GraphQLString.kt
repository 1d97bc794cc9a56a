/*
 * Describes the GraphQL String scalar as a custom scalar mapped to kotlin.String.
 */
package com.minevio.masdk.bouncer.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLString {
    companion object {
        val type = CustomScalarType("String", "kotlin.String")
    }
}
