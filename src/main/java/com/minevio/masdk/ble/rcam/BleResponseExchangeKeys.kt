/*
 * Answers EXCHANGE and exposes every received byte after the first as publicKey. publicKey is null
 * when the Data holds no value.
 */
package com.minevio.masdk.ble.rcam

import no.nordicsemi.android.ble.data.Data

class BleResponseExchangeKeys(data: Data) :
    BleResponse(RCamCommand.BLECOMMAND, BleCommand.EXCHANGE, data) {

    val publicKey = data.value?.copyOfRange(1, data.size())

    override fun toString(): String {
        return "BleResponseExchangeKeys(readerData=${Data(publicKey)}"
    }
}
