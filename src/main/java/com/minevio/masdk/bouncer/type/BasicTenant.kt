/*
 * Holds an Apollo ObjectType descriptor for BasicTenant, built from its name alone.
 */
package com.minevio.masdk.bouncer.type

import com.apollographql.apollo3.api.ObjectType

class BasicTenant {
    companion object {
        val type = ObjectType.Builder("BasicTenant").build()
    }
}
