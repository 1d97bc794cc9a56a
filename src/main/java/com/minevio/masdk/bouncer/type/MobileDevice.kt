/*
 * Holds an Apollo ObjectType descriptor for MobileDevice, built from its name alone.
 */
package com.minevio.masdk.bouncer.type

import com.apollographql.apollo3.api.ObjectType

class MobileDevice {
    companion object {
        val type = ObjectType.Builder("MobileDevice").build()
    }
}
