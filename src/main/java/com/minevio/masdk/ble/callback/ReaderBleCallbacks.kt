/*
 * Merges Nordic's connection-state callbacks with its data-received callback into one type.
 */
package com.minevio.masdk.ble.callback

import no.nordicsemi.android.ble.BleManagerCallbacks
import no.nordicsemi.android.ble.callback.DataReceivedCallback

internal interface ReaderBleCallbacks: BleManagerCallbacks, DataReceivedCallback
