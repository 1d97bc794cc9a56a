/*
 * Pairs a visitor group's external reference with a required Role for one membership input.
 */
package com.minevio.masdk.bouncer.type

data class VisitorGroupMembershipInput(
    val visitorGroupExternalRef: String,
    val role: Role
)
