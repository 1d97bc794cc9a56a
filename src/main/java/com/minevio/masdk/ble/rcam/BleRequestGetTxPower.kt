/*
 * Sends GET_TX_POWER as a bare two-byte command frame with no payload.
 */
package com.minevio.masdk.ble.rcam

class BleRequestGetTxPower : BleCommandRequest(BleCommand.GET_TX_POWER)
