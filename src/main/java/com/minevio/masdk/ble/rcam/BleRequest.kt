/*
 * Sets the contract that each outgoing packet must turn itself into the Data written over BLE.
 */
package com.minevio.masdk.ble.rcam

import no.nordicsemi.android.ble.data.Data

abstract class BleRequest(rcamCommand: RCamCommand, bleCommand: BleCommand) :
    BlePacket(rcamCommand, bleCommand) {

    abstract fun toData(): Data

}
