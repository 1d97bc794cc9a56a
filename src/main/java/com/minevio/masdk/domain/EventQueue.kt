package com.minevio.masdk.domain

import java.util.Date

/**
 * created defaults to construction time; equality includes the mutable lastError and lastAttempt.
 */
data class EventQueue(
    val event: Event,
    val organisationKey:String,
    var lastError:String?,
    var lastAttempt:Date?,
    val id:Int = 0,
    val created: Date = Date()
    ) {
    override fun toString(): String {
        return "EventQueue(event=$event, organisationKey='$organisationKey', lastError=$lastError, lastAttempt=$lastAttempt, id=$id, created=$created)"
    }

}
