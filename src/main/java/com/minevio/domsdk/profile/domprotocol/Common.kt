/*
 * Stateless byte helpers for the protocol layer: hex formatting and parsing, big-endian integer
 * packing, slicing, reversal, inversion and secure random generation.
 */
package com.minevio.domsdk.profile.domprotocol

import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.Arrays
import kotlin.experimental.xor
import kotlin.jvm.JvmStatic

object Common {

    @JvmStatic
    fun extractId( bytes: ByteArray?): String {
        val id = StringBuilder()
        // A null array yields an empty string; each byte becomes two uppercase hex digits, so
        // {0x0A, 0xFF} gives "0AFF".
        bytes?.forEach { id.append(String.format("%02X", it)) }
        return id.toString()
    }

    @JvmStatic
    fun printHexPretty(bytes: ByteArray) : String{

        val hexString = StringBuilder()
        hexString.append("0x")
        hexString.append(extractId(bytes))
        return hexString.toString()
    }

    fun shiftRightByte (des:Byte,index: Int):Byte {
        // The shift is arithmetic on the sign-extended int, so a negative byte keeps its sign
        // bits: 0x80 shifted by 4 gives 0xF8.
        return (des.toInt() shr index).toByte()
    }

    @JvmStatic
    fun bytesToInt(bytes: ByteArray): Int {
        if (bytes.size > 4) {
            throw IllegalArgumentException("Byte array length exceeds the capacity for an integer")
        }
        // Arrays shorter than four bytes fill the high end and leave the low bytes zero, so {0x01}
        // reads as 0x01000000.
        val buffer = ByteBuffer.allocate(4)
        buffer.put(bytes)
        // Rewinding resets the position after put, so getInt reads from index 0.
        buffer.rewind()
        return buffer.getInt()
    }
    @JvmStatic
    fun print(bytes: ByteArray): String {
        val sb = StringBuilder()
        sb.append("[ ")
        for (b in bytes) {
            // Bytes are written with no separator between them.
            sb.append(String.format("%02X", b))
        }
        sb.append("]")
        return sb.toString()
    }
    @JvmStatic
    fun longToBytes(x: Long): ByteArray{
        val buffer: ByteBuffer = ByteBuffer.allocate(8)
        // ByteBuffer defaults to big-endian, so the most significant byte comes first.
        buffer.putLong(x)
        return buffer.array()
    }

    // Inverts bytes 4..7 and returns them in reverse order
    @JvmStatic
    fun swapXor32(x: ByteArray) : ByteArray{

        // Needs at least eight bytes or indexing throws; bytes 4..7 of 00 01 02 03 give FC FD FE
        // FF.
        val r0 = (x[4].xor(0xFF.toByte()))
        val r1 = (x[5].xor(0xFF.toByte()))
        val r2 = (x[6].xor(0xFF.toByte()))
        val r3 = (x[7].xor(0xFF.toByte()))

        val res = ByteArray(4)

        res[0] = r3
        res[1] = r2
        res[2] = r1
        res[3] = r0

        return  res
    }

    @JvmStatic
    fun extractBytes(scanRecord: ByteArray, startIdx: Int, length: Int) : ByteArray{

        val res = ByteArray(length)

        // An out-of-range request returns a zero-filled array of the requested length instead of
        // throwing.
        if(scanRecord.size >= (startIdx + length)) {
            System.arraycopy(scanRecord, startIdx, res, 0, length)
        }
        return res
    }

    @JvmStatic
    fun generateRandomBytes(length: Int): ByteArray {
        // A new SecureRandom is created on every call.
        val random = SecureRandom()
        val bytes = ByteArray(length)
        random.nextBytes(bytes)
        return bytes
    }

    @JvmStatic
    fun compareTwoArrays(b1: ByteArray,b2: ByteArray?):Boolean{
        // A null b2 always compares unequal, since b1 cannot be null.
        return Arrays.equals(b1, b2)
    }

    @JvmStatic
    fun strToBytes(hexString: String): ByteArray {
        val len = hexString.length
        val data = ByteArray(len / 2)
        // An odd-length string drops its last character, and a non-hex pair throws
        // NumberFormatException; "1A2B" gives {0x1A, 0x2B}.
        for (ix in 0 until len / 2) {
            val i = ix * 2
            val j = i + 2
            data[ix] = hexString.substring(i, j).toInt(16).toByte()
        }
        return data
    }

    @JvmStatic
    fun reverseBytes(bytes: ByteArray): ByteArray {
        val length = bytes.size
        val reversed = ByteArray(length)

        // Element i-1 is written to slot length-i, so an empty input returns an empty array.
        for (i in 1..bytes.size) {
            reversed[length - i] = bytes[i - 1]
        }
        return reversed
    }
}
