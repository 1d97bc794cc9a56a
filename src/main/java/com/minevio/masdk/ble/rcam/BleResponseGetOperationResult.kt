/*
 * Decodes the reply to GET_OPERATION_RESULT into a result byte at index 1 and a code byte at index
 * 2. Named constants give the known status numbers so callers can compare against them.
 */
package com.minevio.masdk.ble.rcam

import no.nordicsemi.android.ble.data.Data

class BleResponseGetOperationResult(data: Data) :
    BleResponse(RCamCommand.BLECOMMAND, BleCommand.GET_OPERATION_RESULT, data) {
    companion object {
        const val UNKNOWN = 0
        const val TOKEN_DECODE_OK = 1
        const val TOKEN_DECODE_ERROR = 2
        const val ACCESS_GRANTED = 3
        const val ACCESS_DENIED = 4
        const val ASSIGN_OK = 5
        const val ASSIGN_ERROR = 6
        const val UNASSIGN_OK = 7
        const val UNASSIGN_ERROR = 8
        const val CONFIG_MODE_OK = 9
        /**
         * READER_NOT_ASSIGNED and CONFIG_MODE_ERROR share 0x0A, so a code of 10 matches both.
         */
        const val READER_NOT_ASSIGNED = 0x0A
        const val CONFIG_MODE_ERROR = 0x0A
        const val SAVING_SETTINGS_TO_FLASH_FAILED = 0x0F
        const val TIME_ERROR = 0xA1
        const val WEEK_ERROR = 0xA2
        const val INIT = 0x21
        const val ECC = 0x22
        const val ENDTOKEN = 0x23
        const val TA_SIGNATURE = 0x24
        const val MD_SIGNATURE = 0x25
        const val HASH = 0x26
        const val TIME = 0x27
        const val RANDOM = 0x28
        const val READERID = 0x29
        const val MOBILEID = 0x2A
        const val STOREDATA = 0x2B
        const val VARIABLE = 0x2C
        const val MOBILE_KEY = 0x2D
        const val TOKEN_COMMAND = 0x2E
        const val READERID_LENGTH = 0xE3
        const val ALREADY_ASSIGNED = 0xE2
        const val LENGTH_ERROR = 0xE1
        const val ACCESS_TOKEN_DECODED = 0xC1
        const val LOG_token_decoded: Int = 0xC2
        const val TIME_token_decoded: Int = 0xC3
        const val UNASSIGN_token_decoded: Int = 0xC4
        const val PUBKEY_TYPE: Int = 0xE6
        const val PUBKEY_SIZE: Int = 0xE7
        const val PUBKEY_DATA: Int = 0xE8
        const val READERID_DATA: Int = 0xE4
        const val READERID_SAME_AS_OLD: Int = 0xE5
    }

    /**
     * Both values are read as signed bytes and are null when the reply is too short to reach that
     * index. Bytes of 0x80 and above come back negative: 0xE2 reads as -30, while ALREADY_ASSIGNED
     * holds the positive 226.
     */
    val cmdResult: Int? = data.getIntValue(Data.FORMAT_SINT8, 1)
    val cmdResultCode: Int? = data.getIntValue(Data.FORMAT_SINT8, 2)

    override fun toString(): String {
        return "BleResponseGetOperationResult(result=$cmdResult, resultCode=$cmdResultCode)"
    }

}
