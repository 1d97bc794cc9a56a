/*
 * Declares the GraphQL scalar AWSEmail, whose values are typed only as kotlin.Any.
 */
package com.minevio.masdk.bouncer.type

import com.apollographql.apollo3.api.CustomScalarType

class AWSEmail {
    companion object {
        val type = CustomScalarType("AWSEmail", "kotlin.Any")
    }
}
