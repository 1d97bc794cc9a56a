/*
 * Mirrors the GraphQL MobileOpCode enum, with UNKNOWN__ catching any raw value the server sends
 * that is not declared here.
 */
package com.minevio.masdk.bouncer.type

import com.apollographql.apollo3.api.EnumType

enum class MobileOpCode(val rawValue: String) {
    ACCESS_GRANTED("ACCESS_GRANTED"),
    ACCESS_DENIED("ACCESS_DENIED"),
    BLE_CONNECTION_REFUSED("BLE_CONNECTION_REFUSED"),
    TOKEN_SEND_TO_LOCK("TOKEN_SEND_TO_LOCK"),
    NO_RESPONSE_FROM_LOCK("NO_RESPONSE_FROM_LOCK"),
    OPEN_COMMAND_SEND("OPEN_COMMAND_SEND"),
    NONCE_NOT_CORRECT("NONCE_NOT_CORRECT"),
    /**
     * Auto generated constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        /**
         * Lists only the seven schema values, so UNKNOWN__ never appears as a schema value.
         */
        val type = EnumType("MobileOpCode", listOf(
                "ACCESS_GRANTED",
                "ACCESS_DENIED",
                "BLE_CONNECTION_REFUSED",
                "TOKEN_SEND_TO_LOCK",
                "NO_RESPONSE_FROM_LOCK",
                "OPEN_COMMAND_SEND",
                "NONCE_NOT_CORRECT"
        ))

        /**
         * Scans the constants for an exact, case-sensitive rawValue match, so "ACCESS_DENIED"
         * gives ACCESS_DENIED and "access_denied" gives UNKNOWN__.
         */
        fun safeValueOf(rawValue: String): MobileOpCode = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__

        /**
         * Returns the seven real codes in declaration order, without UNKNOWN__.
         */
        fun knownValues(): Array<MobileOpCode> = values().filter { it != UNKNOWN__ }.toTypedArray()
    }
}
