/*
 * Answers CONNECT and exposes every received byte after the first as readerData.
 */
package com.minevio.masdk.ble.rcam

import no.nordicsemi.android.ble.data.Data

class BleResponseConnect(data: Data) : BleResponse(RCamCommand.BLECOMMAND, BleCommand.CONNECT, data) {

    /**
     * This is null when the Data has no value. A reply [x, a, b, c] yields [a, b, c].
     */
    val readerData = data.value?.copyOfRange(1, data.size())

    override fun toString(): String {
        return "BleResponseConnect(readerData=${Data(readerData)}"
    }
}
