/*
 * Sends SET_TX_POWER with the power bytes appended after the two code bytes.
 */
package com.minevio.masdk.ble.rcam

class BleRequestSetTxPower(power: ByteArray) :
    BleCommandRequest(BleCommand.SET_TX_POWER, power)
