/*
 * Mirrors the GraphQL Role enum, and safeValueOf maps any raw string that is not declared here to
 * UNKNOWN__.
 */
package com.minevio.masdk.bouncer.type

import com.apollographql.apollo3.api.EnumType

enum class Role(val rawValue: String) {
    EXTERNAL_GROUP_USER("EXTERNAL_GROUP_USER"),
    EXTERNAL_GROUP_USER_MANAGER("EXTERNAL_GROUP_USER_MANAGER"),
    NONE("NONE"),
    /**
     * Auto generated constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        val type = EnumType("Role", listOf(
                "EXTERNAL_GROUP_USER",
                "EXTERNAL_GROUP_USER_MANAGER",
                "NONE"
        ))

        /**
         * Uses an exact, case-sensitive match, so "NONE" gives NONE and "ADMIN" gives UNKNOWN__.
         */
        fun safeValueOf(rawValue: String): Role = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__

        /**
         * Returns the three schema roles, without UNKNOWN__.
         */
        fun knownValues(): Array<Role> = values().filter { it != UNKNOWN__ }.toTypedArray()
    }
}
