/*
 * Sends IDENTIFY_READER as a bare two-byte command frame with no payload.
 */
package com.minevio.masdk.ble.rcam

class BleRequestIdentifyReader : BleCommandRequest(BleCommand.IDENTIFY_READER) {

}
