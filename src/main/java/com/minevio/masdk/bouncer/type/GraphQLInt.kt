/*
 * Describes the GraphQL Int scalar as a custom scalar mapped to kotlin.Int.
 */
package com.minevio.masdk.bouncer.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLInt {
    companion object {
        val type = CustomScalarType("Int", "kotlin.Int")
    }
}
