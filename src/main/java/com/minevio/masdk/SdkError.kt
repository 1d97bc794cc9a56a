/*
 * Describes an SDK failure as a StatusCode plus an optional message that defaults to null. As a
 * data class, two errors are equal only when both code and message match.
 */
package com.minevio.masdk

data class SdkError(
    val statusCode: StatusCode,
    val message: String? = null
) {

    /**
     * Each code carries an Int value. The manager errors run without gaps from 0x01 to 0x25; for
     * example, NO_TOKEN is 0x0A, which is 10.
     */
    enum class StatusCode(val value: Int) {
        // Manager errors
        NO_READER(0x01),
        NO_READER_ID(0x02),
        NO_READER_DATA(0x03),
        EMPTY_READER_DATA(0x04),
        WRITE_FAILURE(0x05),
        UNEXPECTED_DISCONNECT(0x06),
        WRONG_STATUS_CODE(0x07),
        EXCHANGE_FAILURE(0x08),
        NO_DISCOVERED_READER(0x09),
        NO_TOKEN(0x0A),
        CREATE_TOKEN_FAILURE(0x0B),
        UNHANDLED_FUNCTION(0x0C),
        UNASSIGNED_READER(0x0D),
        NO_ORGANISATIONS(0x0E),
        SYNCHRONIZATION_FAILURE(0x0F),
        INVALID_READER_ID_LENGTH(0x10),
        READER_NOT_FOUND(0x11),
        READER_NOT_CONNECTED(0x12),
        EMPTY_INVITE_PAYLOAD(0x13),
        INVALID_INVITE_CODE(0x14),
        INVITE_CODE_PARSE_FAILURE(0x15),
        UNABLE_TO_GENERATE_KEYPAIR(0x16),
        API_CALL_FAILURE(0x17),
        SCAN_FAILURE(0x18),
        NO_REGISTRATION(0x19),
        READER_READ_TIMEOUT(0x1A),
        INCORRECT_TOKEN_RESPONSE(0x1B),
        UNHANDLED_OPERATION_RESULT(0x1C),
        ASSIGN_READER_FAILED(0x1D),
        UNASSIGN_READER_FAILED(0x1E),
        HTTP_FAILURE(0x1F),
        ALREADY_PRESENTING(0x20),
        READER_CONNECTION_TIMEOUT(0x21),
        WRONG_TX_VALUE(0x22),
        CONFIG_MODE_FAILED(0x23),
        SET_TX_POWER_FAILED(0x24),
        MAX_SYNC_TIME_EXCEEDED(0x25),

        // TA
        READER_COMMUNICATION_FAILURE(0xF0),

        // Lock error statuses
        ACCESS_DENIED(0x66),
        /**
         * The lock codes are not contiguous, so values such as 0x67, 0x68 and 0x6D have no entry.
         */
        TOKEN_VALIDATION_ERROR(0x69),
        OPENING_FAILED(0x6A),
        LOCK_NOT_FOUND(0x6B),
        TOKEN_NOT_EXISTS(0x6C),
        FAILED_SEND_NONCE(0x6E),
        FAILED_SEND_TOKEN(0x6F),
        NO_RESPONSE(0x70),
        FAILED_BLE_RESPONSE(0x71),
        NONCE_NOT_CORRECT(0x72),
        OFFICE_MODE_NA(0x73),
        INVALID_ORGANISATION(0x74),
        OFFICE_MODE_ALREADY_ENABLED(0x78),

        // Misc. errors
        INVALID_RESPONSE(0x79),
        /**
         * 0x19a is 410, above the one-byte range of every other code, so this value cannot be held
         * in a single byte.
         */
        ATLAS_API_ERROR(0x19a)
    }
}
