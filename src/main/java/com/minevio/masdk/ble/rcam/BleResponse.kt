/*
 * Wraps received Data together with the codes it answers. Subclasses that parse fields read them
 * from this kept data, and they skip byte 0.
 */
package com.minevio.masdk.ble.rcam

import no.nordicsemi.android.ble.data.Data

open class BleResponse(
    rcamCommand: RCamCommand,
    bleCommand: BleCommand,
    protected val data: Data
) :
    BlePacket(rcamCommand, bleCommand) {

    override fun toString(): String {
        return "${javaClass.simpleName}(rcam=${rcamCommand.toHexString()}"
    }

}
