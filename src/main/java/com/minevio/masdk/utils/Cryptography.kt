package com.minevio.masdk.utils

import java.io.ByteArrayOutputStream
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature

/**
 * Converts between raw r||s ECDSA signatures and the DER form that java.security.Signature
 * produces and expects.
 */
object Cryptography {
    /**
     * Removes leading 0x00 bytes from a signature component and prepends a single 0x00
     * if the remaining value would otherwise be read as negative
     * @param point ByteArray of component
     */
    private fun normalizePoint(point: ByteArray): ByteArray {
        val result = mutableListOf<Byte>()
        var start = false
        for (i in point) {
            if (start) {
                result.add(i)
            } else {
                if (i != 0x00.toByte()) {
                    result.add(i)
                    start = true
                }
            }
        }

        var bytes = result.toByteArray()
        // An all-zero component ends up empty and gets no padding byte.
        if (bytes.isNotEmpty() && (bytes[0] < 0)) {
            bytes = byteArrayOf(0) + bytes
        }
        return bytes
    }

    fun derFromRaw(signature: ByteArray): ByteArray {
        // split signature into `r` and `s` components
        var r = signature.copyOfRange(0, signature.size / 2)
        var s = signature.copyOfRange(signature.size / 2, signature.size)

        r = normalizePoint(r)
        s = normalizePoint(s)

        val bos = ByteArrayOutputStream()
        bos.write(0x30) // SEQUENCE TAG
        // The length is written as a single byte, which only holds while the body is under 128
        // bytes. Two 33-byte components give 33 + 4 + 33 = 70.
        bos.write(r.size + 4 + s.size)
        bos.write(0x02) // INTEGER TAG
        bos.write(r.size)
        bos.write(r)
        bos.write(0x02) // INTEGER TAG
        bos.write(s.size)
        bos.write(s)
        return bos.toByteArray()
    }

    fun rawFromDer(der: ByteArray): ByteArray {
        // Assumes the DER signature is well-formed
        var offset = 3 // skip sequence tag, length tag,  integer tag

        // The length is read as one signed byte, so only short-form lengths parse.
        val rLen = der[offset++].toInt() // amount of r byts
        var r = der.copyOfRange(offset, offset + rLen) // actual r bytes

        if (rLen > 1 && r[0].toInt() == 0 && r[1] < 0) r = r.copyOfRange(1, rLen) // exclude padding if present

        offset += (rLen + 1) // go to next integer tag

        val sLen = der[offset++].toInt() // amount of s bytes
        var s = der.copyOfRange(offset, offset + sLen) // actual s bytes

        if (sLen > 1 && s[0].toInt() == 0 && s[1] < 0) s = s.copyOfRange(1, sLen) // exclude padding if present

        // r and s are each padded to 32 bytes, so a short s stays in the second half.
        return ByteArray(32 - r.size) + r + ByteArray(32 - s.size) + s
    }

    fun createSignature(message: ByteArray, privateKey: PrivateKey): ByteArray {
        Signature.getInstance("SHA256withECDSA").run {
            initSign(privateKey)
            update(message)
            val der = sign()
            val raw = rawFromDer(der)
            // rawFromDer already gives 64 bytes for this curve; a shorter result would be padded at
            // the front.
            val diff = 64 - raw.size
            return if (diff <= 0) {
                raw
            } else {
                ByteArray(diff) + raw
            }
        }
    }

    fun verifyMessage(message: ByteArray, signature: ByteArray, publicKey: PublicKey): Boolean {
        Signature.getInstance("SHA256withECDSA").run {
            initVerify(publicKey)
            update(message)
            // verify takes DER, so the raw input is re-encoded first, splitting it at size/2.
            val der = derFromRaw(signature)
            return verify(der)
        }
    }
}
