package com.minevio.domsdk.profile.callback

import android.bluetooth.BluetoothDevice
import no.nordicsemi.android.ble.data.Data

interface DomSensorCallback {
    fun onSensorStateChanged(device: BluetoothDevice, data: Data)
}
