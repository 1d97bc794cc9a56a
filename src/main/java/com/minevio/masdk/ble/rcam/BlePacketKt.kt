@file:JvmName("BlePacketKt")

package com.minevio.masdk.ble.rcam

import no.nordicsemi.android.ble.data.Data

/**
 * Reads two bytes big-endian: 0x01 0x2C gives 300. Returns -1 if either byte is missing, which
 * real data cannot produce.
 */
fun Data.readIntValue(offset: Int): Int {
    val result = getIntValue(Data.FORMAT_UINT8, offset + 0) ?: return -1
    return result.shl(8) + (getIntValue(Data.FORMAT_UINT8, offset + 1) ?: return -1)
}
