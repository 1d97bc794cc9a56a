/*
 * Filters visitor groups, and its Optional.Absent defaults omit a field entirely, unlike
 * Optional.Present(null).
 */
package com.minevio.masdk.bouncer.type

import com.apollographql.apollo3.api.Optional

data class VisitorGroupsFilter(
    val name: Optional<String?> = Optional.Absent,
    val type: Optional<String?> = Optional.Absent
)
