/*
 * Sends GET_OPERATION_RESULT with no payload. toString prints the outer 0xBC marker, not the
 * command byte.
 */
package com.minevio.masdk.ble.rcam

import com.minevio.masdk.toHexString

class BleRequestGetOperationResult : BleCommandRequest(BlePacket.BleCommand.GET_OPERATION_RESULT) {
    override fun toString(): String {
        return "BleRequestGetOperationResult(cmd=${rcamCommand.value.toHexString()})"
    }
}
