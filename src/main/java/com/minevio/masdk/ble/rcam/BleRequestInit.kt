/*
 * Sends INIT as a bare two-byte command frame with no payload.
 */
package com.minevio.masdk.ble.rcam

class BleRequestInit : BleCommandRequest(BleCommand.INIT) {

}
