/*
 * Answers GET_TX_POWER and exposes every received byte after the first as readerData. readerData
 * is null when the Data has no value.
 */
package com.minevio.masdk.ble.rcam

import no.nordicsemi.android.ble.data.Data

class BleResponseGetTxPower(data: Data) : BleResponse(RCamCommand.BLECOMMAND, BleCommand.GET_TX_POWER, data) {

    val readerData = data.value?.copyOfRange(1, data.size())

    override fun toString(): String {
        return "BleResponseGetTxPower(readerData=${Data(readerData)}"
    }
}
