/*
 * Sends EXIT_CONFIG_MODE as a bare two-byte command frame with no payload.
 */
package com.minevio.masdk.ble.rcam

class BleRequestExitConfigMode : BleCommandRequest(BleCommand.EXIT_CONFIG_MODE) {

}
