/*
 * Builds a BLEDATA frame that carries one chunk of a larger payload. Its id, count and index share
 * a single header byte, followed by a size byte, the command byte and the chunk bytes.
 */
package com.minevio.masdk.ble.rcam

import no.nordicsemi.android.ble.data.Data

open class BleDataRequest(
    bleCommand: BleCommand,
    private val id: Int,
    private val count: Int,
    private val index: Int,
    private val size: Int,
    private val data: ByteArray
) :
    BleRequest(RCamCommand.BLEDATA, bleCommand) {


    override fun toData(): Data {
        // id fills bits 7-6, count bits 5-3 and index bits 2-0, and any higher bits of each are
        // masked off. For example, id=1, count=2 and index=0 gives 0x40 | 0x10 | 0x00 = 0x50. An
        // id of 5 is sent as 1.
        val rcamIdByte =
            (id and 0x03).shl(6) or (count and 0x07).shl(3) or (index and 0x07)
        val sizeByte = size
        val bleCommandByte = bleCommand.value

        // The frame order is the 0xBD marker, the packed header, size, then the command. size is
        // passed through without masking.
        val bytes = byteArrayOfInt(
            rcamCommand.value,
            rcamIdByte,
            sizeByte,
            bleCommandByte
        )
        return Data(bytes + data)
    }

}
