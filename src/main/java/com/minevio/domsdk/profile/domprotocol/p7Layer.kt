/*
 * Builds the inner frame: command byte, data-size byte, then the data.
 */
package com.minevio.domsdk.profile.domprotocol

import java.io.ByteArrayOutputStream
import java.io.IOException

class p7Layer(
    private val command: Byte,
    private val data: ByteArray
) {
    private var length: Byte = data.size.toByte()

    @Throws(IOException::class)
    fun getData(): ByteArray {
        val stream = ByteArrayOutputStream()
        stream.write(command.toInt())
        stream.write(length.toInt())
        stream.write(data)
        return stream.toByteArray()
    }

    fun getP7Length(): Byte {
        // Adds the command and length bytes, so 3 data bytes give 5; sizes of 256 or more wrap in
        // the byte.
        return (data.size + 2).toByte()
    }
}
