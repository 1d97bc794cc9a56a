/*
 * Bluetooth states sent to Flutter by name from checkBTState.
 */
package com.minevio.cosmosaccess.sdk

enum class BluetoothState {
    UNAVAILABLE,
    UNAUTHORIZED,
    TURNINGON,
    ON,
    TURNINGOFF,
    OFF,
}
