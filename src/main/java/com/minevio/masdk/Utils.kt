/*
 * Helpers that turn byte arrays, big integers, EC public keys, ints and sparse arrays into
 * lowercase hex text, and parse hex back into bytes.
 */
package com.minevio.masdk

import android.util.SparseArray
import java.math.BigInteger
import java.security.interfaces.ECPublicKey

internal fun ByteArray.toHexString() = joinToString("") { String.format("%02x", it) }

/**
 * Left-pads with zero bytes or keeps only the last size bytes, so a 33-byte BigInteger array with
 * a leading sign byte becomes its low 32 bytes.
 */
internal fun ByteArray.normalizeSize(size: Int): ByteArray =
    if (size > this.size) ByteArray(size - this.size).plus(this)
    else sliceArray((this.size - size)..(this.size - 1))

internal fun BigInteger.toHexString(size: Int): String = this.toByteArray().normalizeSize(size).toHexString()

/**
 * Yields 128 hex characters: X then Y, each fixed at 32 bytes.
 */
internal fun ECPublicKey.toHexString() = w.affineX.toHexString(32) + w.affineY.toHexString(32)

internal fun Int.toHexString(size: Int = 2): String = String.format("%0${size}x", this)

internal fun toHexString(array: SparseArray<ByteArray?>?): String {
    if (array == null) {
        return "null"
    }
    val size = array.size()
    if (size == 0) {
        return "{}"
    }
    val sb = StringBuilder()
    sb.append('{')
    for (i in 0 until size) {
        if (i > 0) sb.append(", ")
        sb.append(String.format("%02x", array.keyAt(i))).append('=').append(array.valueAt(i)?.toHexString())
    }
    sb.append('}')
    return sb.toString()
}

/**
 * Odd length fails the check with IllegalStateException, and a non-hex pair throws from toInt.
 */
internal fun String.decodeHexString(): ByteArray {
    check(length % 2 == 0) { "Invalid hexadecimal String supplied." }

    return ByteArray(length / 2) { this.substring(it * 2, (it * 2) + 2).toInt(16).toByte() }
}

internal fun Int.isBitSet(bit: Int): Boolean = this and (1 shl bit) == 1 shl bit
