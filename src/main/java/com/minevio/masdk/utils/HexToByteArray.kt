package com.minevio.masdk.utils

import com.minevio.masdk.decodeHexString

/**
 * Turns a hex string such as a token payload or a public key into its bytes.
 */
object HexToByteArray {
    fun format(hex: String): ByteArray = hex.decodeHexString()
}
