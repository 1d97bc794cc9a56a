/*
 * Sends ASSIGN as a bare two-byte command frame with no payload.
 */
package com.minevio.masdk.ble.rcam

class BleRequestAssign : BleCommandRequest(BleCommand.ASSIGN) {

}
