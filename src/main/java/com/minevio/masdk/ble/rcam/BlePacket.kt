/*
 * Defines the two-level code set that every request and response carries. The outer marker
 * separates single-command frames (0xBC) from chunked data frames (0xBD), and an inner byte names
 * the command. Requests extend this class to build frames, and responses extend it to wrap
 * received Data.
 */
package com.minevio.masdk.ble.rcam

import com.minevio.masdk.toHexString
import no.nordicsemi.android.ble.data.Data

open class BlePacket(
    val rcamCommand: RCamCommand,
    val bleCommand: BleCommand,
) {
    enum class RCamCommand(val value: Int) {
        BLECOMMAND(0xBC),
        BLEDATA(0xBD);

        fun toByte() = value.toByte()
        fun toHexString() = value.toHexString()
    }

    /**
     * The values are not unique: TOKEN and INIT are both 0x01. TOKEN is sent in BLEDATA frames and
     * INIT in BLECOMMAND frames, so the leading marker byte is what separates them on the wire.
     */
    enum class BleCommand(val value: Int) {
        INIT(0x01),
        CONNECT(0x02),
        TOKEN(0x01),
        EXCHANGE(0x03),
        SETID(0x04),
        ASSIGN(0x05),
        IDENTIFY_READER(0x06),
        GET_OPERATION_RESULT(0x07),
        SET_TX_POWER(0x08),
        GET_TX_POWER(0x09),
        EXIT_CONFIG_MODE(0x0A);

        fun toByte() = value.toByte()
        fun toHexString() = value.toHexString()
    }

}

/**
 * Reads two unsigned bytes at offset and offset+1 as a big-endian number, so 0x01 0x2C gives 256 +
 * 44 = 300. It returns -1 if either read gives null, which no real result in 0..65535 can equal.
 */
fun Data.readIntValue(offset: Int): Int {
    val result = getIntValue(Data.FORMAT_UINT8, offset + 0) ?: return -1
    return result.shl(8) + (getIntValue(Data.FORMAT_UINT8, offset + 1) ?: return -1)
}
