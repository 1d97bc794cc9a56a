/*
 * Byte helpers for RCam framing: hex text for log output, Int values packed into bytes, and XOR
 * checksums over a ByteArray or a range of a Data.
 */
package com.minevio.masdk.ble.rcam

import no.nordicsemi.android.ble.data.Data

open class RCamPacket

fun Byte.toHex() = String.format("%02X", this)

fun Int.toHex() = String.format("%04X", this)

/**
 * toByte keeps only the low 8 bits of each Int.
 */
fun byteArrayOfInt(vararg elements: Int) = ByteArray(elements.size) { pos -> elements[pos].toByte() }

fun ByteArray.xor(): Int {
    var bcc = 0
    return this.forEach { b ->
        bcc = bcc.xor(b.toInt() and 0xFF)
    }.run { bcc }
}

/**
 * Both bounds are inclusive, and any read that yields null, such as an index at or past size(),
 * adds 0.
 */
fun Data.xor(fromIndex: Int = 0, toIndex: Int = -1): Int {
    var bcc = 0
    this.value?.let {
        val last = if (toIndex == -1) this.size() else toIndex
        for (i in fromIndex..last) {
            val int = this.getIntValue(Data.FORMAT_UINT8, i)
            bcc = bcc.xor(int ?: 0)
        }
    }

    return bcc
}
