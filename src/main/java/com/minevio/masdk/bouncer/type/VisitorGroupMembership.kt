package com.minevio.masdk.bouncer.type

import com.apollographql.apollo3.api.ObjectType

/**
 * Holds an Apollo ObjectType descriptor for VisitorGroupMembership, built from its name alone.
 */
class VisitorGroupMembership {
    companion object {
        val type = ObjectType.Builder("VisitorGroupMembership").build()
    }
}
