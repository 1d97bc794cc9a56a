/*
 * Answers IDENTIFY_READER and exposes every received byte after the first as readerData.
 * readerData is null when the Data has no value.
 */
package com.minevio.masdk.ble.rcam

import no.nordicsemi.android.ble.data.Data

class BleResponseIdentifyReader(data: Data) :
    BleResponse(RCamCommand.BLECOMMAND, BleCommand.IDENTIFY_READER, data) {

    val readerData = data.value?.copyOfRange(1, data.size())

    override fun toString(): String {
        return "BleResponseIdentifyReader(readerData=${Data(readerData)}"
    }

}
