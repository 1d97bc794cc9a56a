/*
 * Answers SET_TX_POWER and keeps the raw data without parsing any fields.
 */
package com.minevio.masdk.ble.rcam

import no.nordicsemi.android.ble.data.Data

class BleResponseSetTxPower(data: Data) : BleResponse(RCamCommand.BLECOMMAND, BleCommand.SET_TX_POWER, data)
