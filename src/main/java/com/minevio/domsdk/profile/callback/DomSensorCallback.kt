/*
 * Adapts the BLE library's data-received callback so every incoming packet is forwarded to
 * onSensorStateChanged, leaving implementers only that method to write.
 */
package com.minevio.domsdk.profile.callback

import android.bluetooth.BluetoothDevice
import no.nordicsemi.android.ble.callback.DataReceivedCallback
import no.nordicsemi.android.ble.data.Data

interface DomSensorCallback : DataReceivedCallback {
    fun onSensorStateChanged(device: BluetoothDevice, data: Data)

    override fun onDataReceived(device: BluetoothDevice, data: Data) = onSensorStateChanged(device, data)
}
