/*
 * Pairs a registration outcome flag with its message; both are required.
 */
package com.minevio.cosmosaccess.sdk

data class OnRegisterFinishedStatusDto(
    var message: String,
    var onRegisterStatus: Boolean
)
