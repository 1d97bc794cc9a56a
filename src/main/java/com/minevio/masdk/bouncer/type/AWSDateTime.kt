/*
 * Declares the GraphQL scalar AWSDateTime, mapped to kotlin.Any with no narrower Kotlin type.
 */
package com.minevio.masdk.bouncer.type

import com.apollographql.apollo3.api.CustomScalarType

class AWSDateTime {
    companion object {
        val type = CustomScalarType("AWSDateTime", "kotlin.Any")
    }
}
