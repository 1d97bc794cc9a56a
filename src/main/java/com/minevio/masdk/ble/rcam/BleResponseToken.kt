package com.minevio.masdk.ble.rcam

import no.nordicsemi.android.ble.data.Data

/**
 * The reply to one token chunk. It mirrors the request's header (id, count and index in one byte,
 * then size and command) and puts the reader's status for the chunk after it: 0 is accepted.
 */
class BleResponseToken(data: Data) : BleResponse(RCamCommand.BLEDATA, BleCommand.TOKEN, data) {
    private val header: Int = data.getIntValue(Data.FORMAT_UINT8, 0) ?: 0
    val count: Int = (header shr 3) and 0x07
    val index: Int = header and 0x07
    val status: Int = data.getIntValue(Data.FORMAT_UINT8, 3) ?: -1

    override fun toString(): String {
        return "BleResponseToken(index=$index, count=$count, status=$status)"
    }
}
