/*
 * Listener for a lock configuration session, reporting connection, disconnection, failed
 * connection and each dialog's response, which may be null.
 */
package com.minevio.domsdk.profile.callback

import android.bluetooth.BluetoothDevice
import com.minevio.domsdk.profile.domprotocol.Dialogs

interface DomConfigurationCallback {
    fun onLockConnected(device: BluetoothDevice)
    fun onLockDisconnected(device: BluetoothDevice)
    fun onResponse(device: BluetoothDevice, dialog: Dialogs, response: String?)
    fun onConnectFailed(device: BluetoothDevice)
}
