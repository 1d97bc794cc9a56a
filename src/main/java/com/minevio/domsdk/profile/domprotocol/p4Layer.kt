/*
 * Builds the outer frame around a p7 frame: destination bytes, source type, source bytes, packet
 * type, timeout, a length byte, then the p7 bytes.
 */
package com.minevio.domsdk.profile.domprotocol

import java.io.ByteArrayOutputStream
import java.io.IOException

class p4Layer(
    private val srcType: Byte,
    private val dst: ByteArray,
    private val src: ByteArray,
    private val packetType: Byte,
    private val timeout: Byte,
    private val p7: p7Layer,
) {
    /**
     * 3 data bytes give a p7 length of 5, so this is 9; toByte keeps only the low 8 bits.
     */
    private var length: Byte = (p7.getP7Length() + 4).toByte()

    @Throws(IOException::class)
    fun getData(): ByteArray {
        val stream = ByteArrayOutputStream()
        stream.write(dst)
        stream.write(srcType.toInt())
        stream.write(src)
        stream.write(packetType.toInt())
        stream.write(timeout.toInt())
        stream.write(length.toInt())
        stream.write(p7.getData())
        return stream.toByteArray()
    }
}
