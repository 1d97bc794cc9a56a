/*
 * Builds the outgoing frame for a BLECOMMAND request: the 0xBC marker, then the command byte, then
 * the optional payload.
 */
package com.minevio.masdk.ble.rcam

import no.nordicsemi.android.ble.data.Data

open class BleCommandRequest(
    bleCommand: BleCommand, val data: ByteArray? = null
) :
    BleRequest(RCamCommand.BLECOMMAND, bleCommand) {

    override fun toData(): Data {
        // For SET_TX_POWER with payload [0x04], the frame is BC 08 04. A null payload leaves only
        // the two code bytes.
        var bytes = byteArrayOf(rcamCommand.toByte(), bleCommand.toByte())
        data?.let { bytes += it }

        return Data(bytes)
    }

}
