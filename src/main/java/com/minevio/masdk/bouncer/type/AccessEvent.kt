/*
 * Holds an Apollo ObjectType descriptor for AccessEvent, built from its name alone.
 */
package com.minevio.masdk.bouncer.type

import com.apollographql.apollo3.api.ObjectType

class AccessEvent {
    companion object {
        val type = ObjectType.Builder("AccessEvent").build()
    }
}
