package com.minevio.domsdk.profile.callback

import android.bluetooth.BluetoothDevice
import no.nordicsemi.android.ble.data.Data

interface DomCollectorCallback {
    fun onLockStateChanged(device: BluetoothDevice, data: Data)
}
